/*
 * Shows the system settings dialog, which loads the warehouse list from "GetDepotList" into a
 * spinner and preselects the saved default. Saving through the right header stores the chosen
 * warehouse id under "defaultDep". The list-settings row opens ListSettings. depots holds the
 * spinner labels and idList the matching ids at the same positions, with a placeholder at position
 * 0 in both. progressHandler shows the spinner while the request runs.
 */
package settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;
import apputil.BaseApp;
import apputil.NetHandler;
import apputil.NetInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zhwl.com.haosenapp.R;

//系统设置 主要是设置全局的东西比如默认仓库，以及单据的设置
public class SettingsDialog extends Dialog implements View.OnClickListener{
    private Context context;
    private LinearLayout mainLeftLl;
    private TextView mainLeftTv;
    private TextView mainTitle;
    private LinearLayout mainRightLl;
    private TextView mainRightTv;
    private Spinner defaultDep;
    private LinearLayout list_setting;
    private SharedPreferences sp;
    private ProgressDialog progressDialog;
    private String progressMsg = "正在加载";
    private String[] depots;
    private ArrayAdapter<String> inAdapter;
    private ArrayAdapter<String> outAdapter;
    private ArrayList<String> idList;
    /**
     * A message with what 1 shows the progress dialog with progressMsg, and any other value
     * dismisses it; getDep sends 1 before the request and 2 when it finishes.
     */
    Handler progressHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                progressDialog.setMessage(progressMsg);
                progressDialog.show();
            }else {
                progressDialog.dismiss();
            }
        }
    };
    public SettingsDialog(@NonNull Context context,int themeResId) {
        super(context,themeResId);
        this.context = context;
        setContentView(R.layout.settings);
        sp = context.getSharedPreferences("settings",Context.MODE_PRIVATE);
        idList = new ArrayList<>();
        // "-1" fills index 0 to match the "请选择" label at depots[0], so a spinner position indexes
        // idList directly.
        idList.add("-1");
        initView();
    }

    private void initView() {
        mainLeftLl = (LinearLayout) findViewById(R.id.main_left_ll);
        mainLeftTv = (TextView) findViewById(R.id.main_left_tv);
        mainTitle = (TextView) findViewById(R.id.main_title);
        mainRightLl = (LinearLayout) findViewById(R.id.main_right_ll);
        mainRightTv = (TextView) findViewById(R.id.main_right_tv);
        defaultDep = (Spinner) findViewById(R.id.defaultDep);
        list_setting = (LinearLayout) findViewById(R.id.list_setting);
        mainTitle.setText("系统设置");
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        list_setting.setOnClickListener(this);
        mainLeftLl.setOnClickListener(this);
        mainRightLl.setOnClickListener(this);
        getDep();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.main_left_ll:
                dismiss();
                break;
            case R.id.main_right_ll:
                // Position 0 is the placeholder, so only a toast is shown and nothing is stored,
                // yet the dialog is dismissed in either case.
                if (defaultDep.getSelectedItemPosition()==0){
                    Toast.makeText(context, "请选择仓库", Toast.LENGTH_SHORT).show();
                }else {
                    SharedPreferences.Editor editor = sp.edit();
                    // Stores the id, not the name: for depots A with cId "7" and B with cId "9",
                    // depots is ["请选择","A","B"] and idList is ["-1","7","9"], so picking position
                    // 2 saves "9".
                    editor.putString("defaultDep",idList.get(defaultDep.getSelectedItemPosition()));
                    editor.commit();
                }
                dismiss();
                break;
            case R.id.list_setting:
                // ListSettings opens on top of this dialog and saves its own toggles on its own,
                // whatever happens here.
                ListSettings listSettings = new ListSettings(context,R.style.TranslateAnimation);
                listSettings.show();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back always opens the save prompt and is consumed; every other key goes on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("是否保存")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leaves without storing anything.
                        dismiss();
                    }
                })
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same as the title-bar save: position 0 stores nothing.
                        SettingsDialog.this.onClick(mainRightLl);
                    }
                }).show();
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    //获得仓库列表
    private void getDep(){
        try {
            progressHandler.sendEmptyMessage(1);
            JSONObject json = new JSONObject();
            // The request sends an empty depot id and condition with query type 0 and delete flag
            // 0, plus the session token.
            json.put("strDepId", "");
            json.put("iQueryType",0);
            json.put("strCondition","");
            json.put("iDelFlag",0);
            json.put("strCompToken", BaseApp.UserSession);
            json.put("strToken","");
            AppNet appNet = new AppNet(new NetHandler(context, "", new NetInterface() {
                @Override
                public void setParam(JSONObject jsonObject) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("jsonDepots");
                        // The label array is sized to the response length plus one only when it is
                        // first created; later responses reuse it and only notify the adapters.
                        // Every response appends its ids to idList.
                        if(depots==null){
                            depots =new String[jsonArray.length()+1];
                            depots[0] = "请选择";
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject js = jsonArray.getJSONObject(i);
                            depots[i+1] = js.getString("cName");
                            idList.add(js.getString("cId"));
                        }
                        if (outAdapter==null){
                            outAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, depots);
                            inAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, depots);
                            defaultDep.setAdapter(outAdapter);
                        }else {
                            outAdapter.notifyDataSetChanged();
                            inAdapter.notifyDataSetChanged();
                        }
                        // The saved id is looked up in idList, and its index is also its spinner
                        // position: with a saved "9" in the example above, index 2 selects B. With
                        // nothing saved, "" is searched for.
                        defaultDep.setSelection(idList.indexOf(sp.getString("defaultDep","")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void removeProgress() {
                    // Sends message 2, which dismisses the progress dialog.
                    progressHandler.sendEmptyMessage(2);
                }
            }));
            appNet.requestNet(json,"GetDepotList");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
