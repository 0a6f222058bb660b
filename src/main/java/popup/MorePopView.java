/*
 * Shows a full-screen popup that lists transfer documents and turns a tapped row into a
 * TransferOutAndIn dialog. A tap is first checked against the document's status and call count,
 * then handed to getListDetail. When type is 0 the dialog opens at once without a request. For any
 * other type the document's lines are fetched with "GetDeployOut", parsed into ShowGoodsInfo rows
 * and given to the dialog before it shows. The list, type and progress handler set up in the
 * constructor and init are shared by both steps.
 */
package popup;

import adapter.MoreListAdatper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import apputil.AppNet;
import apputil.BaseApp;
import apputil.NetHandler;
import apputil.NetInterface;
import apputil.ProgressHandler;

import calbevia.TransferOutAndIn;
import calbevia.TransferQueryList;

import java.util.ArrayList;

import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zhwl.com.haosenapp.R;

//调拨单据列表的弹出窗，点击具体的单据，显示相关详细信息
public class MorePopView  extends PopupWindow {
	private Context context;
	private LayoutInflater inflater;
	private View view;
	private ArrayList<TransferQueryList> list;
	private int type;
	private ListView listView;
	private MoreListAdatper adapter;
	private ProgressDialog progressDialog;
	private ProgressHandler progressHandler;
	private BaseApp baseApp;
	/**
	 * The list must be non-null because its size is logged at once; init() runs last because it
	 * looks up the list view inside the inflated content view.
	 */
	public MorePopView(final Context context,final ArrayList<TransferQueryList> list,int type) {
		super(context);
		this.context = context;
		this.list = list;
		this.type = type;
		Log.e("stagList", "stagList:"+list.size());
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view =  inflater.inflate(R.layout.morepopview, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.take_photo_anim);
		setOutsideTouchable(true);
		init();
	}

	/**
	 * Builds the spinner progress dialog that getListDetail shows during the request, then binds
	 * the list to MoreListAdatper.
	 */
	public void init(){
		progressDialog =new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
		progressHandler = new ProgressHandler(progressDialog);
        baseApp = new BaseApp();
		listView = (ListView) view.findViewById(R.id.listview);
		adapter = new MoreListAdatper(context, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final  int position, long id) {
				//单据状态小于2表示单据未审核
				//cCallNum大于0表示该单已出库
				if (list.get(position).getcOrderStatus()<2) {
				    baseApp.playMusic(context, 2);
					Toast.makeText(context, "单据未审核", Toast.LENGTH_SHORT).show();
				} else if (list.get(position).getcCallNum()>0) {
                    baseApp.playMusic(context, 2);
					// The "取消" button on the positive slot only closes the prompt; just "确定" on
					// the negative slot goes on to load the document.
					new AlertDialog.Builder(context)
							.setTitle("提示")
							.setMessage("该单已出库,是否再次出库")
							.setPositiveButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									getListDetail(list.get(position));
								}
							}).show();
				} else
					getListDetail(list.get(position));
			}
		});
		
	}
	
	/**
	 * The dialog is built before branching so both paths fill and show the same instance, and the
	 * popup is dismissed only once the dialog is shown.
	 */
	private void getListDetail(final TransferQueryList transferQueryList){
		final TransferOutAndIn transferOutAndIn = new TransferOutAndIn(context, R.style.selectUserDialog,transferQueryList, type);
		if (type == 0) {
			transferOutAndIn.show();
			dismiss();
		}else {
			try {
				// The spinner is shown before the request; the removeProgress callback below hides
				// it.
				progressHandler.showProgress("正在导入", true);
				JSONObject jsonObject = new JSONObject();
				// The request carries only the document id and the session token; strToken is sent
				// empty.
				jsonObject.put("strId", transferQueryList.getcId());
				jsonObject.put("strCompToken", BaseApp.UserSession);
				jsonObject.put("strToken", "");
				AppNet appNet = new AppNet(new NetHandler(context, "", new NetInterface() {
					@Override
					public void setParam(JSONObject jsonObject) {
						try {
							JSONArray array = jsonObject.getJSONArray("jsonDetail");
							ArrayList<ShowGoodsInfo> list = new ArrayList<ShowGoodsInfo>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonDetail = array.getJSONObject(i);
								ShowGoodsInfo goodsInfo = new ShowGoodsInfo();
								goodsInfo.setGoodsNo(jsonDetail.getString("cGId"));
								goodsInfo.setSalename(jsonDetail.getString("cGName"));
								goodsInfo.setGoodsXingHao(jsonDetail.getString("cGNum"));
								goodsInfo.setGoodsSize(jsonDetail.getString("cModel"));
								goodsInfo.setFirstBarcode(jsonDetail.getString("c1stBarcode"));
								goodsInfo.setSecondBarcode(jsonDetail.getString("c2ndBarcode"));
								goodsInfo.setcBatch(jsonDetail.getString("cBatch"));
								// Dates are parsed only when the string is non-empty; an empty
								// date leaves that field unset on the row.
								if (jsonDetail.getString("cMFGDate").length()!=0) {
									goodsInfo.setcMFGDate(BaseApp.getTime(
											0, jsonDetail.getString("cMFGDate"),
											"yyyy-MM-dd HH:mm:ss"));
								}
								if (jsonDetail.getString("cEXPDate").length()!=0) {
									goodsInfo.setcEXPDate(BaseApp.getTime(
											0, jsonDetail.getString("cEXPDate"),
											"yyyy-MM-dd HH:mm:ss"));
								}
								// A non-numeric cReqNum throws NumberFormatException, which is
								// caught below, so the dialog is then never shown and the popup
								// stays open.
								goodsInfo.setEditCountSingle(Float.parseFloat(jsonDetail.getString("cReqNum")));
								goodsInfo.setOne_danwei(jsonDetail.getString("cBasicUnit"));
								goodsInfo.setGoodsNote(jsonDetail.getString("cNote"));
								goodsInfo.setiType(jsonDetail.getInt("iType"));
								// Each serial becomes its own clone with quantity 1: a line with
								// three entries in jsonSerial yields three rows, each carrying its
								// own cSN and barcode. A missing or empty array adds the line
								// once, keeping the cReqNum quantity.
								if (jsonDetail.has("jsonSerial")) {
									JSONArray serialArray = jsonDetail.getJSONArray("jsonSerial");
									if(serialArray.length()!=0){
										for (int j = 0; j < serialArray.length(); j++) {
											ShowGoodsInfo goodsInfoSerial = (ShowGoodsInfo) goodsInfo.clone();
											JSONObject serialJson = serialArray.getJSONObject(j);
											goodsInfoSerial.setcSN(serialJson.getString("cSN"));
											goodsInfoSerial.setcSNBar(serialJson.getString("cBarcode"));
											goodsInfoSerial.setEditCountSingle(1.0f);
                                            list.add(goodsInfoSerial);
										}
									}else
                                        list.add(goodsInfo);
								}else
                                    list.add(goodsInfo);
							}
							// Reached only after every line has parsed; any exception above skips
							// showing the dialog and dismissing the popup.
							transferOutAndIn.setListGoods(list);
							transferOutAndIn.show();
							dismiss();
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
						progressHandler.showProgress("", false);
					}
				}));
				appNet.requestNet(jsonObject, "GetDeployOut");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
