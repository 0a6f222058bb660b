/*
 * Shows a toast's view directly through the WindowManager with custom layout parameters and
 * removes it after five seconds. The constructor builds the view, a Timer and the parameters. show
 * adds the view and schedules a task that messages showHandler, which removes the view and clears
 * mIsShow so show can run again.
 */
package model;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import zhwl.com.haosenapp.R;

public class ShowToast {
    Timer mTimer;
    Toast mToastView;
    WindowManager mWdm;
    WindowManager.LayoutParams mParams;
    boolean mIsShow = false;
    public ShowToast(Context context, String message){
        mWdm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mToastView = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        mTimer = new Timer();
        setParams();
    }
    public void setParams(){
        mParams = new WindowManager.LayoutParams();
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.windowAnimations = R.style.MyToast;
        // The window keeps the screen on and neither takes focus nor receives touches, so input
        // still reaches the screen underneath.
        mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Centred horizontally, with a vertical offset of 250 pixels.
        mParams.y = 250;
    }
    public void show(){
        try{
            // mIsShow stops the same view being added twice, which would throw; it is cleared after
            // the view is removed, or when adding it fails.
            if (!mIsShow){
                mIsShow = true;
                mWdm.addView(mToastView.getView(),mParams);
                // The Timer runs its task on a background thread, so the removal is passed to
                // showHandler instead of touching the window here.
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        showHandler.sendMessage(message);
                    }
                },5000);
            }
        }catch (WindowManager.BadTokenException e){
            e.printStackTrace();
            mIsShow = false;
        }
    }
    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * ShowToast, and the view is removed on that thread.
     */
    Handler showHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                mWdm.removeView(mToastView.getView());
                mIsShow = false;
            }
            catch(IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    };
}
