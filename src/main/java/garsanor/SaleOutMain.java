/*
 * Builds an outbound stock bill for one chosen customer inside a dialog. A query typed or scanned
 * into the edit box goes to the GetGdsListSingle service, and `handler` receives the reply. A
 * single match is stored at once. Several matches fill a paged pick list, and scrolling to its end
 * asks for the next page. Each stored item is split by the goods' barcode rules, saved in the
 * "garsanor_serial" table and read back into the bill list. submitData posts the saved rows as an
 * AddOutDepot bill, then clears the table and asks for a new customer.
 */
package garsanor;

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

import zhwl.com.haosenapp.R;

/**
 * The dialog is its own click listener for the two header buttons and its own scroll listener for
 * the search-result list. That list and the bill list share one screen, and the code swaps their
 * visibility as queries run.
 */
public class SaleOutMain extends Dialog implements View.OnClickListener, AbsListView.OnScrollListener {
    private Context context;
    private LinearLayout mainLeftLl;
    private TextView mainLeftTv, mainTitle;
    private LinearLayout mainRightLl;
    private TextView mainRightTv;
    /**
     * Backs moreAdapter. It is cleared and refilled when a first page has several rows, appended
     * to by later pages, and emptied on back or when a query has one match.
     */
    private ArrayList<ShowGoodsInfo> moreArray;
    private ClearEditText editQuery;
    private ListView moreListView;
    private SwipeMenuListView goodListView;
    private SearchListAdapter moreAdapter;
    private SerinoAdapter goodAdapter;
    /**
     * Holds a copy of the rows stored in the "garsanor_serial" table. It is refilled from
     * readSaleSerial after each successful add, and only a swipe-delete removes a row from it
     * directly.
     */
    private ArrayList<ShowGoodsInfo> goodArray;
    /**
     * Captured when the editor action fires, before queryData clears the box. Paging requests
     * reuse it, checkIsHave picks a split rule by its length, and each built item stores it as its
     * second barcode.
     */
    private String queryText;                //查询关键字
    /**
     * An empty string means no customer is chosen, and queryData and submitData both refuse to
     * proceed while it is empty. Only the vendor picker's callback sets it, and a successful
     * submit resets it.
     */
    private String providerNo = "";        //客户ID
    /**
     * iPageNum is sent with every search request and goes up by one on each scroll-to-end fetch.
     * The three paging fields go back to 1, 1 and 0 on a new query, on a single match and on back.
     */
    private int iPageNum = 1;//页码
    private int iPageCount = 1;//总页数
    private int iRowCount = 0;//总行数
    private DataDao dataDao;
    private ProgressDialog progressDialog;
    private String progressMsg = "";
    private BaseApp baseApp;
    private SharedPreferences sp;
    /**
     * Row count of the search list. onScrollStateChanged compares it with lastItem, and the
     * handler compares it with iRowCount to decide that every page has arrived.
     */
    private int count;
    /**
     * Footer row of the search list, shown while more rows may load and hidden once a page is in.
     */
    private View moreView;     //列表底部的加载更多
    private LinearLayout bottomTv;//底部栏
    private TextView tuiMoney;
    /**
     * Runs on the thread that built the dialog. It takes search replies from AppNet under
     * AppNet.strWhat, and message 222, which the constructor queues to open the customer picker.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The spinner is closed first, so every reply path, including failures, leaves the
            // progress dialog dismissed.
            if (msg.what == AppNet.strWhat) {
                progressHandler.sendEmptyMessage(2);
                try {
                    String str = (String) msg.obj;
                    Log.e("分页加载商品的数据", "str:" + str);
                    // A reply carrying the network-state text is shown as it stands, without any
                    // parsing.
                    if (str.contains("网络状态")) {
                        BaseApp.showToast(context, str);
                    } else {
                        // "0000" and "0001" are matched as whole reply strings before any JSON
                        // parsing. The first asks the user to retry, and the second forces a new
                        // login.
                        if (str.equals("0000")) {
                            Toast.makeText(context, "网络连接失败，重试", Toast.LENGTH_SHORT).show();
                        } else if (str.equals("0001")) {
                            /*登录超时*/
                            Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
                            baseApp.outTimeLogin(context);
                        } else {
                            // The success flag and the parsed object both come from baseApp. On
                            // failure the object's strMsg decides between a re-login and an error
                            // toast.
                            boolean result = baseApp.readJsonResult(str);
                            JSONObject json = baseApp.getJson();
                            if (result) {
                                JSONArray jsonGds = json.getJSONArray("jsonGds");
                                // status tracks paging for the current query. 0 means the first
                                // page is awaited, 1 means further pages may follow, and 2 means
                                // every row counted by iRowCount has been listed.
                                if (status == 0) {
                                    Log.e("准备数据", "准备数据");
                                    iPageCount = json.getInt("iPageCount");
                                    iRowCount = json.getInt("iRowCount");
                                    Log.i(BaseApp.INFOTAG + "数据的总行数", iRowCount + "  总页数" + iPageCount);
                                    // Exactly one match skips the pick list: paging is reset and
                                    // prepareData stores the item straight away. No match clears
                                    // the box and keeps the bill list in view.
                                    if (jsonGds.length() == 1) {
                                        baseApp.playMusic(context, 3);
                                        iPageCount = 1;
                                        iRowCount = 0;
                                        iPageNum = 1;
                                        moreArray.clear();
                                        moreAdapter.notifyDataSetChanged();
                                        moreListView.setVisibility(View.GONE);
                                        goodListView.setVisibility(View.VISIBLE);
                                        prepareData(jsonGds);
                                    } else if (jsonGds.length() == 0) {
                                        baseApp.playMusic(context, 2);
                                        Toast.makeText(context, "没有找到该商品", Toast.LENGTH_SHORT).show();
                                        editQuery.setText("");
                                        moreListView.setVisibility(View.INVISIBLE);
                                        goodListView.setVisibility(View.VISIBLE);
                                    } else {
                                        // Several matches open the pick list with its footer.
                                        // status moves to 1, so the next reply is taken as an
                                        // extra page.
                                        baseApp.playMusic(context, 3);
                                        moreView.setVisibility(View.VISIBLE);
                                        prepareData(jsonGds);
                                        status = 1;
                                    }
                                } else if (status == 1) {
                                    // Each later page is appended, and the loop ends once count
                                    // reaches iRowCount. At 15 rows per page with iRowCount 32,
                                    // count goes 15, then 30, then 32, and the third page sets
                                    // status to 2.
                                    Log.e("加载数据", "加载数据");
                                    loadMoreData(jsonGds);
                                    moreView.setVisibility(View.GONE);
                                    if (count >= iRowCount) {
                                        Toast.makeText(context, "亲，没有更多数据了啊！", Toast.LENGTH_SHORT).show();
                                        moreView.setVisibility(View.GONE);
                                        status = 2;
                                    }
                                } else if (status == 2) {
                                    // A reply that arrives after the list is complete only repeats
                                    // the "no more data" notice.
                                    Log.e("没有数据", "没有数据");
                                    Thread.sleep(1000);//等待一秒后执行
                                    Toast.makeText(context, "亲，没有更多数据了啊！", Toast.LENGTH_SHORT).show();
                                    moreView.setVisibility(View.GONE);
                                }
                            } else {
                                // On a failed result, the server's strMsg "登录超时" sends the user to
                                // log in again. Any other message is shown behind the "加载失败(S):"
                                // prefix.
                                String strMsg = json.getString("strMsg");
                                baseApp.playMusic(context, 4);
                                if (strMsg.equals("登录超时")) {
                                    baseApp.outTimeLogin(context);
                                } else {
                                    BaseApp.showToast(context, "加载失败(S):" + json.getString("strMsg"));
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    // A NullPointerException anywhere in the parsing, for example from a missing
                    // json object, is treated as a lost session and forces a new login.
                    e.printStackTrace();
                    baseApp.outTimeLogin(context);
                }

            }else if (msg.what == 222) {
                // Opening the picker through a queued message lets the constructor finish before
                // the picker dialog is shown.
                selectUser();
            }
        }
    };
    /**
     * Starts at 0; queryData resets it to 0 for every new query.
     */
    private int status = 0;//状态
    /**
     * Index of the last visible row in the search list, footer included. onScroll keeps it up to
     * date.
     */
    private int lastItem;
    /**
     * progressMsg must be set before message 1 is sent, because what == 1 shows the spinner with
     * that text. Any other what, as with the 2 used throughout, dismisses it.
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
     * The progress dialog is created before initView and before the queued picker message, because
     * both the query and submit paths expect it to exist.
     */
    public SaleOutMain(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.list_layout);
        this.context = context;
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        baseApp = new BaseApp();
        // The stored serial table is cleared on every open, so rows left by an earlier bill never
        // appear in, or get submitted with, this one.
        dataDao = new DataDao(context);
        //清除上次保存的出库序列号
        dataDao.clearSerial("garsanor_serial");
        // The "settings" preferences supply the default depot ("defaultDep", falling back to
        // "CK-1") and the print switch at BaseSale.listSettings[3].
        sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        initView();
        handler.sendEmptyMessage(222);
    }

    /**
     * Binds the header, edit box, both lists and the footer. It wires the listeners for search,
     * pick, swipe-delete and the header buttons.
     */
    private void initView() {
        //左上角选择客户     右上角确认
        mainLeftLl = (LinearLayout) findViewById(R.id.main_left_ll);
        mainLeftTv = (TextView) findViewById(R.id.main_left_tv);
        mainTitle = (TextView) findViewById(R.id.main_title);
        mainRightLl = (LinearLayout) findViewById(R.id.main_right_ll);
        mainRightTv = (TextView) findViewById(R.id.main_right_tv);
        //输入框
        editQuery = (ClearEditText) findViewById(R.id.edit_query);
        //查询到的商品列表
        moreListView = (ListView) findViewById(R.id.moregoods);
        //已录入的出库商品列表
        goodListView = (SwipeMenuListView) findViewById(R.id.listview);
        //底部右下 灰色部分 包括金额
        bottomTv = (LinearLayout) findViewById(R.id.bottom_tv);
        tuiMoney = (TextView) findViewById(R.id.tui_money);
        // The bill list is shown first, and the search list stays hidden until a query returns
        // several rows.
        moreListView.setVisibility(View.GONE);
        mainLeftTv.setText("请选择");
        mainTitle.setText("出库单");
        mainRightTv.setText("确认");
        mainLeftLl.setOnClickListener(this);
        mainRightLl.setOnClickListener(this);
        moreView = View.inflate(context, R.layout.load, null);
        // The footer is added before setAdapter, because ListView on older platform versions
        // rejects footers added after an adapter is set. It is not selectable, so a tap on it
        // picks no goods.
        moreListView.addFooterView(moreView, null, false);
        // Scroll events feed lastItem (onScroll) and the scroll-to-end fetch
        // (onScrollStateChanged).
        moreListView.setOnScrollListener(this);
        moreArray = new ArrayList<>();
        goodArray = new ArrayList<>();
        moreAdapter = new SearchListAdapter(context, moreArray);
        // Both adapters hold the same list objects that the code later clears and fills, so
        // notifyDataSetChanged alone refreshes the screen.
        goodAdapter = new SerinoAdapter(context,goodArray, true);
        moreListView.setAdapter(moreAdapter);
        goodListView.setAdapter(goodAdapter);
        // Gives each bill row one swipe action, a 150-pixel red button with a delete icon. That
        // button arrives as menu index 0 in the click listener below.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(context);
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                // set item width
                openItem.setWidth(150);
                // set a icon
                openItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(openItem);
            }

        };
        goodListView.setMenuCreator(creator);
        // A soft-keyboard action arrives with a null event. A hardware or scanner Enter fires only
        // on ACTION_UP, so the matching key-down does not send a second query.
        editQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Paging is reset before the text is captured, so a new search always starts again
                // at page 1.
                iPageCount = 1;
                iPageNum = 1;
                iRowCount = 0;
                queryText = editQuery.getText().toString();
                if (event == null) {
                    queryData();
                } else {
                    if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        queryData();
                    }
                }
                // Returning true consumes every editor action, including the Enter key-down, so
                // the box never gets the key's default handling.
                return true;
            }

        });
        // Picking a result closes the search list and stores that goods row through the same path
        // used for a single match.
        moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                moreListView.setVisibility(View.GONE);
                goodListView.setVisibility(View.VISIBLE);
                // position indexes moreArray directly; the footer view is not selectable.
                ShowGoodsInfo good = moreArray.get(position);
                // queryText still holds the text of the search that produced this list, so the
                // split rule is chosen by that text's length.
                checkIsHave(good, false);
            }
        });
        // Deleting removes the row from the table by its strTime before removing it from the list,
        // so the next reread from the table does not bring it back.
        goodListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                    /*删除编号为position的商品*/
                        // Every row, whatever its type, is one stored scan under its own strTime,
                        // so the swiped row alone leaves the table.
                        dataDao.deleteSerial(goodArray.get(position).getStrTime(), "garsanor_serial");
                        goodArray.remove(position);
                        goodAdapter.notifyDataSetChanged();
                        break;
                }
                return false;
            }
        });
    }

    /*加载本地保存的商品*/
    private void initData() {
        // The empty argument reads every stored row. Called right after clearSerial, this leaves
        // the bill list empty.
        ArrayList<ShowGoodsInfo> dataArray = dataDao.readSaleSerial("");
        goodArray.clear();
        for (ShowGoodsInfo goods : dataArray) {
            goodArray.add(goods);
        }
        goodAdapter.notifyDataSetChanged();
    }

    /**
     * 方法名：queryData
     * 功能：查询
     */
    public void queryData() {
        // A query without a customer plays a sound, shows a prompt and opens the picker instead of
        // sending a request.
        if (providerNo.equals("")) {
            baseApp.playMusic(context, 2);
            Toast.makeText(context, "请先选择客户", Toast.LENGTH_SHORT).show();
            selectUser();
        } else {
            status = 0;
            // A showing spinner means a request is still running, so a new search is dropped until
            // that reply arrives.
            if (!progressDialog.isShowing()) {
                try {
                    AppNet appNet = new AppNet(handler);
                    progressMsg = "正在查询";
                    progressHandler.sendEmptyMessage(1);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("strCustId", providerNo);
                    jsonObject.put("strClassId", "");
                    jsonObject.put("strBrandId", "");
                    jsonObject.put("iQueryType", 6);
                    jsonObject.put("iBillType", 2);
                    jsonObject.put("strCondition", queryText);
                    // Pages hold 15 rows. onScrollStateChanged sends the same fields with the next
                    // iPageNum, so the two request builders must stay in step.
                    jsonObject.put("iPerPageRow", 15);
                    jsonObject.put("iPageNum", iPageNum);
                    jsonObject.put("strCompToken", BaseApp.UserSession);
                    jsonObject.put("strToken", "");
                    appNet.requestNet(jsonObject, "GetGdsListSingle");
                    // The box is cleared at once, ready for the next scan. The search list goes
                    // INVISIBLE until the reply decides which list to show.
                    editQuery.setText("");
                    moreListView.setVisibility(View.INVISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The left header button changes the customer, and the right one submits the bill.
        switch (v.getId()) {
            //切换客户
            case R.id.main_left_ll:
                // Changing customer asks for confirmation only when one is already set. With none
                // set, the tap just closes the search list.
                if (moreListView.getVisibility() == View.VISIBLE) {
                    moreListView.setVisibility(View.GONE);
                }
                if (!"".equals(providerNo)) {
                    new AlertDialog.Builder(context).setTitle("提示").setMessage("切换供货商会导致当前已录入商品丢失，是否继续:").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The picker opens before the table is cleared. providerNo keeps its
                            // old value until the picker's callback replaces it.
                            selectUser();
                            //清除已保存的数据
                            dataDao.clearSerial("garsanor_serial");
                            initData();
                        }
                    }).setNegativeButton("取消", null).show();
                }
                break;
            //确认
            case R.id.main_right_ll:
                submitData();
                break;
        }
    }

    /**
     * Returning true for every key keeps the dialog from closing on back by itself, so leaving is
     * possible only through a confirmation box.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Focus goes back to the edit box on any key, so the next scan lands there.
        editQuery.requestFocus();//输入框获取焦点
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on the search list resets paging and empties the results. If a request is still
            // showing its spinner, this press only closes the spinner.
            if (moreListView.getVisibility() == View.VISIBLE) {
                iPageCount = 1;
                iRowCount = 0;
                iPageNum = 1;
                moreArray.clear();
                moreAdapter.notifyDataSetChanged();
                moreListView.setVisibility(View.GONE);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                } else {
                    // prepareData and queryData set the bill list to INVISIBLE, so back restores
                    // it. Only when it is already visible does back ask to close the dialog.
                    if (goodListView.getVisibility() == View.INVISIBLE) {
                        goodListView.setVisibility(View.VISIBLE);
                    } else {
                        // The labels are swapped on the buttons: "取消" is the positive button and
                        // does nothing, while "确定" on the negative button dismisses the dialog.
                        new AlertDialog.Builder(context)
                                .setTitle("提示")
                                .setMessage("确定退出编辑")
                                .setPositiveButton("取消", null)
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dismiss();
                                    }
                                }).show();
                    }
                }
            } else {
                // Outside the search list, back always asks before dismissing.
                new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage("确定退出")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                            }
                        })
                        .setPositiveButton("取消", null).show();
            }
        }
        return true;
    }

    /**
     * Shows the vendor picker. Only a picked entry changes providerNo and the header label, so
     * closing the picker without a choice keeps the previous customer.
     */
    public void selectUser() {
        SelectVendorDialog dialog = new SelectVendorDialog(context, R.style.selectUserDialog, 1, new ChangeText() {
            @Override
            public void changeTxt(Object o) {
                UserInfo userInfo = (UserInfo) o;
                mainLeftTv.setText(userInfo.getComName());
                // Only the company number is kept for requests; the name appears only in the
                // header.
                providerNo = userInfo.getComNo();
            }
        }, "");
        dialog.show();
    }

    /*    添加商品到商品列表
     *添加序列号到序列号列表*/
    public void checkIsHave(final ShowGoodsInfo goods, boolean check) {
        // Fetches the split rules for this goods number, then fills its date, batch and serial
        // from queryText. It adds the item to the table, and the bill list is refreshed only when
        // the add succeeds.
        SplitRuleQuery query = new SplitRuleQuery(context);
        query.getRule(goods.getGoodsNo(), "GetSplitRuleDetailByGoods", "strGId", new JsonCallback() {
            @Override
            public void getReturnJson(JSONObject jsonObject) {
                try {
                    // Rules are keyed by their total length cTLen. If two rules share a length,
                    // the later one in jsonDetail replaces the earlier.
                    HashMap<Integer, SplitRuleModel> splitRuleMap = new HashMap<>();
                    JSONArray jsonDetail = jsonObject.getJSONArray("jsonDetail");
                    for (int i = 0; i < jsonDetail.length(); i++) {
                        JSONObject jsonArrayJSONObject = jsonDetail.getJSONObject(i);
                        SplitRuleModel goodRuleModel = new SplitRuleModel();
                        goodRuleModel.setSplitLen(jsonArrayJSONObject.getInt("cTLen"));
                        goodRuleModel.setSplitBarIndex(jsonArrayJSONObject.getInt("cBcIndex"));
                        goodRuleModel.setSplitBarLen(jsonArrayJSONObject.getInt("cBcLen"));
                        goodRuleModel.setSplitYIndex(jsonArrayJSONObject.getInt("cYIndex"));
                        goodRuleModel.setSplitYLen(jsonArrayJSONObject.getInt("cYLen"));
                        goodRuleModel.setYearType(jsonArrayJSONObject.getInt("cYType"));
                        goodRuleModel.setSplitMIndex(jsonArrayJSONObject.getInt("cMIndex"));
                        goodRuleModel.setSplitMLen(jsonArrayJSONObject.getInt("cMLen"));
                        goodRuleModel.setMonthType(jsonArrayJSONObject.getInt("cMType"));
                        goodRuleModel.setSplitDIndex(jsonArrayJSONObject.getInt("cDIndex"));
                        goodRuleModel.setSplitDLen(jsonArrayJSONObject.getInt("cDLen"));
                        goodRuleModel.setSplitBatchIndex(jsonArrayJSONObject.getInt("cBIndex"));
                        goodRuleModel.setSplitBatchLen(jsonArrayJSONObject.getInt("cBLen"));
                        goodRuleModel.setSplitSIndex(jsonArrayJSONObject.getInt("cSIndex"));
                        goodRuleModel.setSplitSLen(jsonArrayJSONObject.getInt("cSLen"));
                        splitRuleMap.put(goodRuleModel.getSplitLen(), goodRuleModel);
                    }
                    // The rule is chosen by the length of the scanned text. If a rule has cTLen 20
                    // and queryText has 20 characters, that rule splits it; a text of another
                    // length leaves date, batch and serial unset.
                    SplitRuleModel goodRule = splitRuleMap.get(queryText.length());
                    if (goodRule != null) {
                        goods.setcMFGDate(goodRule.splitDate(queryText));
                        goods.setcBatch(goodRule.splitBatch(queryText));
                        goods.setcSN(goodRule.splitSerialNo(queryText));
                        // The full scanned text is kept as the serial barcode only when a rule
                        // matched.
                        goods.setcSNBar(queryText);
                    }
                    /*是否存在该商品或序列号   存在不添加展示即可     不存在就添加入库*/
                    boolean isSuccess = dataDao.addSaleSerial(goods);
                    if (isSuccess) {
                        // The whole list is reread from the table instead of appending the new
                        // item, so the list shows the table's rows in the table's order.
                        ArrayList<ShowGoodsInfo> dataArray = dataDao.readSaleSerial("");
                        goodArray.clear();
                        for (ShowGoodsInfo good : dataArray) {
                            goodArray.add(good);
                        }
                        goodAdapter.notifyDataSetChanged();
                    } else {
                        baseApp.playMusic(context, 2);
                        Toast.makeText(context, "商品已存在", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*提交已录入的商品*/
    private void submitData() {
        try {
            // An empty bill is refused before the customer check, and both checks come before the
            // spinner, so a refused submit never leaves it showing.
            if (goodArray.size() <= 0) {
                Toast.makeText(context, "没有需要出库的商品", Toast.LENGTH_SHORT).show();
            } else {
                if (providerNo.equals("")) {
                    Toast.makeText(context, "请选择客户", Toast.LENGTH_SHORT).show();
                } else {
                    progressMsg = "正在提交";
                    progressHandler.sendEmptyMessage(1);
                    JSONObject jsonObject = new JSONObject();
                    JSONObject jsonHead = new JSONObject();
                    JSONArray jsonDetail = new JSONArray();
                    // The order date uses the "/Date(ms+0800)/" JSON date form. Milliseconds come
                    // from the device clock shifted by BaseApp.timeLong, and the audit date below
                    // is built the same way.
                    jsonHead.put("cOrderDt", "/Date(" + (System.currentTimeMillis() + BaseApp.timeLong) + "+0800)/");//订单日期
                    jsonHead.put("cRUId", providerNo);//客户代码
                    jsonHead.put("cDepId", BaseApp.DEPNO);//部门代码
                    jsonHead.put("cDepotId", sp.getString("defaultDep", "CK-1"));//仓库代码
                    jsonHead.put("cMkUserId", BaseApp.LOGINNO);//制单人工号
                    // The same preference, defaulting to true, also decides whether the bill is
                    // printed after a successful submit.
                    jsonHead.put("cOrderStatus", sp.getBoolean(BaseSale.listSettings[3], true) ? 2 : 1);//状态：打印设置开启时为2，否则为1
                    jsonHead.put("cVerifyId", BaseApp.LOGINNO);//审核人工号
                    jsonHead.put("cVerifyDt", "/Date(" + (System.currentTimeMillis() + BaseApp.timeLong) + "+0800)/");//审核日期
                    jsonHead.put("cSalerId", BaseApp.LOGINNO);//业务员工号
                    jsonHead.put("cPickerId", BaseApp.LOGINNO);//拣货人工号
                    jsonHead.put("cDeliveryId", BaseApp.LOGINNO);//送货人工号
                    jsonHead.put("cInspectionId", BaseApp.LOGINNO);//验货人工号
                    jsonHead.put("cBillType", 1);//业务类型
                    jsonHead.put("cPay", 0);//预付金额
                    jsonHead.put("cReduce", 0);//减免金额
                    jsonHead.put("cSupplyMode", 0);//配送方式
                    //循环添加商品
                    ArrayList<ShowGoodsInfo> dataArray = dataDao.uploadGoods("garsanor_serial");
                    for (ShowGoodsInfo info : dataArray) {
                        JSONObject jsonDetial = new JSONObject();
                        jsonDetial.put("cGId", info.getGoodsNo());//商品编号
                        jsonDetial.put("cBatch", info.getcBatch());//批次
                        // Only rows whose iType is not 0 send a production date and an empty
                        // expiry date.
                        if (info.getiType() != 0) {
                            jsonDetial.put("cMFGDate", BaseApp.getTime(1, info.getcMFGDate(), "yyyy-MM-dd"));//生产日期
                            jsonDetial.put("cEXPDate", "");
                        }
                        jsonDetial.put("cType", 0);//货物点收类型
                        // The typed quantity is sent first. It is overwritten below when the row's
                        // batch has serial numbers.
                        jsonDetial.put("cReqNum", info.getEditCountSingle());//出货数量
                        jsonDetial.put("cQPrice", info.getEditPrice());//实际售价
                        jsonDetial.put("cPrice", info.getEditPrice());//单价
                        jsonDetial.put("cRebate", 100);//折扣
                        jsonDetial.put("cDepotId", sp.getString("defaultDep", "CK-1"));//仓库代码
                        JSONArray serialJson = new JSONArray();
                        //根据批次获取该批次的序列号
                        HashMap<String, ArrayList<SerialNoModel>> batchMap = info.getBatchMap();
                        // Serials are taken from batchMap under the row's own batch. When that
                        // list exists, cReqNum becomes its size, so three serials send a quantity
                        // of 3 whatever the typed count is.
                        if (batchMap != null) {
                            ArrayList<SerialNoModel> serialNoModels = batchMap.get(info.getcBatch());
                            if (serialNoModels != null) {
                                for (SerialNoModel model : serialNoModels) {
                                    JSONObject serial = new JSONObject();
                                    serial.put("cSN", model.getSerialNo());
                                    serial.put("cReqNum", model.getReqNum());
                                    serial.put("cBarcode", model.getcBarcode());
                                    serialJson.put(serial);
                                }
                                jsonDetial.put("cReqNum", serialNoModels.size());//有序列号时 数量等于序列号数量
                            }
                        }
                        // jsonSerial is always present, as an empty array when the row has no
                        // serials.
                        jsonDetial.put("jsonSerial", serialJson);
                        jsonDetail.put(jsonDetial);
                    }

                    jsonObject.put("jsonHead", jsonHead);
                    jsonObject.put("jsonDetail", jsonDetail);
                    jsonObject.put("strCompToken", BaseApp.UserSession);
                    jsonObject.put("strToken", "");
                    // NetHandler reports to this callback. setParam receives a successful reply,
                    // and removeProgress closes the spinner.
                    AppNet appNet = new AppNet(new NetHandler(context, "出库单", new NetInterface() {
                        @Override
                        public void setParam(JSONObject jsonObject) {
                            try {
                                Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
                                // Printing asks the server to print the new bill by its strId for
                                // the default depot.
                                if (sp.getBoolean(BaseSale.listSettings[3], true)) {
                                    ServerPrint print = new ServerPrint(context);
                                    print.toServerPrint(jsonObject.getString("strId"), sp.getString("defaultDep", "CK-1"), "2004");
                                }
                                // Clearing the table, the list and the customer after a successful
                                // submit starts a fresh bill. The picker then opens for the next
                                // customer.
                                dataDao.clearSerial("garsanor_serial");
                                goodArray.clear();
                                goodAdapter.notifyDataSetChanged();
                                providerNo = "";
                                mainLeftTv.setText("请选择");
                                selectUser();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void removeProgress() {
                            progressHandler.sendEmptyMessage(2);
                        }
                    }));
                    // The request is sent only after every detail row is built, so a JSONException
                    // while building skips the send.
                    appNet.requestNet(jsonObject, "AddOutDepot");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载数据
     */
    private void prepareData(JSONArray data) {
        // Turns search rows into goods items. A single row goes straight to checkIsHave, and
        // several rows fill the pick list.
        try {
            if (data.length() == 1) {
                JSONObject jsonArrayJSONObject = data.getJSONObject(0);//获取json对象
                ShowGoodsInfo goods = new ShowGoodsInfo();
                goods.setSalename(jsonArrayJSONObject.getString("cGName"));
                goods.setGoodsXingHao(jsonArrayJSONObject.getString("cGNum"));//编号
                goods.setGoodsNo(jsonArrayJSONObject.getString("cGId"));
                // Every item starts with a quantity of 1.
                goods.setEditCountSingle(1);
                goods.setOne_price(Float.parseFloat(jsonArrayJSONObject.getString("cWPrice")));
                goods.setOne_danwei(jsonArrayJSONObject.getString("cBasicUnit"));
                goods.setGoodsSize(jsonArrayJSONObject.getString("cModel"));
                goods.setTwo_price(Float.parseFloat(jsonArrayJSONObject.getString("cBPrice")));
                goods.setTwo_count((float) jsonArrayJSONObject.getDouble("cContent"));
                goods.setTwo_danwei(jsonArrayJSONObject.getString("cBigUnit"));
                goods.setSecondBarcode(queryText);
                goods.setiType(jsonArrayJSONObject.getInt("iType"));//0为商品，1序列号批次 2保质期商品 3属性商品
                // The item is stored directly, using the same queryText-length rule as a manual
                // pick.
                checkIsHave(goods, false);
            } else {
                // Old results are dropped and the pick list covers the bill list until a row is
                // picked or back is pressed.
                moreArray.clear();
                moreListView.setVisibility(View.VISIBLE);//展示查询到的数据
                goodListView.setVisibility(View.INVISIBLE);//隐藏出库单表格
                // count starts at the first page's size, the value that onScrollStateChanged and
                // the end-of-data check compare against.
                count = data.length();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonArrayJSONObject = data.getJSONObject(i);//获取json对象
                    ShowGoodsInfo goods = new ShowGoodsInfo();
                    goods.setSalename(jsonArrayJSONObject.getString("cGName"));
                    goods.setGoodsXingHao(jsonArrayJSONObject.getString("cGNum"));//编号
                    goods.setGoodsNo(jsonArrayJSONObject.getString("cGId"));
                    goods.setOne_price(Float.parseFloat(jsonArrayJSONObject.getString("cWPrice")));
                    goods.setOne_danwei(jsonArrayJSONObject.getString("cBasicUnit"));
                    goods.setGoodsSize(jsonArrayJSONObject.getString("cModel"));
                    goods.setEditCountSingle(1);
                    goods.setTwo_price(Float.parseFloat(jsonArrayJSONObject.getString("cBPrice")));
                    goods.setTwo_count((float) jsonArrayJSONObject.getDouble("cContent"));
                    goods.setTwo_danwei(jsonArrayJSONObject.getString("cBigUnit"));
                    goods.setSecondBarcode(queryText);
                    goods.setiType(jsonArrayJSONObject.getInt("iType"));//0为商品，1序列号批次 2保质期商品 3属性商品
                    moreArray.add(goods);
                }
                // Scrolling to the top keeps a new result set from opening at an old scroll
                // position.
                moreListView.setSelection(0);//加载数据后把滚动条设置调到第一条数据
                moreAdapter.notifyDataSetChanged();
                moreView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /*分页加载更多商品*/
    private void loadMoreData(JSONArray data) {
        // Appends one page to moreArray. i only bounds the loop to data.length() steps, while j
        // walks the page from index 0.
        count = moreAdapter.getCount();
        int j = 0;
        // A row that fails to parse is skipped and the rest of the page is still added.
        for (int i = count; i < count + data.length(); i++) {
            try {
                JSONObject jsonArrayJSONObject = data.getJSONObject(j++);//获取json对象
                ShowGoodsInfo goods = new ShowGoodsInfo();
                goods.setSalename(jsonArrayJSONObject.getString("cGName"));
                goods.setGoodsXingHao(jsonArrayJSONObject.getString("cGNum"));//编号
                goods.setGoodsNo(jsonArrayJSONObject.getString("cGId"));
                goods.setGoodsSize(jsonArrayJSONObject.getString("cModel"));
                goods.setEditCountSingle(1);
                goods.setOne_danwei(jsonArrayJSONObject.getString("cBasicUnit"));
                goods.setOne_price(Float.parseFloat(jsonArrayJSONObject.getString("cWPrice")));
                goods.setTwo_price(Float.parseFloat(jsonArrayJSONObject.getString("cBPrice")));
                goods.setTwo_count((float) jsonArrayJSONObject.getDouble("cContent"));
                goods.setTwo_danwei(jsonArrayJSONObject.getString("cBigUnit"));
                goods.setGoodsXingHao(jsonArrayJSONObject.getString("cGNum"));
                goods.setSecondBarcode(queryText);
                goods.setiType(jsonArrayJSONObject.getInt("iType"));//0为商品，1序列号批次 2保质期商品 3属性商品
                moreArray.add(goods);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // count is reset from moreArray.size(), so later end-of-list checks compare against the
        // number of rows actually listed.
        count = moreArray.size();
        moreAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the next page once scrolling stops with the footer as the last visible row. The
     * footer is shown on every scroll-state change.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        /*判断是否滚到底部*/
        moreView.setVisibility(View.VISIBLE);
        // lastItem counts the footer too, so it equals count exactly when the footer is the last
        // visible row. With 15 results, rows 8 to 15 on screen give lastItem 15, which equals
        // count.
        if (lastItem == count && scrollState == SCROLL_STATE_IDLE) {
            Log.i("goodslistmain", "拉到最底部");
            // While status is not 2, each stop at the bottom raises iPageNum and sends the same
            // search for the next page. The reply then goes through handler's status 1 branch.
            if (status != 2) {
                iPageNum++;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("strCustId", providerNo);
                    jsonObject.put("strClassId", "");
                    jsonObject.put("strBrandId", "");
                    jsonObject.put("iQueryType", 6);
                    jsonObject.put("iBillType", 2);
                    jsonObject.put("strCondition", queryText);
                    jsonObject.put("iPerPageRow", 15);
                    jsonObject.put("iPageNum", iPageNum);
                    jsonObject.put("strCompToken", BaseApp.UserSession);
                    jsonObject.put("strToken", "");
                    new AppNet(handler).requestNet(jsonObject, "GetGdsListSingle");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Once every row has arrived, a stop at the bottom hides the footer and repeats
                // the notice, and nothing is requested.
                try {
                    Thread.sleep(1000);//等待一秒后执行
                    moreView.setVisibility(View.GONE);
                    Toast.makeText(context, "亲，没有更多数据了啊！", Toast.LENGTH_SHORT).show();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Keeps lastItem current on every scroll.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The index of the last visible row. firstVisibleItem 8 with 8 visible rows gives 15.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }
}
