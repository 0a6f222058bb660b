/*
 * Builds a depot pick list from the GetDepotList response as soon as the dialog is constructed,
 * then checks the two spinner choices when the right header button is pressed. The two arrays
 * depots and depotIds run in parallel, so one spinner position selects both the name and the id. A
 * progress Handler wraps the request: getDep posts 1 to show it, and the removeProgress callback
 * posts 2 to hide it. The left header button closes the dialog without sending anything.
 */
package calbevia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zhwl.com.haosenapp.R;

/**
 * Dialog for choosing the outbound and inbound depots of a transfer; on a valid pick it opens
 * TransferOutAndIn with the chosen depots and the same type, then closes itself.
 */
public class CangkuSelect extends Dialog implements View.OnClickListener {
    private Context context;
    private LinearLayout mainLeftLl;
    private TextView mainLeftTv;
    private TextView mainTitle;
    private LinearLayout mainRightLl;
    private TextView mainRightTv;
    private Spinner outDepSelect;
    private Spinner inDepSelect;
    private int type;
    private TransferQueryList queryList;
    private ProgressDialog progressDialog;
    /**
     * Message read by progressHandler each time it shows the spinner.
     */
    private String progressMsg = "正在加载";
    /**
     * Index 0 holds a placeholder name with id "-1". Indices 1..n mirror jsonDepots in order, so
     * depots[p] and depotIds[p] describe the depot at spinner position p.
     */
    private String[] depots;
    private String[] depotIds;
    private ArrayAdapter<String> outAdapter;
    private ArrayAdapter<String> inAdapter;

    /**
     * A message of what 1 sets the text and shows the dialog. Any other value dismisses it.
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

    /**
     * setContentView must run before initView, because initView looks the views up with
     * findViewById. initView then starts the depot request, so loading begins before show() is
     * called.
     */
    public CangkuSelect(@NonNull Context context, @StyleRes int themeResId, int type) {
        super(context, themeResId);
        this.context = context;
        this.type = type;
        setContentView(R.layout.cangku_select);
        initView();
    }

    private void initView() {
        mainLeftLl = (LinearLayout) findViewById(R.id.main_left_ll);
        mainLeftTv = (TextView) findViewById(R.id.main_left_tv);
        mainTitle = (TextView) findViewById(R.id.main_title);
        mainRightLl = (LinearLayout) findViewById(R.id.main_right_ll);
        mainRightTv = (TextView) findViewById(R.id.main_right_tv);
        outDepSelect = (Spinner) findViewById(R.id.outDepSelect);
        inDepSelect = (Spinner) findViewById(R.id.inDepSelect);

        mainTitle.setText("选择仓库");

        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);

        // Only the four depot fields are filled in by submit. Every other field keeps its empty or
        // zero default when the object is passed on.
        queryList = new TransferQueryList();

        mainLeftLl.setOnClickListener(this);
        mainRightLl.setOnClickListener(this);

        getDep();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_left_ll:
                this.dismiss();
                break;
            case R.id.main_right_ll:
                submit();
                break;
        }
    }

    private void submit(){
        // Position 0 is the placeholder, so the toast appears until both spinners hold a real
        // depot. Both adapters wrap the same array, so equal positions mean the same depot; for
        // example, 2 and 2 are rejected.
        if (outDepSelect.getSelectedItemPosition() == 0 || inDepSelect.getSelectedItemPosition() == 0){
            Toast.makeText(context, "请选择仓库", Toast.LENGTH_SHORT).show();
        }else if (outDepSelect.getSelectedItemPosition() == inDepSelect.getSelectedItemPosition()){
            Toast.makeText(context, "两个仓库不能相同", Toast.LENGTH_SHORT).show();
        }else {
            queryList.setcOutDepotName(depots[outDepSelect.getSelectedItemPosition()]);
            queryList.setcInDepotName(depots[inDepSelect.getSelectedItemPosition()]);
            queryList.setcOutDepotId(depotIds[outDepSelect.getSelectedItemPosition()]);
            queryList.setcInDepotId(depotIds[inDepSelect.getSelectedItemPosition()]);
            // The type given to this dialog is handed to TransferOutAndIn unchanged. This dialog
            // is then dismissed.
            TransferOutAndIn outAndIn = new TransferOutAndIn(context, R.style.selectUserDialog, queryList, type);
            outAndIn.show();
            this.dismiss();
        }
    }

    private void getDep() {
        try {
            progressHandler.sendEmptyMessage(1); //显示progress
            JSONObject json = new JSONObject();
            // Empty ids and condition, query type 0 and del flag 0 are sent together with the
            // static session token.
            json.put("strDepId","");
            json.put("iQueryType",0);
            json.put("strCondition","");
            json.put("iDelFlag",0);
            json.put("strCompToken", BaseApp.UserSession);
            json.put("strToken", "");
            new AppNet(new NetHandler(context, "", new NetInterface() {
                @Override
                public void setParam(JSONObject jsonObject) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("jsonDepots");
                        // The arrays are sized only on the first response, at length + 1. For
                        // example, 3 depots give arrays of 4: slot 0 is the placeholder and slots
                        // 1..3 take jsonDepots[0..2].
                        if (depots == null) {
                            depots = new String[jsonArray.length() + 1];
                            depotIds = new String[jsonArray.length() + 1];
                            depots[0] = "请选择";
                            depotIds[0] = "-1";
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject js = jsonArray.getJSONObject(i);
                            depots[i+1] = js.getString("cName");
                            depotIds[i+1] = js.getString("cId");
                        }

                        // The adapters are created once over the depots array itself. Later
                        // responses write into that array and only notify the adapters.
                        if (outAdapter == null) {
                            outAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, depots);
                            inAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, depots);
                            outDepSelect.setAdapter(outAdapter);
                            inDepSelect.setAdapter(inAdapter);
                        } else {
                            outAdapter.notifyDataSetChanged();
                            inAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                @Override
                public void removeProgress() {progressHandler.sendEmptyMessage(2);  }}))
                    .requestNet(json, "GetDepotList");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
