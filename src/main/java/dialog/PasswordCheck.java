/*
 * Dialog that asks for a password and calls open() on the OpenOrClose callback when the entry
 * equals a fixed string. A match also closes the dialog, while a mismatch shows a toast and leaves
 * it open. Cancel closes it without calling the callback.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import interface_model.OpenOrClose;

import zhwl.com.haosenapp.R;

public class PasswordCheck extends Dialog implements View.OnClickListener {
    private Context context;
    private OpenOrClose openOrClose;
    private EditText editText;
    private TextView sure;
    private TextView cancle;
    public PasswordCheck(Context context,int themeResId,OpenOrClose openOrClose) {
        super(context,themeResId);
        this.context = context;
        this.openOrClose = openOrClose;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pwdcheck);
        editText = (EditText) findViewById(R.id.editText);
        sure = (TextView) findViewById(R.id.sure);
        cancle = (TextView) findViewById(R.id.cancle);
        sure.setOnClickListener(this);
        cancle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The text is read before the switch, so it is read for cancel too but not used there.
        String pwd = editText.getText().toString();
        switch (v.getId()){
            case R.id.sure:
                if (pwd.equals("PASSWORD_PLACEHOLDER")){
                    openOrClose.open();
                    dismiss();
                }else {
                    Toast.makeText(context,"输入密码错误",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.cancle:
                dismiss();
                break;
        }
    }
}
