/*
 * Shows the update text given to the constructor in a scrollable dialog with two buttons. Cancel
 * closes the dialog. Update posts message 3 to the caller's Handler and leaves the dialog open, so
 * that handler decides what happens next.
 */
package apputil;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import zhwl.com.haosenapp.R;

public class UpdateDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private Handler mHandler;

    private String updateStr;
    private TextView content;
    private TextView cancle_tv,update_tv;

    public UpdateDialog(Context context, int theme, String updateStr, Handler mHandler) {
        super(context, theme);
        this.context = context;
        this.updateStr = updateStr;
        this.mHandler = mHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.appupdate);

        content = (TextView)findViewById(R.id.content);
        cancle_tv = (TextView)findViewById(R.id.cancle_tv);
        update_tv = (TextView)findViewById(R.id.update_tv);

        content.setText(updateStr);
        // Lets update text longer than the view scroll inside it instead of being cut off.
        content.setMovementMethod(ScrollingMovementMethod.getInstance());

        cancle_tv.setOnClickListener(this);
        update_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancle_tv:
                this.dismiss();
                break;
            case R.id.update_tv:
                    // Only the what code 3 is sent, with no payload. mHandler must not be null, or
                    // this click throws.
                    mHandler.sendEmptyMessage(3);
                break;
        }
    }
}
