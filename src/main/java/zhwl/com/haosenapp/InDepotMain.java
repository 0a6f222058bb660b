/*
 * Runs a goods-intake screen for one chosen vendor. Scanned or typed codes are looked up on the
 * server, matched goods are collected into a swipe-deletable list backed by the local
 * "serialGoods" table, and an intake order is posted from that table. onCreate empties the table
 * and posts message 222, which opens the vendor picker; picking a vendor sets providerNo and loads
 * that vendor's split rules, keyed by code length. Each query's reply arrives on handler: a single
 * match goes through prepareData into checkIsHave, while several matches fill a paged search list
 * that onScroll extends. goodArray and goodStrArray are kept at matching indices, and status tells
 * handler whether a reply starts a query, adds a page or comes after the last row.
 */
package zhwl.com.haosenapp;

import adapter.InputDepotAdapter;
import adapter.SearchListAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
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

import dialog.IndepotSerial;
import dialog.SelectVendorDialog;

import interface_model.ChangeText;
import interface_model.JsonCallback;

import java.util.ArrayList;
import java.util.HashMap;

import model.ClearEditText;
import model.SerialNoModel;
import model.ShowGoodsInfo;
import model.SplitRuleModel;
import model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog holding two lists. The search results list is visible only while a query has several
 * matches, and the intake list shows the goods collected so far. The class also handles the title
 * bar's vendor and submit areas and the paging scroll of the results list.
 */
public class InDepotMain extends Dialog implements View.OnClickListener,AbsListView.OnScrollListener{
    private LinearLayout mainLeftLl, submit;
    private TextView selectUser, mainTitle,mainRightTv, money;
    private ListView moreListView;
    private SwipeMenuListView swipeMenuListView;
    private ClearEditText editText;
    private SearchListAdapter moreAdapter;
    /**
     * Rows of the current multi-match query, shown in moreListView and extended page by page by
     * loadMoreData.
     */
    private ArrayList<ShowGoodsInfo> moreArray;

    private InputDepotAdapter goodAdapter;
    /**
     * Goods collected for intake, one row per goods number, summed by showTotal.
     */
    private ArrayList<ShowGoodsInfo> goodArray;
    /**
     * Goods number of each goodArray row at the same index, so contains and indexOf can find a
     * row; every add or remove must change both lists.
     */
    private ArrayList<String> goodStrArray;

    private Context context;
    private ProgressDialog progressDialog;
    private SplitRuleQuery splitRuleQuery;
    /**
     * Rule picked for the length of the latest scanned code. While it is null, the whole text is
     * sent as the query condition and no date, batch or serial is cut out.
     */
    SplitRuleModel splitRule;
    /**
     * Rules of the current vendor keyed by total length (cTLen); two rules of the same length
     * leave only the later one in the map.
     */
    private HashMap<Integer,SplitRuleModel> splitRuleMap;
    // Each goods as first listed, with its units and content, which the serial table does not keep.
    private HashMap<String,ShowGoodsInfo> listedGoods=new HashMap<>();

    private BaseApp baseApp;
    private UserInfo userInfo;
    private SharedPreferences sp;
    private DataDao dataDao;
    /**
     * count is the number of loaded search rows and lastItem is the last visible list position;
     * onScrollStateChanged compares the two to detect that the footer row has been reached.
     */
    private int count,lastItem;
    private float inputMoney;
    /**
     * providerNo stays empty until a vendor is picked, and every query or submit first checks it;
     * queryText holds the last full code entered.
     */
    private String providerNo = "",queryText;
    private View moreView;
    /**
     * iPageNum is the page being asked for, and iRowCount, taken from the first reply, is the
     * total row count that count is measured against to decide when paging ends.
     */
    private int iPageNum = 1, iPageCount = 1, iRowCount = 0;
    /**
     * Text that progressHandler shows on message 1.
     */
    private String progressMsg = "";
    /**
     * Value 2 marks that every row has been loaded, so scrolling to the end sends no more
     * requests.
     */
    private int status = 0;//0查询，1加载

    public InDepotMain(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Also opens the "settings" preferences, which submit reads for the default depot and for the
     * switch that sets order status and printing.
     */
    public InDepotMain(Context context, int themeId) {
        super(context, themeId);
        this.context = context;
        sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the table is emptied before any row can be stored, and init binds the
        // views before message 222 opens the picker, which writes to selectUser.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_layout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        baseApp = new BaseApp();
        dataDao = new DataDao(context);
        // Empties the local serial table so nothing from an earlier session is reloaded by
        // initData or sent by submit.
        dataDao.clearSerial("serialGoods");
        splitRuleQuery=new SplitRuleQuery(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        init();
        // The picker is opened through the handler, so it runs after onCreate has returned rather
        // than inside it.
        handler.sendEmptyMessage(222);
    }

    /**
     * Binds the views, builds both adapters over moreArray and goodArray, and wires every
     * listener. The two lists are only ever cleared and refilled in place, and each change is
     * followed by notifyDataSetChanged on its adapter.
     */
    private void init() {
        mainLeftLl = (LinearLayout) findViewById(R.id.main_left_ll);
        selectUser = (TextView) findViewById(R.id.main_left_tv);
        mainTitle = (TextView) findViewById(R.id.main_title);
        submit = (LinearLayout) findViewById(R.id.main_right_ll);
        mainRightTv = (TextView) findViewById(R.id.main_right_tv);
        mainTitle.setText("商品入库");

        editText = (ClearEditText) findViewById(R.id.edit_query);
        money = (TextView) findViewById(R.id.tui_money);
        moreListView = (ListView) findViewById(R.id.moregoods);
        swipeMenuListView = (SwipeMenuListView) findViewById(R.id.listview);

        moreArray = new ArrayList<>();
        goodArray = new ArrayList<>();
        goodStrArray=new ArrayList<>();
        moreAdapter = new SearchListAdapter(context, moreArray);
        goodAdapter = new InputDepotAdapter(context, goodArray, 0);
        moreListView.setAdapter(moreAdapter);
        swipeMenuListView.setAdapter(goodAdapter);
        //添加监听
        mainLeftLl.setOnClickListener(this);
        submit.setOnClickListener(this);
        // The footer is added without being selectable, and it sits right after the last result.
        // With 15 results it is at position 15, the position onScrollStateChanged waits for.
        moreView=View.inflate(context,R.layout.load,null);
        moreListView.addFooterView(moreView, null, false);
        moreListView.setOnScrollListener(this);
        moreListView.setVisibility(View.GONE);
        // The swipe menu has a single item, so onMenuItemClick only acts on index 0, which deletes
        // the row.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(150);
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        swipeMenuListView.setMenuCreator(creator);

        // Without a vendor, pressing the action key opens the picker instead of querying; userInfo
        // is only set by the picker's callback.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (userInfo == null) {
                    Toast.makeText(context, "请选择供货商", Toast.LENGTH_SHORT).show();
                    selectVendor();
                } else {
                    // Every new query starts paging again from page 1 with no known total.
                    iPageCount = 1;
                    iPageNum = 1;
                    iRowCount = 0;
                    queryText=editText.getText().toString();
                    // Rules are looked up by the code's length. With a 30-long rule, a
                    // 30-character scan selects it, and a 25-character scan gets null from the map
                    // and is sent whole.
                    if (splitRuleMap!=null){
                        splitRule=splitRuleMap.get(queryText.length());
                    }
                    // A null event means the soft keyboard's action button fired. A non-null event
                    // comes from a hardware or scanner Enter key, and only its ACTION_UP runs the
                    // query, so each key press runs one query and not two.
                    // queryText keeps the whole scanned code: the request cuts the barcode part
                    // out of it, and prepareData cuts date, batch and serial from the whole code.
                    if (event == null) {
                        queryData();
                    } else {
                        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            queryData();
                        }
                    }
                }
                // Returning true consumes the action in every case, including when the picker was
                // opened instead.
                return true;
            }
        });
        // Choosing a search result hides the results and adds that goods as a scan, not as an
        // edit.
        moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                moreListView.setVisibility(View.GONE);
                swipeMenuListView.setVisibility(View.VISIBLE);
                ShowGoodsInfo info = moreArray.get(position);
                InDepotMain.this.checkIsHave(info, false);
            }
        });
        // Tapping a listed row reopens it with isEdit true, which leads checkIsHave to the edit or
        // serial dialog.
        swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShowGoodsInfo info = goodArray.get(position);
                InDepotMain.this.checkIsHave(info,true);
            }
        });
        swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The row's stored entries are deleted by goods number, and then the same
                        // position is removed from both lists to keep them aligned.
                        dataDao.deleteSerial(goodArray.get(position).getGoodsNo(),"serialGoods");
                        goodArray.remove(position);
                        goodStrArray.remove(position);
                        goodAdapter.notifyDataSetChanged();
                        showTotal();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Rebuilds both lists from the serial table. For goods already in listedGoods, the listed
     * object is reused and only its single count is copied from the table, so its edited price and
     * units stay. Used after the dialogs report an edit and after the table is cleared.
     */
    private void initData(){
        ArrayList<ShowGoodsInfo> goods=dataDao.readAllGoods();
        goodArray.clear();
        goodStrArray.clear();
        for(ShowGoodsInfo good:goods){
            ShowGoodsInfo listed=listedGoods.get(good.getGoodsNo());
            if (listed!=null){ listed.setEditCountSingle(good.getEditCountSingle()); good=listed; }
            goodArray.add(good);
            goodStrArray.add(good.getGoodsNo());
        }
        goodAdapter.notifyDataSetChanged();
        showTotal();
    }

    /**
     * Adds a scanned goods or opens its edit dialog, depending on whether it is listed, on its
     * iType and on the vendor's split count; userInfo is read without a check, so a vendor must
     * already be chosen. Example: a goods with iType 0 scanned twice is appended with count 1 and
     * then, found in goodStrArray, raised to 2.
     */
    public void checkIsHave(ShowGoodsInfo goodsInfo, boolean isEdit) {
        ShowGoodsInfo info;
        boolean isExist=goodStrArray.contains(goodsInfo.getGoodsNo());
        if (isExist){
            // The existing entry is the row counted up on screen; under split count 1 the new
            // scan itself, with its own code, date, batch and serial, is what gets stored.
            info=goodArray.get(goodStrArray.indexOf(goodsInfo.getGoodsNo()));
        }else {
            // A goods not yet listed starts with its edit price at the server unit price from
            // cWPrice and is remembered in listedGoods for initData.
            info=goodsInfo;
            info.setEditPrice(info.getOne_price());
            listedGoods.put(info.getGoodsNo(),info);
        }
        // Goods with iType 0, or any goods while the vendor's split count is 0, take the plain
        // path below and never open the serial dialog.
        if (info.getiType()!=0 && userInfo.getSplitCount()!=0){//首先判断是否需要调用规则表
            if (userInfo.getSplitCount()==1){//只从条码中解析数据
                if (isEdit){
                    // The serial dialog reports back through handler with IndepotSerial.TAG, which
                    // reloads the list from the table.
                    IndepotSerial serial=new IndepotSerial(context,R.style.selectUserDialog,info,handler);
                    serial.show();
                }else {
                    if (isExist){
                        // A false from addSerial is taken as the scan already being stored, so the
                        // count stays and the user gets a sound and a toast.
                        if (dataDao.addSerial(goodsInfo)) {
                            info.setEditCountSingle(info.getEditCountSingle() + 1);
                        } else {
                            baseApp.playMusic(context, 2);
                            Toast.makeText(context, "商品已存在", Toast.LENGTH_SHORT).show();
                        }
                        goodAdapter.notifyDataSetChanged();
                    }else {
                        // The first scan of a goods is stored with count 1 and appended to both
                        // lists at the same index.
                        info.setEditCountSingle(1);
                        dataDao.addSerial(info);
                        goodArray.add(info);
                        goodStrArray.add(info.getGoodsNo());
                        goodAdapter.notifyDataSetChanged();
                    }
                }
            }else if (userInfo.getSplitCount()==2){
                // Under split count 2, both scans and edits go through the serial dialog, and
                // nothing is stored here.
                IndepotSerial serial=new IndepotSerial(context,R.style.selectUserDialog,info,handler);
                serial.show();
            }
        }else {
            if (isEdit) {
                // Edits of plain goods go to IndepotGoodsInfo. handler appends a row on its TAG
                // message and reloads from the table on EDITTAG.
                IndepotGoodsInfo indepotGoodsInfo = new IndepotGoodsInfo(context, R.style.selectUserDialog,handler, info,isEdit,false);
                indepotGoodsInfo.show();
            } else {
                if (isExist){
                    // Each repeat scan of a plain goods adds one to the single count and stores
                    // the row again; the result of addSerial is not checked here.
                    info.setEditCountSingle(info.getEditCountSingle() + 1);
                    dataDao.addSerial(info);
                    goodAdapter.notifyDataSetChanged();
                }else {
                    info.setEditCountSingle(1);
                    dataDao.addSerial(info);
                    goodArray.add(info);
                    goodStrArray.add(info.getGoodsNo());
                    goodAdapter.notifyDataSetChanged();
                }
            }
        }
        // Whichever path ran, the intake list is brought back into view and the total is
        // recomputed.
        moreListView.setVisibility(View.GONE);
        swipeMenuListView.setVisibility(View.VISIBLE);
        showTotal();
    }

    //查询商品
    public void queryData() {
        // status 0 makes handler treat the reply as the start of a new query, not as a further
        // page.
        status=0;
        if (providerNo.equals("")) {
            Toast.makeText(context, "请先选择供货商", Toast.LENGTH_SHORT).show();
            selectVendor();
        } else {
            // goodStrArray is rebuilt from goodArray before the reply arrives, so checkIsHave's
            // lookups match the rows on screen.
            goodStrArray.clear();
            for (int i=0;i<goodArray.size();i++){
                goodStrArray.add(goodArray.get(i).getGoodsNo());
            }

            // While a request is in progress, another Enter sends nothing, because the progress
            // dialog is still showing.
            if (!progressDialog.isShowing()) {
                try {
                    AppNet appNet = new AppNet(handler);
                    progressDialog.setMessage("查询中...");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("strCustId", providerNo);
                    jsonObject.put("strClassId", "");
                    jsonObject.put("strBrandId", "");
                    jsonObject.put("iQueryType", 0);
                    jsonObject.put("iBillType", 2);// 1查销售单2查采购单
                    // With a rule, only the barcode part cut from the code is searched; otherwise
                    // the whole text is searched. Pages hold 15 rows, and iBillType 2 asks for
                    // purchase goods.
                    jsonObject.put("strCondition", splitRule != null ? splitRule.splitBar(queryText) : queryText);
                    jsonObject.put("iPerPageRow", 15); //一页显示多少条数据
                    jsonObject.put("iPageNum", iPageNum); // 第几页
                    jsonObject.put("strCompToken", BaseApp.UserSession);
                    jsonObject.put("strToken", "");
                    // The reply comes back to handler as message AppNet.strWhat.
                    appNet.requestNet(jsonObject, "GetGdsList");
                    // The field is cleared only after the request is sent. queryText already holds
                    // the scanned code, and the next scan starts from an empty field.
                    editText.setText("");
                    moreListView.setVisibility(View.INVISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //对json数组进行解析
    private void prepareData(JSONArray jsonArray) {
        try {
            // A single row is turned into one goods and added at once. Several rows instead fill
            // the search list for the user to choose from. handler never passes an empty array
            // here.
            if (jsonArray.length() == 1) {
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                ShowGoodsInfo info = new ShowGoodsInfo();
                info.setSalename(jsonObject.getString("cGName"));
                info.setGoodsXingHao(jsonObject.getString("cGNum"));
                info.setGoodsNo(jsonObject.getString("cGId"));
                // cWPrice becomes the unit price and cBPrice the big-unit price, and cContent is
                // the number of units per big unit that showTotal multiplies by.
                info.setOne_price(Float.parseFloat(jsonObject.getString("cWPrice")));
                info.setOne_danwei(jsonObject.getString("cBasicUnit"));
                info.setGoodsSize(jsonObject.getString("cModel"));
                info.setGoodsColor(jsonObject.getString("cColor"));
                info.setGoodsChima(jsonObject.getString("cSize"));
                info.setStyleNo(jsonObject.getString("cStyleId"));
                info.setTwo_price(Float.parseFloat(jsonObject.getString("cBPrice")));
                info.setTwo_count((float) jsonObject.getDouble("cContent"));
                info.setTwo_danwei(jsonObject.getString("cBigUnit"));
                // The first barcode is always the full entered code, even when a rule cuts a
                // shorter barcode out of it.
                info.setFirstBarcode(queryText);
                info.setiType(jsonObject.getInt("iType"));

                // splitRule is the rule chosen for this scan's length in the editor listener. It
                // is non-null here only when that length matched a rule; a code no rule fits is
                // added without date, batch and serial.
                if (userInfo.getSplitCount()==1 && info.getiType()!=0 && splitRule!=null){
                    info.setBarcode(splitRule.splitBar(queryText));//只从条码中取
                    // If the date part reads "error", the method returns before checkIsHave, so
                    // the goods is not added and the user is told to check the rule.
                    if (splitRule.splitDate(queryText).equals("error")){
                        Toast.makeText(context, "商品规则设置错误，请检查规则！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    info.setcMFGDate(splitRule.splitDate(queryText));//只从条码中取
                    info.setcBatch(splitRule.splitBatch(queryText));
                    info.setcSN(splitRule.splitSerialNo(queryText));
                    // The serial barcode keeps the full scanned code, next to the parts cut out
                    // above.
                    info.setcSNBar(queryText);
                }
                checkIsHave(info,false);
            } else {
                // Several matches: the results replace any earlier ones, the results list is
                // shown, and the intake list is hidden until a choice is made.
                moreArray.clear();
                moreListView.setVisibility(View.VISIBLE);
                swipeMenuListView.setVisibility(View.INVISIBLE);

                // count now equals the first page's size, which the footer test in
                // onScrollStateChanged and the end-of-data test in handler rely on.
                count=jsonArray.length();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ShowGoodsInfo info = new ShowGoodsInfo();
                    info.setSalename(jsonObject.getString("cGName"));
                    info.setGoodsXingHao(jsonObject.getString("cGNum"));
                    info.setGoodsNo(jsonObject.getString("cGId"));
                    info.setOne_price(Float.parseFloat(jsonObject.getString("cWPrice")));
                    info.setOne_danwei(jsonObject.getString("cBasicUnit"));
                    info.setGoodsSize(jsonObject.getString("cModel"));
                    info.setGoodsColor(jsonObject.getString("cColor"));
                    info.setGoodsChima(jsonObject.getString("cSize"));
                    info.setStyleNo(jsonObject.getString("cStyleId"));
                    info.setTwo_price(Float.parseFloat(jsonObject.getString("cBPrice")));
                    info.setTwo_count((float) jsonObject.getDouble("cContent"));
                    info.setTwo_danwei(jsonObject.getString("cBigUnit"));
                    // Only rows from this branch take their barcode from cBigBarcode.
                    info.setBarcode(jsonObject.getString("cBigBarcode"));
                    info.setFirstBarcode(queryText);
                    info.setiType(jsonObject.getInt("iType"));
                    moreArray.add(info);
                }
                moreListView.setSelection(0);
                moreAdapter.notifyDataSetChanged();
                moreView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one further page to moreArray. i only counts the iterations, while n walks the new
     * array from index 0.
     */
    private void loadMoreData(JSONArray jsonArray){
        count=moreAdapter.getCount();
        int n=0;
        for (int i=count;i<count+jsonArray.length();i++){
            try {
                // A row that fails to parse is skipped, and the rows after it are still added.
                JSONObject jsonObject = jsonArray.getJSONObject(n++);

                ShowGoodsInfo info = new ShowGoodsInfo();
                info.setSalename(jsonObject.getString("cGName"));
                info.setGoodsXingHao(jsonObject.getString("cGNum"));
                info.setGoodsNo(jsonObject.getString("cGId"));
                info.setGoodsSize(jsonObject.getString("cModel"));
                info.setOne_danwei(jsonObject.getString("cBasicUnit"));
                info.setOne_price(Float.parseFloat(jsonObject.getString("cWPrice")));
                info.setTwo_price(Float.parseFloat(jsonObject.getString("cBPrice")));
                info.setTwo_count((float) jsonObject.getDouble("cContent"));
                info.setTwo_danwei(jsonObject.getString("cBigUnit"));
                info.setGoodsXingHao(jsonObject.getString("cGNum"));
                info.setGoodsColor(jsonObject.getString("cColor"));
                info.setGoodsChima(jsonObject.getString("cSize"));
                info.setStyleNo(jsonObject.getString("cStyleId"));
                info.setBarcode(jsonObject.getString("cBigBarcode"));
                info.setFirstBarcode(queryText);
                info.setiType(jsonObject.getInt("iType"));

                moreArray.add(info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // count becomes the total loaded, which handler then compares with iRowCount. Example: 40
        // rows at 15 per page give counts 15, 30 and 40, and at 40 status becomes 2.
        count=moreArray.size();
        Log.e("count1","count:"+count);
        moreAdapter.notifyDataSetChanged();
    }
    //选择供货商
    public void selectVendor() {
        // Opens the vendor picker with type 2 and the current vendor. The callback sets userInfo,
        // the title label and providerNo, then asks the server for that vendor's split rules.
        SelectVendorDialog dialog = new SelectVendorDialog(context, R.style.selectUserDialog, 2, new ChangeText() {
            @Override
            public void changeTxt(Object object) {
                userInfo = (UserInfo) object;
                selectUser.setText(userInfo.getComName());
                providerNo = userInfo.getComNo();
                splitRuleQuery.getRule(userInfo.getComNo(), "GetSplitRuleDetailByRU", "strRUId", new JsonCallback() {
                    @Override
                    public void getReturnJson(final JSONObject jsonObject) {
                        try {
                            // The reply sets the vendor's split count and rebuilds the rule map. A
                            // JSONException before the loop keeps the earlier map and count, and
                            // one inside the loop keeps the rules read so far.
                            JSONArray jsonArray=jsonObject.getJSONArray("jsonDetail");
                            userInfo.setSplitCount(jsonObject.getInt("cSplitCount"));
                            SplitRuleModel model;
                            // A new map is made for each reply, so rules of an earlier vendor do
                            // not carry over.
                            splitRuleMap=new HashMap<>();
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject1=jsonArray.getJSONObject(i);
                                model=new SplitRuleModel();
                                model.setSplitLen(jsonObject1.getInt("cTLen"));//规则总长度
                                model.setSplitBarIndex(jsonObject1.getInt("cBcIndex"));//条码开始位置
                                model.setSplitBarLen(jsonObject1.getInt("cBcLen"));//条码长度
                                model.setSplitYIndex(jsonObject1.getInt("cYIndex"));//年开始位置
                                model.setSplitYLen(jsonObject1.getInt("cYLen"));//年长度
                                model.setYearType(jsonObject1.getInt("cYType"));//年类型
                                model.setSplitMIndex(jsonObject1.getInt("cMIndex"));//月开始位置
                                model.setSplitMLen(jsonObject1.getInt("cMLen"));//月长度
                                model.setMonthType(jsonObject1.getInt("cMType"));//月类型
                                model.setSplitDIndex(jsonObject1.getInt("cDIndex"));//日开始位置
                                model.setSplitDLen(jsonObject1.getInt("cDLen"));//日长度
                                model.setSplitBatchIndex(jsonObject1.getInt("cBIndex"));//批号开始位置
                                model.setSplitBatchLen(jsonObject1.getInt("cBLen"));//批号长度
                                model.setSplitSIndex(jsonObject1.getInt("cSIndex"));//序列号开始位置
                                model.setSplitSLen(jsonObject1.getInt("cSLen"));//序列号长度
                                splitRuleMap.put(model.getSplitLen(),model);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, providerNo);
        dialog.show();
    }

    public void showTotal(){
        inputMoney=0;
        for (ShowGoodsInfo info:goodArray){
            // Value per row is (big count × content + single count) × edit price. Example: content
            // 12, 2 big, 3 single, price 1.5 gives (24 + 3) × 1.5 = 40.5, formatted by
            // BaseApp.FloatToInt.
            inputMoney+=(info.getEditCount()*info.getTwo_count()+info.getEditCountSingle())*info.getEditPrice();
        }
        money.setText(BaseApp.FloatToInt(inputMoney));
    }

    //提交订单
    private void submit() {
        // Nothing is sent while the list is empty or no vendor is chosen; the latter also reopens
        // the picker.
        if (goodArray.size() <= 0) {
            Toast.makeText(context, "没有需要入库的商品", Toast.LENGTH_SHORT).show();
        } else if (providerNo.equals("")) {
            Toast.makeText(context, "请先选择供货商", Toast.LENGTH_SHORT).show();
            selectVendor();
        } else {
            try {
                progressMsg = "正在保存订单...";
                progressHandler.sendEmptyMessage(1);
                // The detail rows are read from the local serial table, not from goodArray, so
                // each stored row is sent as its own detail entry.
                ArrayList<ShowGoodsInfo> uploadList=dataDao.uploadGoods("serialGoods");

                JSONObject jsonUpload = new JSONObject();
                JSONObject jsonHead = new JSONObject();
                JSONArray jsonDetail = new JSONArray();
                // Dates are sent as "/Date(milliseconds+0800)/", using the device clock plus
                // BaseApp.timeLong.
                jsonHead.put("cOrderDt", "/Date(" + (System.currentTimeMillis() + BaseApp.timeLong) + "+0800)/");
                jsonHead.put("cRUId", providerNo);
                jsonHead.put("cDepId", BaseApp.DEPNO);
                // The depot comes from the "defaultDep" setting, or "CK-1" when that setting is
                // missing.
                jsonHead.put("cDepotId", sp.getString("defaultDep", "CK-1"));
                jsonHead.put("cMkUserId", BaseApp.LOGINNO);
                // The first listSettings switch, on by default, sets order status 2 rather than 1,
                // and after success it also decides whether the order is printed.
                jsonHead.put("cOrderStatus", sp.getBoolean(BaseSale.listSettings[0], true) ? 2 : 1);
                jsonHead.put("cVerifyId", BaseApp.LOGINNO);
                jsonHead.put("cVerifyDt", "/Date(" + (System.currentTimeMillis() + BaseApp.timeLong) + "+0800)/");
                jsonHead.put("cInspectionId", BaseApp.LOGINNO);
                jsonHead.put("cBillType", 1);
                jsonHead.put("cPayType", 0);
                jsonHead.put("cPay", 0);
                jsonHead.put("cReduce", 0);

                for (ShowGoodsInfo goodsInfo : uploadList) {
                    JSONObject jsonGoods = new JSONObject();
                    jsonGoods.put("cGId", goodsInfo.getGoodsNo());
                    jsonGoods.put("cBatch", goodsInfo.getcBatch());
                    if (goodsInfo.getiType()!=0){
                        // Goods with iType 0 are sent without a manufacture date; for the others
                        // the stored date is converted to yyyy-MM-dd by BaseApp.getTime.
                        jsonGoods.put("cMFGDate", BaseApp.getTime(1, goodsInfo.getcMFGDate(), "yyyy-MM-dd"));
                        jsonGoods.put("cEXPDate", "");
                    }
                    jsonGoods.put("cReqNum", goodsInfo.getEditCountSingle());
                    jsonGoods.put("cPrice", goodsInfo.getEditPrice());
                    jsonGoods.put("c1stBarcode", goodsInfo.getFirstBarcode());
                    // The second barcode is sent only when iType is below 3.
                    if (goodsInfo.getiType()<3){
                        jsonGoods.put("c2ndBarcode", goodsInfo.getSecondBarcode());
                    }
                    JSONArray serialArray=new JSONArray();
                    HashMap<String,ArrayList<SerialNoModel>> serialNoMap=goodsInfo.getBatchMap();
                    if (serialNoMap !=null){
                        // Serials are taken only from the batch map entry that matches the row's
                        // own batch.
                        ArrayList<SerialNoModel> serialNoArray=serialNoMap.get(goodsInfo.getcBatch());
                        if (serialNoArray !=null){
                            for (SerialNoModel serialNo:serialNoArray){
                                JSONObject serialJson=new JSONObject();
                                serialJson.put("cSN",serialNo.getSerialNo());
                                serialJson.put("cReqNum",serialNo.getReqNum());
                                serialJson.put("cBarcode",serialNo.getcBarcode());
                                serialArray.put(serialJson);
                            }
                            // When serials are present, cReqNum is replaced by their number.
                            // Example: three serials give cReqNum 3, whatever the single count
                            // was.
                            jsonGoods.put("cReqNum",serialNoArray.size());
                        }
                    }

                    jsonGoods.put("jsonSerial",serialArray);
                    jsonDetail.put(jsonGoods);
                }

                jsonUpload.put("jsonHead", jsonHead);
                jsonUpload.put("jsonDetail", jsonDetail);
                jsonUpload.put("strCompToken", BaseApp.UserSession);
                jsonUpload.put("strToken", "");
                // On success the order is printed if the switch is on, the list, total and vendor
                // are reset, the picker reopens, and the table is emptied and reloaded.
                AppNet appNet = new AppNet(new NetHandler(context, "新增入库单", new NetInterface() {
                    @Override
                    public void setParam(JSONObject jsonObject) {
                        try {
                            Log.i("新增入库单", "入库单号: " + jsonObject.getString("strId"));
                            if (sp.getBoolean(BaseSale.listSettings[0], true)) {
                                ServerPrint serverPrint = new ServerPrint(context);
                                serverPrint.toServerPrint(jsonObject.getString("strId"), sp.getString("defaultDep", "CK-1"), "2003");
                            }
                            Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
                            goodArray.clear();
                            goodStrArray.clear();
                            goodAdapter.notifyDataSetChanged();
                            providerNo = "";
                            selectUser.setText("请选择");
                            inputMoney=0;
                            money.setText("0");
                            selectVendor();
                            dataDao.clearSerial("serialGoods");
                            initData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void removeProgress() {
                        // Message 2, like any value other than 1, closes the progress dialog.
                        progressHandler.sendEmptyMessage(2);
                    }
                }));
                appNet.requestNet(jsonUpload, "AddInDepot");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles server replies (AppNet.strWhat), the first-open message 222, and the results of the
     * goods and serial dialogs, all on the thread that created the dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AppNet.strWhat) {
                // The progress dialog is closed before any reply is read, whatever the outcome.
                progressHandler.sendEmptyMessage(2);
                try {
                    String str = (String) msg.obj;
                    Log.e("分页加载商品的数据","str:"+str);
                    // A reply containing the network-status text is shown as it is; "0000" shows a
                    // retry toast and "0001" sends the user to log in again.
                    if (str.contains("网络状态")) {
                        BaseApp.showToast(context,str);
                    } else if (str.equals("0000")) {
                        Toast.makeText(context, "网络连接失败，重试", Toast.LENGTH_SHORT).show();
                    } else if (str.equals("0001")) {
                        Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
                        baseApp.outTimeLogin(context);
                    } else {
                        if (baseApp.readJsonResult(str)) {
                            JSONObject returnJson = baseApp.getJson();
                            // jsonGds is read before the status branch, so a reply without it ends
                            // in the JSONException catch.
                            JSONArray jsonArray = returnJson.getJSONArray("jsonGds");
                            if (status==0){   //从网络直接取得的
                                Log.e("准备数据","准备数据");
                                // Only the first reply of a query sets the page count and row
                                // total.
                                iPageCount = returnJson.getInt("iPageCount");
                                iRowCount = returnJson.getInt("iRowCount");
                                Log.i(BaseApp.INFOTAG + "数据的总行数", iRowCount + "  总页数" + iPageCount);
                                // A single match resets paging and goes straight to prepareData,
                                // which adds the goods without showing the results list.
                                if (jsonArray.length() == 1) {
                                    baseApp.playMusic(context, 3);
                                    iPageCount = 1;
                                    iRowCount = 0;
                                    iPageNum = 1;
                                    moreArray.clear();
                                    moreAdapter.notifyDataSetChanged();
                                    moreListView.setVisibility(View.GONE);
                                    prepareData(jsonArray);
                                } else if (jsonArray.length() == 0) {
                                    baseApp.playMusic(context, 2);
                                    Toast.makeText(context, "没有找到该商品", Toast.LENGTH_SHORT).show();
                                    editText.setText("");
                                    moreListView.setVisibility(View.INVISIBLE);
                                    swipeMenuListView.setVisibility(View.VISIBLE);
                                } else {
                                    baseApp.playMusic(context, 3);
                                    moreView.setVisibility(View.VISIBLE);
                                    prepareData(jsonArray);
                                    // Moving to status 1 makes the next reply, which comes from a
                                    // scroll request, be appended rather than start a new query.
                                    status=1;
                                }
                            }else if(status==1){//从网络加载更多数据
                                Log.e("加载数据","加载数据");
                                // Once count reaches the server's total, status 2 stops further
                                // page requests.
                                loadMoreData(jsonArray);
                                moreView.setVisibility(View.GONE);
                                if(count>=iRowCount) {
                                    Toast.makeText(context, "亲，没有更多数据了啊！", Toast.LENGTH_SHORT).show();
                                    moreView.setVisibility(View.GONE);
                                    status=2;
                                }
                            }else if(status==2){//没有更多数据
                                Log.e("没有数据","没有数据");
                                Thread.sleep(1000);
                                Toast.makeText(context, "亲，没有更多数据了啊！", Toast.LENGTH_SHORT).show();
                                moreView.setVisibility(View.GONE);
                            }
                        }else{
                            // A reply the server marks as failed carries strMsg; a login-timeout
                            // message sends the user to log in again, and any other is shown.
                            JSONObject returnJson=baseApp.getJson();
                            String strMsg=returnJson.getString("strMsg");
                            baseApp.playMusic(context,4);
                            if(strMsg.equals("登录超时")){
                                baseApp.outTimeLogin(context);
                            }else{
                                BaseApp.showToast(context,"加载失败(S):"+returnJson.getString("strMsg"));
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    // A NullPointerException while reading a reply also sends the user to log in
                    // again.
                    e.printStackTrace();
                    baseApp.outTimeLogin(context);
                }
            } else if (msg.what == 222) {
                selectVendor();
            }else if (msg.what==IndepotGoodsInfo.TAG){
                // A goods confirmed in IndepotGoodsInfo arrives as msg.obj and is appended to both
                // lists.
                ShowGoodsInfo info=(ShowGoodsInfo) msg.obj;
                goodArray.add(info);
                goodStrArray.add(info.getGoodsNo());
                goodAdapter.notifyDataSetChanged();
                swipeMenuListView.setVisibility(View.VISIBLE);
                showTotal();
            }
            else if (msg.what==IndepotGoodsInfo.EDITTAG){
                // An edit in IndepotGoodsInfo reloads both lists from the serial table.
                initData();
            }else if (msg.what==IndepotSerial.TAG){
                initData();
            }
        }
    };
    //进度条
    Handler progressHandler = new Handler() {
        // Message 1 shows the progress dialog with progressMsg, and any other value dismisses it.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_left_ll:
                // Either title-bar area first hides an open results list.
                if (moreListView.getVisibility()==View.VISIBLE){
                    moreListView.setVisibility(View.GONE);
                }
                // With a vendor set, switching asks for confirmation; confirming reopens the
                // picker and empties the table and the list.
                if (providerNo!="") {
                    new AlertDialog.Builder(context).setTitle("提示")
                            .setMessage("切换供货商会导致当前已录入商品丢失，是否继续:")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            selectVendor();
                                            dataDao.clearSerial("serialGoods");
                                            initData();
                                        }
                                    }).setNegativeButton("取消", null).show();
                }
                break;
            case R.id.main_right_ll:
                if (moreListView.getVisibility()==View.VISIBLE){
                    moreListView.setVisibility(View.GONE);
                }
                // submit checks for an empty list and a missing vendor itself.
                submit();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press moves focus to the query field, so scanner input goes there.
        editText.requestFocus();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back while results are shown drops them and resets paging. It then dismisses a
            // running progress dialog, or shows the hidden intake list again, or else asks whether
            // to leave.
            if (moreListView.getVisibility()==View.VISIBLE){
                iPageCount=1;
                iRowCount=0;
                iPageNum=1;
                moreArray.clear();
                moreAdapter.notifyDataSetChanged();
                moreListView.setVisibility(View.GONE);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                } else {
                    if (swipeMenuListView.getVisibility() ==View.INVISIBLE) {
                        swipeMenuListView.setVisibility(View.VISIBLE);
                    } else {
                        new AlertDialog.Builder(context).setTitle("提示").setMessage("确定退出编辑")
                                .setPositiveButton("取消", null)
                                .setNegativeButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog, int which) {
                                                dismiss();
                                            }
                                        }).show();
                    }
                }
            }else{
                new AlertDialog.Builder(context).setTitle("提示").setMessage("确定退出")
                        .setNegativeButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // Leaving through this confirmation empties the serial
                                        // table before the dialog closes.
                                        dataDao.clearSerial("serialGoods");
                                        initData();
                                        dialog.dismiss();
                                        dismiss();
                                    }
                                }).setPositiveButton("取消", null).show();
            }
        }
        // Every key is reported as handled, so the dialog closes only through the confirmations
        // above.
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The loading footer is shown on every scroll state change; the branches below hide it
        // again when nothing more will load.
        moreView.setVisibility(View.VISIBLE);
        // The footer row sits at position count, so it has come into view when lastItem equals
        // count, and the request is sent only once the list has come to rest.
        if (lastItem == count&&scrollState==SCROLL_STATE_IDLE) {
            Log.i("goodslistmain","拉到最底部");
            if (status!=2){
                // The next page uses the same condition as the query, and handler appends its
                // reply because status is 1.
                iPageNum++;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("strCustId", providerNo);
                    jsonObject.put("strClassId", "");
                    jsonObject.put("strBrandId", "");
                    jsonObject.put("iQueryType", 0);
                    jsonObject.put("iBillType", 2);// 1查销售单2查采购单
                    jsonObject.put("strCondition", splitRule != null ? splitRule.splitBar(queryText) : queryText);
                    jsonObject.put("iPerPageRow", 15); //一页显示多少条数据
                    jsonObject.put("iPageNum", iPageNum); // 第几页
                    jsonObject.put("strCompToken", BaseApp.UserSession);
                    jsonObject.put("strToken", "");
                    AppNet appNet = new AppNet(handler);
                    appNet.requestNet(jsonObject, "GetGdsList");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                try {
                    Thread.sleep(1000);
                    moreView.setVisibility(View.GONE);
                    Toast.makeText(context, "亲，没有更多数据了啊！", Toast.LENGTH_SHORT).show();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position of the last visible row. Example: first visible 5 with 11 rows showing gives
        // 15, which is the footer's position when 15 results are loaded.
        lastItem=firstVisibleItem+visibleItemCount-1;
    }
}
