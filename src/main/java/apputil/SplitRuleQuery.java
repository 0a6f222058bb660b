/*
 * Asks the server for split-rule details of one id and hands the returned JSON to a JsonCallback,
 * showing a spinner dialog meanwhile. getRule puts strId under the key inputParam, adds iLen 0 and
 * the session token, and posts to the method named by param through AppNet and NetHandler. The
 * dialog is shown and dismissed by progressHandler messages 1 and 2.
 */
package apputil;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import interface_model.JsonCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SplitRuleQuery {
    Context context;
    BaseApp baseApp;
    ProgressDialog progressDialog;

    public SplitRuleQuery(Context context) {
        this.context = context;
        baseApp = new BaseApp();
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
    }


    public void getRule(String strId, final String param, String inputParam, final JsonCallback jsonCallback) {
        try {
            JSONObject json = new JSONObject();
            // The caller picks both the key and the endpoint, so inputParam X with strId 7 sends
            // X:7 and iLen:0 plus the tokens.
            json.put(inputParam, strId);
            json.put("iLen", 0);
            json.put("strCompToken", BaseApp.UserSession);
            json.put("strToken", "");
            progressMsg = "获取拆分详情";
            progressHandler.sendEmptyMessage(1);
            new AppNet(new NetHandler(context, "获取拆分规则详情:", new NetInterface() {
                @Override
                public void setParam(JSONObject returnObject) {
                    // Only reached when NetHandler judges the reply successful; on any error the
                    // callback is never called.
                    jsonCallback.getReturnJson(returnObject);
                }

                @Override
                public void removeProgress() {
                    progressHandler.sendEmptyMessage(2);
                }
            })).requestNet(json, param);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    String progressMsg = "";
    /**
     * Must be created on a thread with a looper, and any what other than 1 dismisses the dialog.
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
