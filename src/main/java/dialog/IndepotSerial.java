/*
 * Dialog that collects scanned serial barcodes for one goods item and stores them through DataDao.
 * On opening, it loads the serial rows already saved for the item's goods number. When the item
 * type is non-zero, it also fetches split rules keyed by total barcode length. Each barcode typed
 * into the input is matched to the rule for its length, split into manufacture date, batch and
 * serial number on a clone of the item, and saved, after which the list is reloaded from the
 * database. Swiping a row deletes it from both the database and the list, and the submit button or
 * Back sends TAG to the caller's handler before closing.
 */
package dialog;

import adapter.SerinoAdapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import apputil.BaseApp;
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
import model.ShowGoodsInfo;
import model.SplitRuleModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zhwl.com.haosenapp.R;

public class IndepotSerial extends Dialog implements View.OnClickListener {
    /**
     * Message code sent to the handler passed in, so the caller can tell that serial entry for
     * this item has finished.
     */
    public static final int TAG = 24;
    private ShowGoodsInfo showGoodsInfo;
    /**
     * Rule chosen for the most recent barcode by setGoodsSerial.
     */
    private SplitRuleModel goodRuleModel;
    /**
     * Rules keyed by total barcode length (cTLen); null until the rule query answers, and never
     * filled when the item type is 0.
     */
    private HashMap<Integer, SplitRuleModel> goodRuleMap;
    private TextView fanhui, submit, goodName;
    private SwipeMenuListView listview;
    private ClearEditText codeInput;
    /**
     * Backing list of the adapter; after each add it is refilled from DataDao rather than appended
     * to, so it mirrors the saved rows.
     */
    ArrayList<ShowGoodsInfo> arrayList;
    private SerinoAdapter serinoAdapter;
    private Context context;
    private Handler handler;
    private ProgressDialog progressDialog;
    private String progressMsg = "";
    /**
     * Shows the progress dialog with progressMsg when a message with what 1 arrives, and dismisses
     * it for any other what value.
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
    private BaseApp baseApp;
    private DataDao dataDao;

    public IndepotSerial(@NonNull Context context, @StyleRes int themeResId, ShowGoodsInfo showGoodsInfo, Handler handler) {
        super(context, themeResId);
        // The layout is set before initView so that its findViewById calls can find the views.
        setContentView(R.layout.inserial);
        this.context = context;
        this.showGoodsInfo = showGoodsInfo;
        this.handler = handler;
        this.dataDao = new DataDao(context);
        baseApp = new BaseApp();
        initView();
    }

    public void initView() {
        fanhui = (TextView) findViewById(R.id.main_left_tv);
        submit = (TextView) findViewById(R.id.main_right_tv);
        goodName = (TextView) findViewById(R.id.goods_name);
        listview = (SwipeMenuListView) findViewById(R.id.listview);
        codeInput = (ClearEditText) findViewById(R.id.codeInput);
        //进度框
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressMsg = BaseApp.loadingStr;
        //商品名称显示
        goodName.setText(showGoodsInfo.getSalename());
        //获取光标
        codeInput.requestFocus();
        //显示ListView
        arrayList = new ArrayList<>();
        serinoAdapter = new SerinoAdapter(context, arrayList, false);
        listview.setAdapter(serinoAdapter);
        // Each row gets a single delete item, so the menu click listener only has to handle index
        // 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                //创建删除按钮
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        context);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(150);
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        listview.setMenuCreator(creator);
        //键盘监听
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String inputStr = codeInput.getText().toString();
                // A null event comes from an editor action such as the soft keyboard's action key;
                // a key event is acted on only for Enter at ACTION_UP, so one press adds one
                // barcode.
                if (event == null) {
                    setGoodsSerial(inputStr);
                } else {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            setGoodsSerial(inputStr);
                        }
                    }
                }
                // Returning true consumes the action, including the ACTION_DOWN half of Enter, so
                // focus does not move away from the input.
                return true;
            }
        });
        //列表点击事件
        listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The row is deleted in the database by its time stamp first, while
                        // position still points at it in arrayList.
                        dataDao.deleteSerial(arrayList.get(position).getStrTime(), "serialGoods");
                        arrayList.remove(position);
                        serinoAdapter.notifyDataSetChanged();
                        break;
                }
                return false;
            }
        });
        fanhui.setOnClickListener(this);
        submit.setOnClickListener(this);
        //读取流水数据
        ArrayList<ShowGoodsInfo> goods = dataDao.readSerial(showGoodsInfo.getGoodsNo());
        for (ShowGoodsInfo good : goods) {
            arrayList.add(good);
        }
        serinoAdapter.notifyDataSetChanged();
        //获取拆分规则
        if (showGoodsInfo.getiType() != 0) {
            parseRules();
        }
    }

    /**
     * Used by both the right button and Back; the left button closes without sending TAG.
     */
    public void submit() {
        handler.sendEmptyMessage(TAG);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_left_tv:
                dismiss();
                break;
            case R.id.main_right_tv:
                submit();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back submits instead of only dismissing. Every key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            submit();
        }
        return true;
    }

    /**
     * Requests the split rule details for this goods number, and in the callback rebuilds
     * goodRuleMap from the jsonDetail array; a JSON error there leaves the map empty or partly
     * filled.
     */
    private void parseRules() {
        try {
            JSONObject jsonObj = new JSONObject();
            JSONObject jsonGoods = new JSONObject();
            jsonGoods.put("strGId", showGoodsInfo.getGoodsNo());
            jsonObj.put("strCompToken", BaseApp.UserSession);
            jsonObj.put("strToken", "");
            new SplitRuleQuery(context).getRule(showGoodsInfo.getGoodsNo(),
                    "GetSplitRuleDetailByGoods",
                    "strGId", new JsonCallback() {
                        @Override
                        public void getReturnJson(JSONObject returnJson) {
                            try {
                                // A fresh map replaces any earlier one each time the rules come
                                // back.
                                goodRuleMap = new HashMap<>();
                                JSONArray array = returnJson.getJSONArray("jsonDetail");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject ruleJson = array.getJSONObject(i);
                                    SplitRuleModel goodRule = new SplitRuleModel();
                                    goodRule.setSplitLen(ruleJson.getInt("cTLen"));
                                    goodRule.setSplitBarIndex(ruleJson.getInt("cBcIndex"));
                                    goodRule.setSplitBarLen(ruleJson.getInt("cBcLen"));
                                    goodRule.setSplitYIndex(ruleJson.getInt("cYIndex"));
                                    goodRule.setSplitYLen(ruleJson.getInt("cYLen"));
                                    goodRule.setYearType(ruleJson.getInt("cYType"));
                                    goodRule.setSplitMIndex(ruleJson.getInt("cMIndex"));
                                    goodRule.setSplitMLen(ruleJson.getInt("cMLen"));
                                    goodRule.setMonthType(ruleJson.getInt("cMType"));
                                    goodRule.setSplitDIndex(ruleJson.getInt("cDIndex"));
                                    goodRule.setSplitDLen(ruleJson.getInt("cDLen"));
                                    goodRule.setSplitBatchIndex(ruleJson.getInt("cBIndex"));
                                    goodRule.setSplitBatchLen(ruleJson.getInt("cBLen"));
                                    goodRule.setSplitSIndex(ruleJson.getInt("cSIndex"));
                                    goodRule.setSplitSLen(ruleJson.getInt("cSLen"));
                                    // Rules are keyed by cTLen, so two rules with the same total
                                    // length leave only the later one in the map.
                                    goodRuleMap.put(goodRule.getSplitLen(), goodRule);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //拆分商品信息
    private void setGoodsSerial(String barcode) {
        // Example: with a rule whose cTLen is 20, a 20-character barcode is split by that rule,
        // while a 19-character barcode finds no rule and shows the rule error toast.
        try {
            if (goodRuleMap != null) {
                goodRuleModel = goodRuleMap.get(barcode.length());
            }
            if (goodRuleModel == null) {
                Toast.makeText(context, "获取拆分规则错误", Toast.LENGTH_SHORT).show();
            } else {
                // The item is cloned so that the split fields go into a new record, and
                // showGoodsInfo stays as the template for the next barcode.
                ShowGoodsInfo goodsInfo = (ShowGoodsInfo) showGoodsInfo.clone();
                goodsInfo.setcMFGDate(goodRuleModel.splitDate(barcode));
                goodsInfo.setcBatch(goodRuleModel.splitBatch(barcode));
                goodsInfo.setcSN(goodRuleModel.splitSerialNo(barcode));
                // Types up to 3 store the barcode only as the second barcode; higher types also
                // store it as the serial-number barcode.
                if (showGoodsInfo.getiType() <= 3) {
                    goodsInfo.setSecondBarcode(barcode);
                } else {
                    goodsInfo.setcSNBar(barcode);
                    goodsInfo.setSecondBarcode(barcode);
                }
                // When addSerial returns false the record is not added, and the user is told the
                // item already exists.
                boolean check = dataDao.addSerial(goodsInfo);
                if (check) {
                    // The whole list is read back from the database instead of appending
                    // goodsInfo, so its order and contents match the stored rows.
                    ArrayList<ShowGoodsInfo> goods = dataDao.readSerial(showGoodsInfo.getGoodsNo());
                    arrayList.clear();
                    for (ShowGoodsInfo good : goods) {
                        arrayList.add(good);
                    }
                    serinoAdapter.notifyDataSetChanged();
                } else {
                    baseApp.playMusic(context, 2);
                    Toast.makeText(context, "商品已存在", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Toast.makeText(context, "拆分规则设置错误，请重新设置", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        } finally {
            // The input is cleared on every path, success or not, ready for the next barcode.
            codeInput.setText("");
        }
    }

}
