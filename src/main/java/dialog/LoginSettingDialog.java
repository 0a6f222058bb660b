/*
 * Dialog for editing the server address, port and company number used at login. The fields start
 * from the logininfo shared preferences and fall back to fixed defaults. Confirming with all three
 * fields filled saves them, then passes the address, the port and a JSON body carrying the company
 * number to AppNet.requestNetAddress, which reports to the caller's handler. Enter on the address
 * and port fields moves focus on, and the number field confirms like the sure button. F7, F8 and a
 * repeated menu key switch the address between two preset servers.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import model.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

import zhwl.com.haosenapp.R;

public class LoginSettingDialog extends Dialog {
    ClearEditText address, port, number;
    TextView fanhui, sure;
    Context context;
    SharedPreferences sp;
    Handler handler;

    /**
     * The layout is set here, and the views are looked up later in onCreate, which runs after the
     * constructor.
     */
    public LoginSettingDialog(Context context, int themeResId, Handler handler) {
        super(context, themeResId);
        setContentView(R.layout.login_settings);
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        fanhui = (TextView) findViewById(R.id.fanhui);
        sure = (TextView) findViewById(R.id.sure);
        address = (ClearEditText) findViewById(R.id.address);
        port = (ClearEditText) findViewById(R.id.port);
        number = (ClearEditText) findViewById(R.id.number);
        // Saved values are used when present; otherwise each field shows its built-in default.
        sp = context.getSharedPreferences("logininfo", Context.MODE_PRIVATE);
        address.setText(sp.getString("address", "server-a.example"));
        port.setText(sp.getString("port", "2813"));
        number.setText(sp.getString("number","mini"));
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String one = address.getText().toString();
                String two = port.getText().toString();
                String three = number.getText().toString();
                // All three fields must be non-empty; otherwise nothing is saved, no request is
                // made and an error toast shows.
                if (!one.equals("") && !two.equals("") && !three.equals("")) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("address", one);
                    editor.putString("port", two);
                    editor.putString("number", three);
                    // commit writes synchronously, so the new values are stored before the request
                    // starts.
                    editor.commit();
                    // The AppNet instance reports to the handler supplied by the caller, not to
                    // this dialog.
                    AppNet appNet = new AppNet(handler);
                    JSONObject json = new JSONObject();
                    try {
                        json.put("strCompNo", three);
                        appNet.requestNetAddress(one, two, json);
                        dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dismiss();
                } else {
                    Toast.makeText(context, "输入不正确", Toast.LENGTH_SHORT).show();
                }
            }
        });
        address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action on the address field only moves focus to the port field.
                port.requestFocus();
                return true;
            }
        });
        port.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                number.requestFocus();
                return true;
            }
        });
        number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Repeats the sure button's save and request, so finishing the last field confirms
                // the dialog.
                String one = address.getText().toString();
                String two = port.getText().toString();
                String three = number.getText().toString();
                if (!one.equals("") && !two.equals("") && !three.equals("")) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("address", one);
                    editor.putString("port", two);
                    editor.putString("number", three);
                    editor.commit();
                    AppNet appNet = new AppNet(handler);
                    JSONObject json = new JSONObject();
                    try {
                        json.put("strCompNo", three);
                        appNet.requestNetAddress(one, two, json);
                        dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "输入不正确", Toast.LENGTH_SHORT).show();
                }
                // The action is consumed even when the input is refused, so in the toast case the
                // dialog stays open.
                return true;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // F7 and F8 pick one preset address each.
        if (keyCode == KeyEvent.KEYCODE_F7) {
            address.setText("server-b.example");
        } else if (keyCode == KeyEvent.KEYCODE_F8) {
            address.setText("server-a.example");
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
        } else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == 291) {
            // switch between the two preset server addresses on a repeated key press
            if (event.getRepeatCount() == 2) {
                // Example: an empty address or the second preset becomes the first preset, and any
                // other text becomes the second preset.
                if (address.getText().toString().equals("") || address.getText().toString().equals("server-b.example")) {
                    address.setText("server-a.example");
                } else {
                    address.setText("server-b.example");
                }
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // The keys above are consumed; every other key goes on to the default dialog handling.
        return true;
    }
}
