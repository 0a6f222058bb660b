/*
 * Submits a print job for one bill to the server's AddPrintTask call and shows a spinner dialog
 * while it runs. toServerPrint builds the request, posts what 1 to progressHandler to show the
 * dialog, and sends the request through AppNet. NetHandler then calls removeProgress, which posts
 * what 2 to dismiss the dialog. On success setParam logs the returned jsonTaskIds and shows a
 * toast. The dialog text travels through the progressMsg field, which is set before the message is
 * sent.
 */
package apputil;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerPrint {
    Context context;
    BaseApp baseApp;
    ProgressDialog progressDialog;

    public ServerPrint(Context context) {
        this.context = context;
        baseApp = new BaseApp();
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
    }


    /**
     * 调用打印任务服务器
     *
     * @param strId 要打印的id
     */
    public void toServerPrint(String strId, String ckNo, String printType) {
        try {
            JSONObject json = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonTaskDetail = new JSONObject();
            // One task entry: printType goes in cFunId, strId is the bill, ckNo is the depot, and
            // the department and employee come from the logged-in values in BaseApp.
            jsonTaskDetail.put("cFunId", printType);
            jsonTaskDetail.put("cBillId", strId);
            jsonTaskDetail.put("cDepId", BaseApp.DEPNO);
            jsonTaskDetail.put("cDepotId", ckNo);
            jsonTaskDetail.put("cEmplId", BaseApp.LOGINNO);

            jsonArray.put(jsonTaskDetail);
            json.put("jsonTaskDetail", jsonArray);
            // strCompToken carries the session, while strToken is sent empty.
            json.put("strCompToken", BaseApp.UserSession);
            json.put("strToken", "");
            progressMsg = "正在打印";
            progressHandler.sendEmptyMessage(1);
            new AppNet(new NetHandler(context, "打印任务:", new NetInterface() {
                @Override
                public void setParam(JSONObject returnObject) {
                    try {
                        Log.i("打印任务id", "任务id: " + returnObject.getString("jsonTaskIds"));
                        Toast.makeText(context, "打印成功", Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void removeProgress() {
                    progressHandler.sendEmptyMessage(2);
                }
            })).requestNet(json, "AddPrintTask");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    String progressMsg = "";
    /**
     * new Handler() binds to the looper of the thread that builds this ServerPrint, so it must be
     * created on a thread with a looper, such as the UI thread. Any what other than 1 dismisses
     * the dialog.
     */
    Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                progressDialog.setMessage(progressMsg);
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        }
    };
}
