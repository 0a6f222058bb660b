/*
 * Builds a stock transfer order from scanned or searched goods and posts it to the server as an
 * outbound or inbound transfer, depending on the type passed in. Text entered in the query box
 * goes out as a paged GetGdsListSingle request. The reply arrives on handler: a single match is
 * completed with barcode split rules in checkIsHave and stored, while several matches fill a pick
 * list that loads further pages when it is scrolled to its footer. After a successful store the
 * goods list is rebuilt from the local serial table, and submitData reads that table again to
 * build the order head and detail lines. The status, count, page fields and queryText are shared
 * by the query, reply and scroll paths, and progressHandler shows or hides the one spinner used by
 * all of them.
 */
package calbevia;

import adapter.SearchListAdapter;
import adapter.SerinoAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;
import apputil.BaseApp;
import apputil.BaseSale;
import apputil.NetHandler;
import apputil.NetInterface;
import apputil.ServerPrint;
import apputil.SplitRuleQuery;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import database.DataDao;

import interface_model.JsonCallback;

import java.util.ArrayList;
import java.util.HashMap;

import model.ClearEditText;
import model.SerialNoModel;
import model.ShowGoodsInfo;
import model.SplitRuleModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zhwl.com.haosenapp.R;

/**
 * Dialog for scanning or searching goods into a transfer-out (type 0) or transfer-in (type 1)
 * order and submitting it. The goods list mirrors the "calbevia_serial" table in DataDao: every add
 * or delete goes to the table first, and the list is then reloaded from it.
 */
public class TransferOutAndIn extends Dialog implements View.OnClickListener, AbsListView.OnScrollListener {

    private Context context;
    private BaseApp baseApp;
    private SharedPreferences sp;
    private DataDao dataDao;
    /**
     * Source order; submitData copies its depot ids, maker id and cId into the order head.
     */
    private TransferQueryList queryList;

    /**
     * One spinner serves both search and submit. It is shown and hidden only through
     * progressHandler, and queryData uses its visibility as a busy flag.
     */
    private ProgressDialog progressDialog;
    private LinearLayout bottomTv;


    private LinearLayout mainLeftLl;    //返回按钮
    private TextView mainLeftTv; //返回按钮文字
    private TextView mainTitle;     //页面标题
    private LinearLayout mainRightLl;   //页面提交按钮
    private TextView mainRightTv;   //页面提交文字

    private ClearEditText editQuery; //编辑框

    private ListView moreListView;  //加载列表
    private SwipeMenuListView goodListView; //商品列表

    private View moreView;  //加载视图
    private SearchListAdapter moreAdapter;  //加载列表adapter
    private ArrayList<ShowGoodsInfo> moreArray; //加载列表数据

    private SerinoAdapter goodAdapter;  //商品列表Adapter
    private ArrayList<ShowGoodsInfo> goodArray; //商品列表数据

    /**
     * Set just before progressHandler gets message 1, which copies it into the spinner.
     */
    private String  progressMsg = "";
    /**
     * Number of data rows in the pick list, not counting the footer. onScrollStateChanged compares
     * lastItem with it, and the reply handler compares it with iRowCount to stop paging.
     */
    private int count;  //加载列表的条目数量
    /**
     * 0 means the next reply is a fresh search, 1 means it is a further page, and 2 means all rows
     * are loaded so no further pages are requested.
     */
    private int status = 0; //记录状态
    /**
     * Kept after the edit box is cleared, because later pages, split rule matching and the barcode
     * fields of every item built from a reply all read it.
     */
    private String queryText; //查询条件
    /**
     * Also selects the submit method name, the settings key for status and printing, and the print
     * bill code.
     */
    private int type = 0; //判断是出库（0）还是入库（1）
    private int lastItem; //最后的条目
    private TextView tuiMoney;  //退单金额

    /**
     * Starts at 1. Each time the pick list reaches its bottom, one is added before the request is
     * sent, and every new search or exit from the pick list resets it.
     */
    private int iPageNum = 1; //查询页号
    private int iPageCount = 1; //总页数
    private int iRowCount = 0; //总行数


    /**
     * @param context 上下文
     * @param themeResId 样式
     * @param queryList 调拨单信息
     * @param type 0调拨出库，1调拨入库
     */
    public TransferOutAndIn(@NonNull Context context, int themeResId, TransferQueryList queryList, int type) {
        // super must run before setContentView, and setContentView must run before the
        // findViewById calls in initView.
        super(context, themeResId);
        setContentView(R.layout.list_layout);
        this.context = context;
        this.type = type;
        this.queryList = queryList;
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        baseApp = new BaseApp();
        dataDao = new DataDao(context);
        // Emptying the table here means each dialog starts with no goods, so rows left by an
        // earlier dialog that was closed without submitting are not carried into this order.
        dataDao.clearSerial("calbevia_serial");
        // submitData reads these settings to decide the order status and whether to print.
        sp = context.getSharedPreferences("settings",Context.MODE_PRIVATE);
        initView();
    }

    private void initView(){
        mainLeftLl = (LinearLayout) findViewById(R.id.main_left_ll);
        mainLeftTv = (TextView) findViewById(R.id.main_left_tv);
        mainTitle = (TextView) findViewById(R.id.main_title);
        mainRightLl = (LinearLayout) findViewById(R.id.main_right_ll);
        mainRightTv = (TextView) findViewById(R.id.main_right_tv);
        editQuery = (ClearEditText) findViewById(R.id.edit_query);
        moreListView = (ListView) findViewById(R.id.moregoods);
        goodListView = (SwipeMenuListView) findViewById(R.id.listview);
        bottomTv = (LinearLayout) findViewById(R.id.bottom_tv);
        tuiMoney = (TextView) findViewById(R.id.tui_money);

        // The pick list stays hidden until a search returns more than one match.
        moreListView.setVisibility(View.GONE);

        mainLeftTv.setText("返回");
        mainTitle.setText(type == 0?"调拨出库":"调拨入库");
        mainRightTv.setText("确认");

        mainLeftLl.setOnClickListener(this);
        mainRightLl.setOnClickListener(this);

        //加载listview布局
        moreView = View.inflate(context, R.layout.load, null);
        // The footer takes the position right after the data rows. Because of it, lastItem can
        // reach count when the footer is the last visible row. It is not selectable, so a tap on
        // it picks no goods.
        moreListView.addFooterView(moreView, null, false);
        // This dialog handles both scroll callbacks: onScroll tracks the last visible row and
        // onScrollStateChanged fetches the next page.
        moreListView.setOnScrollListener(this);

        moreArray = new ArrayList<>();
        goodArray = new ArrayList<>();
        moreAdapter = new SearchListAdapter(context,moreArray);
        goodAdapter = new SerinoAdapter(context,goodArray,true);
        moreListView.setAdapter(moreAdapter);
        goodListView.setAdapter(goodAdapter);

        // Gives every goods row a single swipe action, so the menu index seen by the click
        // listener below is always 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                //添加删除菜单
                SwipeMenuItem delItem = new SwipeMenuItem(context);
                //设置背景
                delItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                //设置宽度
                delItem.setWidth(150);
                //设置图片
                delItem.setIcon(R.drawable.ic_delete);

                menu.addMenuItem(delItem);
            }
        };

        goodListView.setMenuCreator(creator);

        editQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A new search always starts from page 1, even while the pick list still holds
                // rows from an earlier search.
                iPageCount = 1;     //重置页面总数
                iPageNum = 1;       //重置查询页号
                iRowCount = 0;      //重置总行数
                queryText = editQuery.getText().toString();
                // A soft keyboard action arrives with no key event. A hardware Enter arrives as a
                // down and an up, and only the up sends a query, so one Enter gives one query.
                if (event==null){
                    queryData();
                }else {
                    if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        queryData();
                    }
                }
                // Returning true consumes every editor action, including the Enter down event, so
                // the box never handles it itself.
                return true;
            }
        });

        moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The lists are swapped back before the lookup, so the goods list is already
                // visible when checkIsHave stores the pick.
                moreListView.setVisibility(View.GONE);
                goodListView.setVisibility(View.VISIBLE);
                // position maps straight onto moreArray because the only extra row is the footer
                // at the end, and the footer cannot be clicked.
                checkIsHave(moreArray.get(position),false);
            }
        });

        goodListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index){
                    case 0:
                        // Each row is one stored scan or loaded line, deleted by its own time stamp.
                        dataDao.deleteSerial(goodArray.get(position).getStrTime(),"calbevia_serial");
                        // The row is removed from memory as well as from the table, with no
                        // reload, so the remaining rows keep their order.
                        goodArray.remove(position);
                        goodAdapter.notifyDataSetChanged();
                        break;
                }
                return false;
            }
        });
    }


    /**
     * Stores each given item in the serial table without checking the boolean result that
     * checkIsHave relies on. It then rebuilds goodArray from the table, so the list shows exactly
     * what the table holds, earlier rows included.
     */
    public void setListGoods(ArrayList<ShowGoodsInfo> listGoods){

        for (ShowGoodsInfo goodsInfo:listGoods){
            dataDao.addTransferSerial(goodsInfo);
        }

        // Reading the table back, instead of appending listGoods, keeps goodArray in the same
        // order and form as the rows that submitData later uploads.
        ArrayList<ShowGoodsInfo> goods = dataDao.readTransferSerial("");
        goodArray.clear();
        for (ShowGoodsInfo good:goods){
            goodArray.add(good);
        }
        goodAdapter.notifyDataSetChanged();

    }

    /**
     * 查询功能
     */
    public void queryData(){
        // Resetting to 0 makes the reply handler treat the answer as a new search rather than a
        // further page.
        status = 0; //重置状态
        // A visible spinner means a search or submit is still running, so an Enter at that moment
        // is dropped instead of sending a second request.
        if (!progressDialog.isShowing()){
            try {
                AppNet appNet = new AppNet(handler);
                progressMsg = "正在查询";
                // Message 1 shows the spinner with progressMsg; the reply handler sends 2 to close
                // it.
                progressHandler.sendEmptyMessage(1);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("strCustId","");
                jsonObject.put("strClassId", "");
                jsonObject.put("strBrandId", "");
                // Query type 6, bill type 2 and 15 rows per page match the values
                // onScrollStateChanged sends, so later pages continue this same search.
                jsonObject.put("iQueryType", 6);
                jsonObject.put("iBillType", 2);
                jsonObject.put("strCondition", queryText);
                jsonObject.put("iPerPageRow", 15);
                jsonObject.put("iPageNum", iPageNum);
                jsonObject.put("strCompToken", BaseApp.UserSession);
                jsonObject.put("strToken", "");
                appNet.requestNet(jsonObject,"GetGdsListSingle");
                // The box is cleared for the next entry, while queryText keeps the value for later
                // pages and barcode splitting.
                editQuery.setText("");
                // INVISIBLE, unlike GONE, keeps the pick list's space while the request runs; the
                // reply decides whether the list becomes visible or is hidden.
                moreListView.setVisibility(View.INVISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 自定义页面顶部按钮点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.main_left_ll:
                // The positive button is labelled cancel and has no listener, so it only closes
                // the prompt. The negative button, labelled confirm, dismisses this dialog and
                // leaves the serial table as it is.
                new AlertDialog.Builder(context).setTitle("提示").setMessage("确定退出").setPositiveButton("取消", null)
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                            }
                        }).show();
                break;
            case R.id.main_right_ll:        //检查提交
                submitData();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //编辑框获取焦点
        editQuery.requestFocus();
        //点击返回键时按键事件
        if (keyCode == KeyEvent.KEYCODE_BACK){
            //如果加载列表正在显示
            if (moreListView.getVisibility() == View.VISIBLE){
                // Resetting the page fields here makes the next search start at page 1.
                iPageCount = 1;     //重置页面总数
                iRowCount = 0;      //重置总行数
                iPageNum = 1;       //重置查询页号
                moreArray.clear();
                moreAdapter.notifyDataSetChanged();
                moreListView.setVisibility(View.GONE);
                // While a request is running, back only closes the spinner. The reply still
                // arrives later and is handled by the same handler.
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }else {
                    // Only prepareData makes the goods list INVISIBLE, when it shows a pick list,
                    // so this branch restores it. Otherwise the user is asked to leave editing.
                    if (goodListView.getVisibility() == View.INVISIBLE){
                        goodListView.setVisibility(View.VISIBLE);
                    }else {
                        new AlertDialog.Builder(context).setTitle("提示").setMessage("确定退出编辑").setPositiveButton("取消", null)
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dismiss();
                                    }
                                }).show();
                    }
                }
            }else {
                new AlertDialog.Builder(context).setTitle("提示").setMessage("确定退出").setNegativeButton("确定",new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                        .setPositiveButton("取消", null).show();
            }
        }
        // Returning true for every key stops the Dialog's default handling, so back never cancels
        // the dialog directly; the user can leave only through the confirm prompts.
        return true;
    }

    /**
     * 按条码拆分规则补全商品信息后添加到商品列表
     * @param goodsInfo 商品信息类
     */
    public void checkIsHave(final ShowGoodsInfo goodsInfo, boolean isEdit){
        // The split rules are fetched per goods id and the work is done in the callback, so the
        // item is stored only after that request answers.
        SplitRuleQuery splitRuleQuery = new SplitRuleQuery(context);
        splitRuleQuery.getRule(goodsInfo.getGoodsNo(), "GetSplitRuleDetailByGoods", "strGId", new JsonCallback() {
            @Override
            public void getReturnJson(JSONObject returnJson) {
                try {
                    boolean check;
                    // Rules are keyed by total barcode length, so a later rule with the same
                    // length replaces an earlier one.
                    HashMap<Integer, SplitRuleModel> splitRuleMap = new HashMap<>();
                    JSONArray array = returnJson.getJSONArray("jsonDetail");
                    for(int i=0;i<array.length();i++){
                        JSONObject ruleJson = array.getJSONObject(i);
                        SplitRuleModel goodRuleModel = new SplitRuleModel();
                        goodRuleModel.setSplitLen(ruleJson.getInt("cTLen"));
                        goodRuleModel.setSplitBarIndex(ruleJson.getInt("cBcIndex"));
                        goodRuleModel.setSplitBarLen(ruleJson.getInt("cBcLen"));
                        goodRuleModel.setSplitYIndex(ruleJson.getInt("cYIndex"));
                        goodRuleModel.setSplitYLen(ruleJson.getInt("cYLen"));
                        goodRuleModel.setYearType(ruleJson.getInt("cYType"));
                        goodRuleModel.setSplitMIndex(ruleJson.getInt("cMIndex"));
                        goodRuleModel.setSplitMLen(ruleJson.getInt("cMLen"));
                        goodRuleModel.setMonthType(ruleJson.getInt("cMType"));
                        goodRuleModel.setSplitDIndex(ruleJson.getInt("cDIndex"));
                        goodRuleModel.setSplitDLen(ruleJson.getInt("cDLen"));
                        goodRuleModel.setSplitBatchIndex(ruleJson.getInt("cBIndex"));
                        goodRuleModel.setSplitBatchLen(ruleJson.getInt("cBLen"));
                        goodRuleModel.setSplitSIndex(ruleJson.getInt("cSIndex"));
                        goodRuleModel.setSplitSLen(ruleJson.getInt("cSLen"));
                        splitRuleMap.put(goodRuleModel.getSplitLen(),goodRuleModel);
                    }
                    // The rule used is the one whose length equals the search text. For example, a
                    // 20-character scan uses the rule with cTLen 20. If no rule has that length,
                    // the date, batch and serial fields are left as they were.
                    SplitRuleModel goodRule = splitRuleMap.get(queryText.length());
                    if (goodRule != null){
                        goodsInfo.setcMFGDate(goodRule.splitDate(queryText));
                        goodsInfo.setcBatch(goodRule.splitBatch(queryText));
                        goodsInfo.setcSN(goodRule.splitSerialNo(queryText));
                    }
                    // A false result is reported as an item that already exists; the list is
                    // rebuilt only when the insert succeeds.
                    check = dataDao.addTransferSerial(goodsInfo);
                    if(check){
                        ArrayList<ShowGoodsInfo> goods = dataDao.readTransferSerial("");
                        goodArray.clear();
                        for (ShowGoodsInfo good:goods){
                            goodArray.add(good);
                        }
                        goodAdapter.notifyDataSetChanged();
                    }else {
                        // Sound 2 is the same one played when a search finds nothing.
                        baseApp.playMusic(context,2);
                        Toast.makeText(context, "商品已存在", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 准备提交数据
     */
    private void submitData(){
        try {
            // An empty goods list gives a toast and sends no request.
            if (goodArray.size() > 0){
                progressMsg = "正在提交";
                progressHandler.sendEmptyMessage(1);
                JSONObject jsonObject = new JSONObject();
                JSONObject jsonHead = new JSONObject();
                JSONArray goodsArray = new JSONArray();
                // The date is written in the "/Date(ms+0800)/" form, with BaseApp.timeLong added
                // to the local clock.
                jsonHead.put("cOrderDt","/Date(" + (System.currentTimeMillis() + BaseApp.timeLong) + "+0800)/");
                jsonHead.put("cOutDepId",BaseApp.DEPNO);
                jsonHead.put("cOutDepotId",queryList.getcOutDepotId());
                jsonHead.put("cInDepId",BaseApp.DEPNO);
                jsonHead.put("cInDepotId",queryList.getcInDepotId());
                // The maker falls back to the logged-in user only when the source order's maker id
                // is the empty string.
                jsonHead.put("cMkUserId",!"".equals(queryList.getcMkUserId())?queryList.getcMkUserId():BaseApp.LOGINNO);
                jsonHead.put("cVerifyId",BaseApp.LOGINNO);
                jsonHead.put("cVerifyDt","/Date(" + (System.currentTimeMillis() + BaseApp.timeLong) + "+0800)/");
                if (type == 0){
                    // When the setting is on (its default), status 2 is sent, otherwise 1. The
                    // same key later decides whether the order is printed.
                    jsonHead.put("cOrderStatus",sp.getBoolean(BaseSale.listSettings[1],true) ? 2 : 1);
                    jsonHead.put("cDeliveryId",BaseApp.LOGINNO);
                    jsonHead.put("cInspectionId",BaseApp.LOGINNO);
                    // An outbound order links to the source order as cApplyId, an inbound one as
                    // cDeployOutId.
                    jsonHead.put("cApplyId",queryList.getcId());
                }else {
                    jsonHead.put("cOrderStatus",sp.getBoolean(BaseSale.listSettings[2],true) ? 2 : 1);
                    jsonHead.put("cDeployOutId",queryList.getcId());
                }
                jsonHead.put("cSupplyMode",0);
                // Detail lines come from the serial table, not from goodArray, so what is uploaded
                // is what the table holds.
                ArrayList<ShowGoodsInfo> goodsInfos = dataDao.uploadGoods("calbevia_serial");
                for (ShowGoodsInfo showGoodsInfo:goodsInfos){
                    JSONObject jsonGoods = new JSONObject();
                    jsonGoods.put("cId","");
                    jsonGoods.put("cGId",showGoodsInfo.getGoodsNo());
                    jsonGoods.put("cBatch",showGoodsInfo.getcBatch());
                    // Dates are sent only for goods with a non-zero iType; for iType 0 neither
                    // cMFGDate nor cEXPDate appears.
                    if (showGoodsInfo.getiType() != 0){
                        if (!showGoodsInfo.getcMFGDate().equals("")){
                            // The stored date text is passed through BaseApp.getTime with mode 1
                            // and the pattern yyyy-MM-dd, and cEXPDate is always sent empty.
                            jsonGoods.put("cMFGDate",BaseApp.getTime(1,showGoodsInfo.getcMFGDate(),"yyyy-MM-dd"));
                            jsonGoods.put("cEXPDate","");
                        }else {
                            jsonGoods.put("cMFGDate","");
                            jsonGoods.put("cEXPDate","");
                        }

                    }
                    // The quantity defaults to the edited count, but it is overwritten below when
                    // the item has serial numbers for its batch.
                    jsonGoods.put("cReqNum",showGoodsInfo.getEditCountSingle());
                    jsonGoods.put("c1stBarcode",showGoodsInfo.getFirstBarcode());
                    // The second barcode is sent only for iType 3 or lower.
                    if (showGoodsInfo.getiType() <= 3){
                        jsonGoods.put("c2ndBarcode",showGoodsInfo.getSecondBarcode());
                    }
                    //序列号数组
                    JSONArray serialArray = new JSONArray();
                    //序列号数据的集合
                    HashMap<String,ArrayList<SerialNoModel>> map = showGoodsInfo.getBatchMap();
                    if (map != null){
                        // Only serial numbers listed under this item's own batch are sent; other
                        // batches in the map are ignored.
                        ArrayList<SerialNoModel> serialNoList = map.get(showGoodsInfo.getcBatch());
                        if (serialNoList != null){
                            for (SerialNoModel serialNo:serialNoList){
                                JSONObject jsonSerial = new JSONObject();
                                jsonSerial.put("cSN",serialNo.getSerialNo());
                                jsonSerial.put("cReqNum",serialNo.getReqNum());
                                jsonSerial.put("cBarcode",serialNo.getcBarcode());
                                serialArray.put(jsonSerial);
                            }
                            // When serial numbers exist, the quantity becomes their count. For
                            // example, three entries send cReqNum 3 whatever the edited count was.
                            jsonGoods.put("cReqNum",serialNoList.size());
                        }
                    }
                    // jsonSerial is always present, as an empty array when there are no serial
                    // numbers.
                    jsonGoods.put("jsonSerial",serialArray);
                    goodsArray.put(jsonGoods);
                }
                jsonObject.put("jsonHead",jsonHead);
                jsonObject.put("jsonDetail",goodsArray);
                jsonObject.put("strCompToken",BaseApp.UserSession);
                jsonObject.put("strToken","");
                // This request gets its own NetHandler, not the search handler, so a submit reply
                // never reaches the paging state kept in status.
                AppNet appNet = new AppNet(new NetHandler(context,type==0?"调拨出库提交":"调拨入库提交", new NetInterface() {
                    /**
                     * 提交成功回调
                     * @param jsonObject
                     */
                    @Override
                    public void setParam(JSONObject jsonObject) {
                        try {
                            Toast.makeText(context,"提交成功",Toast.LENGTH_SHORT).show();
                            String keyStr;
                            if (type == 0){
                                keyStr = BaseSale.listSettings[1];
                            }else {
                                keyStr = BaseSale.listSettings[2];
                            }
                            // Printing reads the same setting as the order status, so an order
                            // sent with status 2 is printed and one sent with status 1 is not.
                            boolean isPrint = sp.getBoolean(keyStr,true);
                            if (isPrint){
                                ServerPrint serverPrint = new ServerPrint(context);
                                // The print service receives the server order id from the reply,
                                // the default department (CK-1 if unset) and bill code 2006 for
                                // outbound or 2007 for inbound.
                                serverPrint.toServerPrint(jsonObject.getString("strId"),sp.getString("defaultDep","CK-1"),type == 0?"2006":"2007");
                            }
                            // The table is cleared only after success, so a failed submit leaves
                            // the goods in place for another try.
                            dataDao.clearSerial("calbevia_serial");
                            dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    /**
                     * 网络响应后将progressDialog关闭
                     */
                    @Override
                    public void removeProgress() {
                        // Closing the spinner through progressHandler keeps every show and hide on
                        // the same path.
                        progressHandler.sendEmptyMessage(2);
                    }
                }));
                // The method name follows type: AddDeployOut for 0, AddDeployIn for 1.
                appNet.requestNet(jsonObject,type==0?"AddDeployOut":"AddDeployIn");
            }else {
                Toast.makeText(context,"没有需要进行调拨的商品",Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Receives replies to both the first search and the page requests; status tells them apart.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with any other code are ignored here, including the spinner.
            if (msg.what == AppNet.strWhat){
                // The spinner is closed before the reply is examined, so it also closes on every
                // error branch.
                progressHandler.sendEmptyMessage(2);
                try {
                    String str = (String) msg.obj;
                    Log.e("分页加载商品的数据", "str:" + str);
                    // Text containing 网络状态 is shown as it is. The codes 0000 and 0001 stand for a
                    // failed connection and an expired login.
                    if (str.contains("网络状态")) {
                        BaseApp.showToast(context, str);
                    } else if (str.equals("0000")) {
                        Toast.makeText(context, "网络连接失败，重试", Toast.LENGTH_SHORT).show();
                    } else if (str.equals("0001")) {
                        Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
                        baseApp.outTimeLogin(context);
                    } else {
                        // The reply is checked by readJsonResult, and the object read back through
                        // getJson must hold jsonGds on success and strMsg on failure.
                        boolean isTrue = baseApp.readJsonResult(str);
                        JSONObject returnJson = baseApp.getJson();
                        if (isTrue) {
                            JSONArray arrayResult = returnJson.getJSONArray("jsonGds");
                            if (status == 0) {
                                Log.e("准备数据", "准备数据");
                                //获取总行数与页数
                                iPageCount = returnJson.getInt("iPageCount");
                                iRowCount = returnJson.getInt("iRowCount");
                                Log.i(BaseApp.INFOTAG + "数据的总行数", iRowCount + "  总页数" + iPageCount);

                                //数据只有1条的话
                                if (arrayResult.length() == 1) {
                                    baseApp.playMusic(context, 3);
                                    iPageCount = 1;     //重置页数
                                    iRowCount = 0;      //重置总行数
                                    iPageNum = 1;       //重置查询页号
                                    moreArray.clear();
                                    moreAdapter.notifyDataSetChanged();
                                    moreListView.setVisibility(View.GONE);
                                    goodListView.setVisibility(View.VISIBLE);
                                    prepareData(arrayResult);
                                } else if (arrayResult.length() == 0) {
                                    baseApp.playMusic(context, 2);
                                    Toast.makeText(context, "没有找到该商品", Toast.LENGTH_SHORT).show();
                                    editQuery.setText("");
                                    moreListView.setVisibility(View.INVISIBLE);
                                    goodListView.setVisibility(View.VISIBLE);
                                } else {
                                    baseApp.playMusic(context, 3);
                                    moreView.setVisibility(View.VISIBLE);
                                    prepareData(arrayResult);
                                    status = 1;
                                }
                            } else if (status == 1) {
                                Log.e("加载数据", "加载数据");
                                // Appending updates count, which is then compared with the total
                                // row count. For example, 32 rows at 15 per page give counts of
                                // 15, 30 and then 32, and the third page sets status 2.
                                loadMoreData(arrayResult);
                                moreView.setVisibility(View.GONE);
                                //如果加载的条目不少于总条目
                                if (count >= iRowCount) {
                                    Toast.makeText(context, "亲，没有更多数据了啊！", Toast.LENGTH_SHORT).show();
                                    moreView.setVisibility(View.GONE);
                                    status = 2;
                                }
                            } else if (status == 2) {
                                Log.e("没有数据", "没有数据");
                                Thread.sleep(1000);
                                Toast.makeText(context, "亲，没有更多数据了啊！", Toast.LENGTH_SHORT).show();
                                moreView.setVisibility(View.GONE);
                            }
                        } else {
                            String strMsg = returnJson.getString("strMsg");
                            //数据获取失败的声音
                            baseApp.playMusic(context, 4);
                            // A 登录超时 message starts a new login; any other failure message is
                            // shown with the S tag.
                            if (strMsg.equals("登录超时")){
                                baseApp.outTimeLogin(context);
                            }else {
                                BaseApp.showToast(context, "加载失败(S):" + returnJson.getString("strMsg"));
                            }
                        }
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    baseApp.outTimeLogin(context);
                }
            }
        }
    };


    /*****************************************
     * 进度条
     ***************************************/
    Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                progressDialog.setMessage(progressMsg);
                progressDialog.show();
            }else {
                progressDialog.dismiss();
            }
        }
    };



    /**
     * Splits results by size: a single match goes to checkIsHave, and several matches become the
     * pick list rows.
     */
    private void prepareData(JSONArray array){
        try {
            //如果查询到1条数据，就加载该数据的信息加载出来
            if (array.length() == 1) {
                JSONObject jsonObject = array.getJSONObject(0);
                ShowGoodsInfo showGoodsInfo = new ShowGoodsInfo();
                showGoodsInfo.setSalename(jsonObject.getString("cGName"));
                showGoodsInfo.setGoodsXingHao(jsonObject.getString("cGNum"));
                showGoodsInfo.setGoodsNo(jsonObject.getString("cGId"));
                // Each matched or listed goods starts with a quantity of 1.
                showGoodsInfo.setEditCountSingle(1);
                // Prices arrive as strings and are parsed with Float.parseFloat, so a non-numeric
                // price throws NumberFormatException, which the JSONException catch does not
                // cover.
                showGoodsInfo.setOne_price(Float.parseFloat(jsonObject.getString("cWPrice")));
                showGoodsInfo.setOne_danwei(jsonObject.getString("cBasicUnit"));
                showGoodsInfo.setGoodsSize(jsonObject.getString("cModel"));
                showGoodsInfo.setTwo_price(Float.parseFloat(jsonObject.getString("cBPrice")));
                showGoodsInfo.setTwo_count((float) jsonObject.getDouble("cContent"));
                showGoodsInfo.setTwo_danwei(jsonObject.getString("cBigUnit"));
                // All three barcode fields take the search text, since the item was found from it.
                showGoodsInfo.setFirstBarcode(queryText);
                showGoodsInfo.setSecondBarcode(queryText);
                showGoodsInfo.setcSNBar(queryText);
                showGoodsInfo.setiType(jsonObject.getInt("iType"));
                checkIsHave(showGoodsInfo,false);
            }else {
                // The pick list is refilled from scratch, so rows from an earlier search are
                // dropped.
                moreArray.clear();
                moreListView.setVisibility(View.VISIBLE);
                goodListView.setVisibility(View.INVISIBLE);
                //获取条目数量
                count = array.length();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    ShowGoodsInfo showGoodsInfo = new ShowGoodsInfo();
                    showGoodsInfo.setSalename(jsonObject.getString("cGName"));
                    showGoodsInfo.setGoodsXingHao(jsonObject.getString("cGNum"));
                    showGoodsInfo.setGoodsNo(jsonObject.getString("cGId"));
                    showGoodsInfo.setOne_price(Float.parseFloat(jsonObject.getString("cWPrice")));
                    showGoodsInfo.setOne_danwei(jsonObject.getString("cBasicUnit"));
                    showGoodsInfo.setGoodsSize(jsonObject.getString("cModel"));
                    showGoodsInfo.setEditCountSingle(1);
                    showGoodsInfo.setTwo_price(Float.parseFloat(jsonObject.getString("cBPrice")));
                    showGoodsInfo.setTwo_count((float) jsonObject.getDouble("cContent"));
                    showGoodsInfo.setTwo_danwei(jsonObject.getString("cBigUnit"));
                    showGoodsInfo.setFirstBarcode(queryText);
                    showGoodsInfo.setSecondBarcode(queryText);
                    showGoodsInfo.setcSNBar(queryText);
                    showGoodsInfo.setiType(jsonObject.getInt("iType"));
                    moreArray.add(showGoodsInfo);
                }
                // Scrolls back to the first row, so a new search does not open at the old
                // position.
                moreListView.setSelection(0);
                //刷新列表
                moreAdapter.notifyDataSetChanged();
                moreView.setVisibility(View.GONE);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用于加载商品分页的数据
     * @param array 加载的数据array
     */
    private void loadMoreData(JSONArray array){
        // Page rows are appended after the rows already shown. count is the start position, and
        // index walks the page from 0.
        count = moreAdapter.getCount();
        int index = 0;
        // The loop runs array.length() times; i only bounds it, while index picks the JSON row.
        for (int i = count; i < count + array.length(); i++) {
            try {
                JSONObject jsonObject = array.getJSONObject(index++);
                ShowGoodsInfo showGoodsInfo = new ShowGoodsInfo();
                showGoodsInfo.setSalename(jsonObject.getString("cGName"));
                showGoodsInfo.setGoodsXingHao(jsonObject.getString("cGNum"));
                showGoodsInfo.setGoodsNo(jsonObject.getString("cGId"));
                showGoodsInfo.setGoodsSize(jsonObject.getString("cModel"));
                showGoodsInfo.setEditCountSingle(1);
                showGoodsInfo.setOne_danwei(jsonObject.getString("cBasicUnit"));
                showGoodsInfo.setOne_price(Float.parseFloat(jsonObject.getString("cWPrice")));
                showGoodsInfo.setTwo_price(Float.parseFloat(jsonObject.getString("cBPrice")));
                showGoodsInfo.setTwo_count((float) jsonObject.getDouble("cContent"));
                showGoodsInfo.setTwo_danwei(jsonObject.getString("cBigUnit"));
                showGoodsInfo.setGoodsXingHao(jsonObject.getString("cGNum"));
                showGoodsInfo.setFirstBarcode(queryText);
                showGoodsInfo.setSecondBarcode(queryText);
                showGoodsInfo.setcSNBar(queryText);
                showGoodsInfo.setiType(jsonObject.getInt("iType"));
                moreArray.add(showGoodsInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        //将新的条目数更新至count中
        count = moreArray.size();
        // After the loop, count holds the full row total, for example 15 + 15 = 30.
        moreAdapter.notifyDataSetChanged();
    }

    //判断手指是否离开屏幕
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //显示加载视图
        moreView.setVisibility(View.VISIBLE);
        // 当 状态处于空闲状态，并且最后一个条目等于总条目的数量，就加载数据
        if (lastItem == count && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            Log.i("goodslistmain", "拉到最底部");
            if (status != 2) {

                //将页号更改
                iPageNum = iPageNum + 1;

                try {

                    //新建一个json用于分页查询时添加查询数据
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("strCustId","");
                    jsonObject.put("strClassId", "");
                    jsonObject.put("strBrandId", "");
                    jsonObject.put("iQueryType", 6);
                    jsonObject.put("iBillType", 2);
                    jsonObject.put("strCondition", queryText);
                    jsonObject.put("iPerPageRow", 15);
                    jsonObject.put("iPageNum", iPageNum);
                    jsonObject.put("strCompToken", BaseApp.UserSession);
                    jsonObject.put("strToken", "");

                    // Unlike queryData, this request shows no spinner and leaves the edit box
                    // alone, though the handler still closes the spinner when the reply comes.
                    AppNet appNet = new AppNet(handler);
                    appNet.requestNet(jsonObject,"GetGdsListSingle");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // At the end of the data, this call waits one second on the UI thread before
                    // hiding the footer and saying there is no more.
                    Thread.sleep(1000);
                    moreView.setVisibility(View.GONE);
                    Toast.makeText(context, "亲，没有更多数据了啊！", Toast.LENGTH_SHORT).show();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    //获取最后一个条目
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Adapter position of the last visible row, footer included; for example, first row 10
        // with 6 visible gives 15.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }
}
