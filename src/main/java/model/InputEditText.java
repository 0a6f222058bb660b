/*
 * Numeric entry field that rewrites its own text on every change, converting or stripping sign and
 * decimal characters according to two flags read from XML attributes. Only the attribute-set
 * constructor reads those flags and calls init, which installs the TextChange watcher. That
 * watcher hands each change to addAndRemove, which edits the text and then puts the cursor at the
 * end.
 */
package model;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import zhwl.com.haosenapp.R;

/**自定义-->限制符号输入，可焦点改变时选中*/
public class InputEditText extends AppCompatEditText implements View.OnFocusChangeListener{
    private Context context;
    private TextChange textChange;
    private boolean inputMinus;//输入正负
    private boolean inputDot;//输入.
    private boolean focuschange;
    public InputEditText(Context context) {
        super(context);
    }
    public InputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attributes are read by position: index 0 is the minus flag, 1 the decimal flag and 2 the
        // focus flag, so the styleable order must match this order; each defaults to false.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.InputEditText);
        inputMinus = ta.getBoolean(0, false);
        inputDot = ta.getBoolean(1, false);
        focuschange = ta.getBoolean(2, false);
        ta.recycle();
        init();
    }
    public InputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    private void init() {
        setInputType(InputType.TYPE_NULL);
        textChange = new TextChange();
        addTextChangedListener(textChange);
        if (focuschange){
            setOnFocusChangeListener(this);
        }
    }
    public void removeTextChangedListener(){
        removeTextChangedListener(textChange);
    }

    private class TextChange implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            addAndRemove(this, s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field or a lone "." is not a usable number, so a warning toast is shown
            // while the text itself is left unchanged.
            if (s.toString().equals("") || s.toString().equals(".")){
                Toast.makeText(context,"请输入有效数字",Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**输入过滤*/
    private void addAndRemove(TextWatcher textChange,String str){
        // The watcher is detached around setText because otherwise setText would fire
        // onTextChanged again and recurse without end.
        removeTextChangedListener(textChange);
        String post = str;
        if (inputMinus){
            post = str.replace("#","-");
        }else {
            post = str.replace("#","").replace("-","");
        }
        // Example: "#12*5" becomes "-12.5" with both flags on and "125" with both flags off.
        if (inputDot){
            post = post.replace("*",".").replace("。",".");
        }else {
            post = post.replace("*","").replace("。","").replace(".","");
        }
        setText(post);
        Spannable spanText = getText();
        // setText resets the cursor, so it is moved back to the end for further typing.
        setSelection(spanText.length());
        addTextChangedListener(textChange);
    }
    /**失去/获取焦点回调*/
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Selecting everything on focus lets the next input replace the old value, and a field
        // left empty is set to "0".
        if (hasFocus){
            selectAll();
        }else {
            if (getText().toString().equals("")){
                setText("0");
            }
        }
    }
}
