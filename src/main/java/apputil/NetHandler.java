/*
 * Turns AppNet's strWhat replies into UI outcomes, starting by dismissing progress through the
 * NetInterface. It shows a toast for a 网络状态 status, for 0000 or for a server-side error. It opens
 * LoginActivity for 0001 or for a 登录超时 message. Otherwise it passes the parsed JSON to setParam.
 * Parsing and the success test come from a private BaseApp instance, and messages with any other
 * what are ignored.
 */
package apputil;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import zhwl.com.haosenapp.LoginActivity;

public class NetHandler extends Handler {

    private Context context;
    private String showParam;
    private NetInterface netInterface;
    private BaseApp baseApp;

    public NetHandler(Context context, String showParam, NetInterface netInterface) {
        this.context = context;
        this.showParam = showParam;
        this.netInterface = netInterface;
        baseApp = new BaseApp();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == AppNet.strWhat) {
            try {
                // Called before any check so the progress indicator is dismissed on every outcome,
                // including the early returns below.
                netInterface.removeProgress();
                String strResult = (String) msg.obj;
                Log.e(showParam + "返回值", "" + strResult);
                // Checked before JSON parsing because AppNet returns these markers as plain
                // strings, not JSON.
                if (strResult.contains("网络状态")) {
                    BaseApp.showToast(context, "网络状态: " + strResult);
                    return;
                }
                if (strResult.equals("0000")) {
                    Toast.makeText(context, "网络连接失败，重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                // AppNet sends 0001 when the request hit a NullPointerException or
                // IllegalArgumentException, and it is treated as a lost session.
                if (strResult.equals("0001")) {
                    Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    return;
                }
                // s is the success flag from readJsonResult. On false the JSON is read for strMsg,
                // and a missing key throws JSONException, which is caught and only printed.
                boolean s = baseApp.readJsonResult(strResult);
                JSONObject json = baseApp.getJson();
                if (s) {
                    netInterface.setParam(json);
                } else {
                    Log.i(BaseApp.INFOTAG + showParam, "" + json.getString("strMsg"));
                    String strMsg = json.getString("strMsg");
                    // 登录超时 is matched exactly; it sends the user to LoginActivity and skips the
                    // error toast.
                    if (strMsg.equals("登录超时")) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                        return;
                    }
                    BaseApp.showToast(context, showParam + " 错误(S):" + strMsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


}
