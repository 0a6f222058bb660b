/*
 * Looks up transfer orders by a number typed or scanned into the edit field, calling
 * GetDeployApplyList when type is 0 and GetDeployOutList otherwise. The response is mapped to
 * TransferQueryList rows by showData. A single row goes straight to getListDetail, and several
 * rows go to a MorePopView. For type 0, getListDetail opens TransferOutAndIn with the order header
 * alone. For any other type, it first fetches the order's goods lines from GetDeployOut and
 * expands serial numbers into separate rows. The skip button opens CangkuSelect with the same
 * type, so depots can be chosen without an order.
 */
package calbevia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;
import apputil.BaseApp;
import apputil.NetHandler;
import apputil.NetInterface;

import java.util.ArrayList;

import model.ClearEditText;
import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import popup.MorePopView;

import zhwl.com.haosenapp.R;

public class TransferQuery extends Dialog implements View.OnClickListener {
    private Context context;
    private int type;
    private TextView main_title;
    private TextView fanhui;
    private ClearEditText editQuery;
    private TextView query;
    private TextView tiaoguo;
    /**
     * A separate BaseApp instance, used only for playMusic. The session token is read from the
     * static BaseApp.UserSession.
     */
    private BaseApp baseApp;
    ProgressDialog progressDialog;
    /**
     * what 1 shows the fixed loading text, and anything else dismisses it. queryNo posts 1 before
     * its request and 2 from removeProgress.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                progressDialog.setMessage("正在加载");
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        }
    };
    public TransferQuery(@NonNull Context context, @StyleRes int themeResId, int type) {
        super(context, themeResId);
        this.context = context;
        this.type = type;
        this.setContentView(R.layout.calbevia_query);
        // The progress dialog must exist before initView, because any later click or query can
        // post to progressHandler.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        baseApp = new BaseApp();
        initView();
    }

    private void initView() {
        fanhui = (TextView) findViewById(R.id.fanhui);
        editQuery = (ClearEditText) findViewById(R.id.edit_query);
        main_title = (TextView) findViewById(R.id.main_title);
        query = (TextView) findViewById(R.id.query);
        tiaoguo = (TextView) findViewById(R.id.tiaoguo);
        // Type 0 picks the first title and any other value picks the second. The same test chooses
        // the endpoint in queryNo and the path taken in getListDetail.
        main_title.setText(type == 0 ? "调拨出库":"调拨入库");

        fanhui.setOnClickListener(this);
        query.setOnClickListener(this);
        tiaoguo.setOnClickListener(this);
        editQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {


                // A null event comes from the keyboard action button, so the query runs directly.
                // For the hardware Enter key, only ACTION_UP queries, so one press does not send
                // two requests. Returning true consumes both cases.
                if (event == null) {
                    queryNo(editQuery.getText().toString());
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (KeyEvent.ACTION_UP == event.getAction()) {
                        //会键盘松开的状态
                        queryNo(editQuery.getText().toString());
                    }
                }
                return true;
            }
        });
    }

    private void getListDetail(final TransferQueryList queryList) {
        // The target dialog is built before the branch, so both paths show the same instance.
        final TransferOutAndIn transferOutAndIn = new TransferOutAndIn(context, R.style.selectUserDialog, queryList, type);
        if (type == 0){
            transferOutAndIn.show();
            this.dismiss();
        }else {
            //查询详情
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("strId", queryList.getcId());
                jsonObject.put("strCompToken", BaseApp.UserSession);
                jsonObject.put("strToken", "");

                // This request posts nothing to progressHandler, and its removeProgress does
                // nothing, so no spinner covers the detail load.
                new AppNet(new NetHandler(context, "调拨出库详情", new NetInterface() {
                    @Override
                    public void setParam(JSONObject jsonObject) {
                        try {
                            JSONArray array = jsonObject.getJSONArray("jsonDetail");
                            ArrayList<ShowGoodsInfo> listGoods = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                ShowGoodsInfo goodsInfo = new ShowGoodsInfo();
                                goodsInfo.setGoodsNo(object.getString("cGId"));
                                goodsInfo.setSalename(object.getString("cGName"));
                                goodsInfo.setGoodsXingHao(object.getString("cGNum"));
                                goodsInfo.setGoodsSize(object.getString("cModel"));
                                goodsInfo.setFirstBarcode(object.getString("c1stBarcode"));
                                goodsInfo.setSecondBarcode(object.getString("c2ndBarcode"));
                                goodsInfo.setcBatch(object.getString("cBatch"));
                                // Each date is converted with the given pattern only when it is
                                // non-empty. An empty date leaves the ShowGoodsInfo field at
                                // whatever value it already holds.
                                if (!object.getString("cMFGDate").equals("")){
                                    goodsInfo.setcMFGDate(BaseApp.getTime(0,object.getString("cMFGDate"),"yyyy-MM-dd HH:mm:ss"));
                                }
                                if (!object.getString("cEXPDate").equals("")){
                                    goodsInfo.setcEXPDate(BaseApp.getTime(0,object.getString("cEXPDate"),"yyyy-MM-dd HH:mm:ss"));
                                }

                                // cReqNum arrives as a string. A value that is not a number throws
                                // NumberFormatException, which ends the parse as a JSONException does.
                                goodsInfo.setEditCountSingle(Float.parseFloat(object.getString("cReqNum")));
                                goodsInfo.setOne_danwei(object.getString("cBasicUnit"));
                                goodsInfo.setGoodsNote(object.getString("cNote"));
                                goodsInfo.setiType(object.getInt("iType"));
                                // Each serial entry becomes its own row: a clone carrying the
                                // serial and barcode, with a count of 1. For example, a line with
                                // cReqNum 3 and three serials yields three rows with count 1 each.
                                // A missing or empty jsonSerial keeps one row holding the cReqNum
                                // count.
                                if (object.has("jsonSerial")){
                                    JSONArray jsonArray = object.getJSONArray("jsonSerial");
                                    if (jsonArray.length() != 0){
                                        for(int n = 0;n<jsonArray.length();n++){
                                            ShowGoodsInfo csGoodsInfo = (ShowGoodsInfo) goodsInfo.clone();
                                            JSONObject serialObject = jsonArray.getJSONObject(n);
                                            csGoodsInfo.setcSN(serialObject.getString("cSN"));
                                            csGoodsInfo.setcSNBar(serialObject.getString("cBarcode"));
                                            csGoodsInfo.setEditCountSingle(1f);
                                            listGoods.add(csGoodsInfo);
                                        }
                                    }else {
                                        listGoods.add(goodsInfo);
                                    }
                                }else {
                                    listGoods.add(goodsInfo);
                                }
                            }
                            // The goods list is set before show so the dialog opens already
                            // filled. If any exception is caught, the detail dialog is not shown
                            // and this dialog stays open.
                            transferOutAndIn.setListGoods(listGoods);
                            transferOutAndIn.show();
                            TransferQuery.this.dismiss();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void removeProgress() {
                    }
                })).requestNet(jsonObject, "GetDeployOut");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Parses jsonOrders from the list response. An empty list plays a sound and shows a toast;
     * otherwise each order is mapped to a TransferQueryList.
     */
    private void showData(JSONObject jsonObject) {

        try {
            JSONArray array = jsonObject.getJSONArray("jsonOrders");
            if (array.length() == 0){
                // Sound code 2 plays before the toast.
                baseApp.playMusic(context, 2);
                Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
            }else {
                ArrayList<TransferQueryList> listAll = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    TransferQueryList list = new TransferQueryList();
                    list.setcId(object.getString("cId"));
                    list.setcOrderDt(object.getString("cOrderDt"));
                    list.setcOutDepotId(object.getString("cOutDepotId"));
                    list.setcOutDepotName(object.getString("cOutDepotName"));
                    list.setcInDepotId(object.getString("cInDepotId"));
                    list.setcInDepotName(object.getString("cInDepotName"));
                    list.setcMkUserId(object.getString("cMkUserId"));
                    list.setcMkUserName(object.getString("cMkUserName"));
                    list.setcVerifyId(object.getString("cVerifyId"));
                    list.setcVerifyName(object.getString("cVerifyName"));
                    list.setcVerifyDt(object.getString("cVerifyDt"));
                    // The inspection fields are read only when type is 1, so other responses need
                    // not include them. For other types they stay "".
                    if (type == 1) {
                        list.setcInspectionId(object.getString("cInspectionId"));
                        list.setcInspectionName(object.getString("cInspectionName"));
                    }
                    list.setcOrderStatus(object.getInt("cOrderStatus"));
                    list.setcNote(object.getString("cNote"));
                    list.setcCallNum(object.getInt("cCallNum"));
                    listAll.add(list);
                }
                // Exactly one order skips the pick list. More than one opens MorePopView centred
                // on the input's parent, with offsets 5 and 10.
                if (listAll.size() == 1){
                    getListDetail(listAll.get(0));
                }else {
                    MorePopView morePopView = new MorePopView(context, listAll, type);
                    morePopView.showAtLocation((ViewGroup) editQuery.getParent(), Gravity.CENTER, 5, 10);
                }


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The emptiness check reads the edit field, not code. Every caller passes that same field
     * text, so the two match.
     */
    private void queryNo(String code){

        try {
            if (editQuery.getText().toString().equals("")) {
                Toast.makeText(context, "输入的单号不能为空！", Toast.LENGTH_SHORT).show();
            } else {
                progressHandler.sendEmptyMessage(1); //显示progress
                //请求网络
                JSONObject json = new JSONObject();
                json.put("strOutDepotId", "");
                json.put("strInDepotId", "");
                // The request asks for page 1 with 40 rows, status -1, query type 1, sort type 1
                // and the typed number as condition.
                json.put("iOrderStatus", -1);
                json.put("iQueryType",1);
                json.put("strCondition",code);
                json.put("iPerPageRow",40);
                json.put("iPageNum", 1);
                json.put("iSortType", 1);
                json.put("strCompToken", BaseApp.UserSession);
                json.put("strToken", "");
                // The label is the numeric type followed by a fixed suffix, for example "0列表查询:".
                new AppNet(new NetHandler(context, type + "列表查询:", new NetInterface() {
                    @Override
                    public void setParam(JSONObject returnObject) {
                        // The input is cleared before the results are handled, so the next scan
                        // starts from an empty field.
                        editQuery.setText("");
                        showData(returnObject);
                    }
                    @Override
                    public void removeProgress() {
                        progressHandler.sendEmptyMessage(2);
                    }
                }))
                        .requestNet(json, type == 0? "GetDeployApplyList":"GetDeployOutList");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fanhui:
                // While the spinner is showing, the first back press only hides it; a later press
                // closes the dialog.
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }else {
                    this.dismiss();
                }
                break;
            case R.id.query:
                queryNo(editQuery.getText().toString());
                 break;
            case R.id.tiaoguo:
                // This dialog is not dismissed here, so it remains open underneath the depot
                // picker.
                CangkuSelect cangkuSelect = new CangkuSelect(context, R.style.selectUserDialog, type);
                cangkuSelect.show();
                break;
        }
    }
}
