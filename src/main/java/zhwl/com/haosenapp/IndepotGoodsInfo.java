/*
 * A dialog for entering the price and quantity of one goods item, with the quantity split into big
 * and small units. initView fills the fields from the ShowGoodsInfo passed to the constructor.
 * When editing it uses that item's saved values; otherwise it shows the unit price and zero
 * counts. Saving works through the save view or through Enter in the count field. It works out the
 * total in small units, writes the item through DataDao.addSerial, sends it to the caller's
 * Handler and closes the dialog. The same ShowGoodsInfo object is changed in place, so the caller
 * sees the new values.
 */
package zhwl.com.haosenapp;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import apputil.BaseApp;

import database.DataDao;

import model.InputEditText;
import model.ShowGoodsInfo;

public class IndepotGoodsInfo extends Dialog implements View.OnClickListener {
    private Context context;//上下文
    private SharedPreferences sp;//sharedpreference文件
    private Handler handler;
    /**
     * Message.what for an entry that is neither an edit nor an add.
     */
    public final static int TAG = 22;
    /**
     * Message.what used when isEdit or isAdd is set.
     */
    public final static int EDITTAG = 23;
    private ShowGoodsInfo showGoodsInfo;

    private TextView goods_name;
    private TextView goods_info;
    private InputEditText goods_count;
    private TextView one_danwei;
    private TextView two_danwei;
    private InputEditText big_count;
    private InputEditText editPrice;
    private TextView fanhui;
    private TextView save;
    private DataDao dataDao;
    /**
     * Chooses which values fill the fields, and whether submit replaces or adds to the stored
     * single count.
     */
    private boolean isEdit;
    private LinearLayout big_ll;
    private boolean isAdd;

    public IndepotGoodsInfo(Context context) {
        super(context);
        this.context = context;
    }

    public IndepotGoodsInfo(Context context, int theme, Handler handler, ShowGoodsInfo showGoodsInfo, boolean isEdit, boolean isAdd) {
        super(context, theme);
        this.context = context;
        this.handler = handler;
        this.showGoodsInfo = showGoodsInfo;
        this.isEdit = isEdit;
        this.isAdd = isAdd;
        this.dataDao = new DataDao(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.indepotgoodsinfo);
        initView();
    }

    private void initView() {
        goods_name = (TextView) findViewById(R.id.goods_name);
        goods_info = (TextView) findViewById(R.id.goods_info);
        editPrice = (InputEditText) findViewById(R.id.price);
        one_danwei = (TextView) findViewById(R.id.one_danwei);
        two_danwei = (TextView) findViewById(R.id.two_danwei);
        goods_count = (InputEditText) findViewById(R.id.goods_count);
        big_count = (InputEditText) findViewById(R.id.big_count);

        big_ll = (LinearLayout) findViewById(R.id.big_ll);
        save = (TextView) findViewById(R.id.save);
        fanhui = (TextView) findViewById(R.id.fanhui);

        goods_name.setText(showGoodsInfo.getSalename());
        goods_info.setText(showGoodsInfo.getGoodsColor() + "  " + showGoodsInfo.getGoodsChima());
        // When editing, the saved editCount goes into the big field and editCountSingle into the
        // small field.
        if (isEdit) {
            editPrice.setText("" + showGoodsInfo.getEditPrice());
            big_count.setText(BaseApp.FloatToInt(showGoodsInfo.getEditCount()));
            goods_count.setText(BaseApp.FloatToInt(showGoodsInfo.getEditCountSingle()));
        } else {
            editPrice.setText(showGoodsInfo.getOne_price() + "");
            big_count.setText(0 + "");
            goods_count.setText(0 + "");
        }
        one_danwei.setText(showGoodsInfo.getOne_danwei());
        two_danwei.setText(showGoodsInfo.getTwo_danwei());
        // A two_count of 0 means the item has no big unit, so the row is hidden. Submit still
        // parses its field, but multiplies it by 0.
        if (showGoodsInfo.getTwo_count() == 0) {
            big_ll.setVisibility(View.GONE);
        }
        save.setOnClickListener(this);
        fanhui.setOnClickListener(this);

        // Focus starts on the count, so pressing Enter (handled in onKeyUp) submits straight away.
        goods_count.requestFocus();
    }

    private void submit() {
        try {
            // A non-integer big count or an unparseable small count or price throws
            // NumberFormatException, so nothing is saved and the dialog stays open.
            int big_num = Integer.parseInt(big_count.getText().toString());
            // Rounds the small count to two decimals. For example, 1.234 becomes round(123.4) =
            // 123, and 123 / 100 = 1.23.
            float small_num = Math.round(Float.parseFloat(goods_count.getText().toString()) * 100) / 100f;
            // The total in small units. For example, with two_count 12, big 2 and small 3.5, the
            // total is 2 * 12 + 3.5 = 27.5.
            float num = big_num * showGoodsInfo.getTwo_count() + small_num;
            // A total of zero or less, such as both counts at 0, only shows a toast and leaves the
            // dialog open.
            if (num <= 0) {
                Toast.makeText(context, "输入数量必须大于0", Toast.LENGTH_SHORT).show();
            } else {
                // The price is parsed before any count changes, so a bad price leaves the item as
                // it was.
                showGoodsInfo.setEditPrice(Float.parseFloat(editPrice.getText().toString()));
                // The whole count in small units is stored as the single count, because the
                // serial table keeps no big count. Editing replaces it; otherwise it is added.
                // It is stored as for plain goods (type 0), since the table only counts rows of
                // types 1 and 2 up by one.
                if (isEdit) {
                    showGoodsInfo.setEditCountSingle(num);
                } else {
                    showGoodsInfo.setEditCountSingle(showGoodsInfo.getEditCountSingle() + num);
                }
                int type = showGoodsInfo.getiType();
                showGoodsInfo.setiType(0);
                dataDao.addSerial(showGoodsInfo);
                // Restores the type after saving, so the caller's object keeps its own type.
                showGoodsInfo.setiType(type);
                Message message = new Message();
                message.obj = showGoodsInfo;
                if (isEdit||isAdd) {
                    message.what = EDITTAG;
                } else {
                    message.what = TAG;
                }
                handler.sendMessage(message);
                // The dialog closes only after the message is sent.
                dismiss();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        //回车键：价格框跳到数量框，数量框则提交
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if(editPrice.isFocused()){
                goods_count.requestFocus();
            }else if (goods_count.isFocused()) {
                submit();
            }
        }
        // Returns true for every key, so key-up events never reach the default handling.
        return true;
    }

    //捕获返回键按下的事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }
        // Consumes every key press. The back key only dismisses the dialog, and all other keys are
        // ignored.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                submit();
                break;
            case R.id.fanhui:
                dismiss();
                break;
        }
    }

}
