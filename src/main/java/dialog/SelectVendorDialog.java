/*
 * Lets the user search customers or suppliers, page through the results, and hand the chosen row
 * back through a ChangeText callback. onCreate builds the views in init and at once sends a first
 * GetRelatedUnitListEx request through getUserData; its reply arrives on handler, which replaces
 * the list and reads the page and row totals. Scrolling onto the footer row makes searchHandler
 * ask for the next page with the stored queryText, and loadMoreData appends those rows. iPageNum,
 * iPageCount, iRowCount, queryText and count are shared by both handlers and the scroll callbacks,
 * and progressHandler shows or hides the spinner around the first-page request.
 */
package dialog;

import adapter.SelectUserAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;
import apputil.BaseApp;

import interface_model.ChangeText;

import java.util.ArrayList;

import model.ClearEditText;
import model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zhwl.com.haosenapp.LoginActivity;
import zhwl.com.haosenapp.R;

 public class SelectVendorDialog extends Dialog implements android.view.View.OnClickListener,AbsListView.OnScrollListener{

	//供应商列表数组
	public ArrayList<UserInfo> list;
	/**
	 * Created in init with list; the code calls notifyDataSetChanged after each change it makes to
	 * list.
	 */
	private SelectUserAdapter listAdapter;
	//基本信息变量
	private String progressMsg = "";
	private Context context;
	/**
	 * Footer row from the load layout, shown while a further page is requested and hidden when
	 * rows arrive or a new first page resets the list.
	 */
	private View moreView;
	private BaseApp baseApp;
	//供应商列表控件
	private TextView usercount,title,fanhui,warn;
	private ListView listView;
	//供应商查询编辑框
	private ClearEditText edit_query;
	//页数 页数总数 行数总数
	private int iPageNum = 1;
	private int iPageCount = 1;
	/**
	 * Server row total read from the first-page reply; the scroll trigger stops asking for pages
	 * once count reaches it.
	 */
	private int iRowCount = 0;
	//查询供应商的关键字
	private String queryText;
	private FloatingActionButton addUserButton;
	//滑到底显示更多的变量
	private int lastItem,count;
	//进度条提示框
	private ProgressDialog progressDialog;
	//初始查询条件
	private String vendorText = "";
	//往来单位类型，1为客户，其他为供货商
	private int type = 0;
	/**
	 * Callback shape carrying a unit's short name, number and full name.
	 */
	public interface UpdateInfo{
		public void updateComName(String ComName,String nComNo,String FullName);
	}
 	/**
 	 * Receives the clicked UserInfo; when it is null a click only shows an error toast and the
 	 * dialog stays open.
 	 */
 	private ChangeText changeText;
	/**
	 * Stype selects the unit type, where 1 means customer and anything else means supplier.
	 * vendorText is the first query condition; scroll-loaded pages use the last condition queried.
	 */
	public SelectVendorDialog(Context context,int theme,int Stype,ChangeText changeText,String vendorText) {
		super(context,theme);
		this.context = context;
		this.type = Stype;
		list  = new ArrayList<UserInfo>();
		this.changeText = changeText;
		this.vendorText = vendorText;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectuser);
		// init must run after setContentView because it looks up its views in the selectuser
		// layout.
		init();
		//获取用户数据
		getUserData(vendorText,4);
		// Keeps the soft keyboard hidden when the window gets focus, even though edit_query
		// requests focus after each reply.
		Window window = getWindow();
		//始终隐藏软键盘
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	/**
	 * Receives replies to the page-1 requests from getUserData, and message 22, which starts a
	 * fresh query with the condition HZ and query type 4.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if(msg.what == AppNet.strWhat){
					// The spinner is dismissed first so it closes on every reply, including the
					// early returns below.
					progressHandler.sendEmptyMessage(2);

					String str = (String)msg.obj;
					// A reply containing 网络状态 is shown as it is; the exact strings "0000" and
					// "0001" lead to a connection-failure toast, or a login-timeout toast that
					// opens LoginActivity.
					if(str.contains("网络状态")){
						BaseApp.showToast(context,str);
						return;
					}
					if(str.equals("0000")){
						showAlert("网络连接失败");
						return;
					}
					if(str.equals("0001")){
						Toast.makeText(context,"登录超时",Toast.LENGTH_SHORT).show();
						context.startActivity(new Intent(context,LoginActivity.class));
					}else{
						Log.i(BaseApp.INFOTAG + "：selectUser",""+str);
					boolean pass = baseApp.readJsonResult(str);
					JSONObject json = baseApp.getJson();
						// Page count and row count are only read while iPageCount is 1, which
						// getUserData restores before each new query. After this reply
						// iPageCount holds the server total, so later replies on this handler skip
						// the reset.
						if(iPageCount == 1){	
							list.clear();
							moreView.setVisibility(View.GONE);
							iPageCount = json.getInt("iPageCount");
						 	iRowCount = json.getInt("iRowCount");				 
						 	usercount.setText("供货商数量: "+iRowCount);
							Log.e("供货商总行数","供货商总行数"+iRowCount);
							Log.e("供货商总页数","供货商总页数"+iPageCount);
							listAdapter.notifyDataSetChanged();
						}
					 	// On success the box is cleared here, then selected and focused at the end
					 	// so the next keyword can be typed at once.
					 	if(pass){
					 		//清空编辑框
					 		edit_query.setText("");				 	
							JSONArray array = json.getJSONArray("jsonRUs");	
							Log.e("array",""+array.length()+":"+array);
							// An empty page plays sound 2 and asks whether to create a supplier;
							// the AddUserDialog it opens is given this handler.
							if(array.length()==0){
								edit_query.setText("");
								baseApp.playMusic(context,2);
								new AlertDialog.Builder(context).setTitle("提示").setMessage("该供货商不存在,是否新建供货商").setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										AddUserDialog addUserDialog = new AddUserDialog(context,R.style.selectUserDialog,2,handler);
										addUserDialog.show();
									}
								}).setNegativeButton("取消", null).show();
							}else{
								// A non-empty page replaces the list rather than appending, since
								// every request answered on this handler asks for page 1.
								baseApp.playMusic(context,3);
								showUserData(array);
							}
							
					 	}else{	
					 		// Failure plays sound 4; a strMsg of 登录超时 also opens LoginActivity,
					 		// any other message only shows a toast.
					 		baseApp.playMusic(context,4);
					 		if(json.getString("strMsg").equals("登录超时")){
					 			showAlert("登录超时，请重新登录");
					 			Intent intent = new Intent(context,LoginActivity.class );
					 			context.startActivity(intent);
					 		}else{
					 			showAlert("获取失败...");
					 		}
						}
					 	edit_query.selectAll();
					 	//编辑框获得焦点
						edit_query.requestFocus();		
					}
				}else if(msg.what == 22){
					//添加供货商后重新获取供货商列表
					getUserData("HZ", 4);
				}			
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(NullPointerException e){
				e.printStackTrace();
			}
		}

	};
	/**
	 * Sends a page-1 GetRelatedUnitListEx request for the current unit type with 15 rows per page,
	 * and the reply goes to handler. searcherType is sent as iQueryType: onCreate passes 4, typed
	 * searches pass 0.
	 */
	public void getUserData(String condition,int searcherType){
		// Every query starts again from page 1, and later pages ask with its condition.
		iPageNum = 1;
		iPageCount = 1;
		queryText = condition;
		progressMsg = "获得供货商信息...";
		// The spinner is shown before the request so it covers the whole network wait; handler
		// dismisses it on the reply.
		progressHandler.sendEmptyMessage(1);
		try {
			JSONObject json = new JSONObject();
			json.put("strCompToken",BaseApp.UserSession);
			json.put("iRUType",type);
			json.put("iQueryType",searcherType);
			json.put("strCondition",condition);
			json.put("iDelFlag",0);
			// This page size drives scroll paging too: each further page adds at most 15 rows to
			// count.
			json.put("iPerPageRow",15);
			json.put("iPageNum",iPageNum);
			json.put("strToken","");
			AppNet appnet = new AppNet(handler);
			appnet.requestNet(json,"GetRelatedUnitListEx");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//搜索到更多用户后，加载用户信息
	private void loadMoreData(JSONArray array){
		// Appends one page to list without clearing it, then sets count to the new total that the
		// scroll trigger and the end check compare with iRowCount. Example: 15 rows held, a page
		// of 15 arrives, count becomes 30.
		count = listAdapter.getCount();
		UserInfo userinfo;
		// A missing field ends the loop, so rows parsed before it stay in the list and the rest of
		// that page is dropped.
		try{
			for (int i = 0 ; i < array.length() ; i++) {
				JSONObject json = array.getJSONObject(i);
				userinfo = new UserInfo();
				userinfo.setComName(json.getString("cName"));
				userinfo.setComNo(json.getString("cId"));
				userinfo.setComFullName(json.getString("cFullName"));			
				userinfo.setComPhone(json.getString("cTel"));			
				userinfo.setLinkName(json.getString("cLinkMan"));			
				userinfo.setLinkPhone(json.getString("cLinkTel"));
				userinfo.setShipingNo(json.getString("cLogId"));
				list.add(userinfo);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		listAdapter.notifyDataSetChanged();
		count = list.size();
	}
	//更新用户数据
	public void showUserData(JSONArray array){
		
		// Replaces the whole list with this page, unlike loadMoreData, so count afterwards equals
		// the page size and paging restarts from it.
		list.clear();
		UserInfo userinfo;
		try{
			for (int i = 0 ; i < array.length() ; i++) {
				JSONObject json = array.getJSONObject(i);
				userinfo = new UserInfo();
				userinfo.setComName(json.getString("cName"));
				userinfo.setComNo(json.getString("cId"));
				userinfo.setComFullName(json.getString("cFullName"));			
				userinfo.setComPhone(json.getString("cTel"));			
				userinfo.setLinkName(json.getString("cLinkMan"));			
				userinfo.setLinkPhone(json.getString("cLinkTel"));	
				userinfo.setShipingNo(json.getString("cLogId"));
				list.add(userinfo);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		// Jumps back to the first row so the new result is shown from its start.
		listView.setSelection(0);
		listAdapter.notifyDataSetChanged();
		count = list.size();
	}
	//显示进度框
	Handler progressHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// What 1 shows the spinner with progressMsg; any other value, such as the 2 sent by
			// handler, dismisses it.
			if(msg.what == 1){
				progressDialog.setMessage(progressMsg);
				progressDialog.show();
			}else{
				progressDialog.dismiss();
			}
		}
	};
	/**
	 * Wires views, the footer, the adapter and the listeners, and sets the title and hint by type,
	 * where 1 gives customer and any other value supplier.
	 */
	public void init(){		
		baseApp = new BaseApp();
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The spinner can't be closed by tapping outside it, so it stays until a reply dismisses
		// it.
		progressDialog.setCanceledOnTouchOutside(false);
		listView = (ListView)findViewById(R.id.userlist);		
		edit_query = (ClearEditText)findViewById(R.id.edit_query);
		title = (TextView)findViewById(R.id.title);		
		fanhui = (TextView)findViewById(R.id.fanhui);
		warn = (TextView)findViewById(R.id.warn);
		addUserButton = (FloatingActionButton)findViewById(R.id.add_user);		
		moreView = View.inflate(context, R.layout.load, null);		
		//显示用户数量控件
		usercount = (TextView)findViewById(R.id.usercount);
		Log.e("user","  ");
		title.setText(type == 1?"客户":"供货商");
		warn.setText("没有输入关键字,直接搜索可查询全部"+(type == 1?"客户":"供货商"));
		fanhui.setVisibility(View.VISIBLE);
		//添加滑到底的bottomView
		listView.addFooterView(moreView);
		// The footer is added before setAdapter, which older ListView versions require, and kept
		// hidden until a further page is requested.
		moreView.setVisibility(View.GONE);
		//添加适配器
		listAdapter = new SelectUserAdapter(context,list,2);
		listView.setAdapter(listAdapter);
		//添加滑到底的监听器
		listView.setOnScrollListener(this);
		//供货商listView 的点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Hands the UserInfo at the clicked position in list to changeText, then closes
				// the dialog.
				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("strId",list.get(position).getComNo());
					jsonObj.put("strCompToken",BaseApp.UserSession);
					jsonObj.put("strToken","");
					if(changeText !=null){
						changeText.changeTxt(list.get(position));
						dismiss();
					}else{
						Toast.makeText(context,"程序异常",Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		//设置监听事件
		//搜索客户编辑框的事件
		edit_query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event){
			//软件盘按钮点击事件
				if(event == null){
					// A null event comes from an editor action such as the keyboard's search
					// button; an empty box is sent as the condition HZ instead of an empty string.
					if(edit_query.getText().toString().equals("")){
						onEditTextSubmit("HZ");
					}else{
						onEditTextSubmit(edit_query.getText().toString());
					}
				}else if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
					//如果输入框内没有任何内容，则直接搜索全部内容
					if(edit_query.getText().toString().equals("")){
						onEditTextSubmit("HZ");
					}else{
						onEditTextSubmit(edit_query.getText().toString());
					}
					return true;
				}			
				// Both paths return true, so every editor action is consumed, including Enter key
				// presses that only go down.
				return true;
			}
		});
		//用户输入事件
		edit_query.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.equals("")){
					iPageNum = 1;
					iPageCount = 0;
					iRowCount = 0;
					list.clear();
					listAdapter.notifyDataSetChanged();
				}
			}
		});
	
		// The add button and fanhui both go to onClick below, which tells them apart by view id.
		addUserButton.setOnClickListener(this);
		fanhui.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		//用户点击后弹出添加用户的页面
		switch (v.getId()) {
		// fanhui closes the dialog; add_user opens the same AddUserDialog that an empty search
		// result offers.
		case R.id.fanhui:
			dismiss();
			break;
		case R.id.add_user:
			//弹出添加用户窗口
			AddUserDialog addUserDialog = new AddUserDialog(context,R.style.selectUserDialog,2,handler);
			addUserDialog.show();	
			break;
		default:
			break;
		}
	}
	Handler searchHandler = new Handler(){
		// Serves scroll paging: what 0 from onScrollStateChanged builds the next page request, and
		// AppNet.strWhat brings its reply, which loadMoreData appends.
		@Override
		public void handleMessage(Message msg) {			
			super.handleMessage(msg);
			try {
				if(msg.what == AppNet.strWhat){
					//延迟1秒才消失
					Thread.sleep(1000);	
					String str = (String)msg.obj;
					Log.i(BaseApp.INFOTAG +"：selectmoreUser",""+str);
							boolean pass = baseApp.readJsonResult(str);
							JSONObject json = baseApp.getJson();
						 	if(pass){	

						 		JSONArray array = json.getJSONArray("jsonRUs");	
								Log.e("array",""+array.length()+array);
								loadMoreData(array);
							 	// The footer hides once rows are added; when count reaches
							 	// iRowCount, e.g. 32 rows after pages of 15, 15 and 2, a toast
							 	// says there is no more data.
							 	moreView.setVisibility(View.GONE);
							 	if(count>= iRowCount){
									showAlert("亲，没有更多数据了啊！");
									moreView.setVisibility(View.GONE);
							 	}								
						 	}else{		
						 		// Unlike handler, this branch opens LoginActivity on a login
						 		// timeout without a toast and plays no sound.
						 		if(json.getString("strMsg").equals("登录超时")){
						 			Intent intent = new Intent(context,LoginActivity.class );
						 			context.startActivity(intent);
						 		}else{
						 			showAlert("加载失败，请重新加载。。。");
						 		}
							}
				}else if(msg.what == 0){
					// The page number is advanced before the request is built, so the first scroll
					// load asks for page 2 after page 1 came from getUserData. The condition is
					// queryText, the one getUserData last sent, with query type 0.
					iPageNum++;
					JSONObject json = new JSONObject();
					json.put("strCompToken",BaseApp.UserSession);
					json.put("iRUType",type);
					json.put("iQueryType",0);
					json.put("strCondition",queryText);
					json.put("iDelFlag",0);
					json.put("iPerPageRow",15);
					json.put("iPageNum",iPageNum);
					json.put("strToken","");
					AppNet net =new AppNet(searchHandler);
					net.requestNet(json,"GetRelatedUnitListEx");
				}			
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	};

	/**
	 * Resets paging, stores the condition and queries with type 0; getUserData repeats these
	 * resets itself.
	 */
	public void onEditTextSubmit(String edit_text) {
		iPageNum = 1;
			iPageCount = 1;
			queryText = edit_text;
			getUserData(edit_text,0);
	}

	/**
	 * Lets callers move focus back to the query box.
	 */
	public void setEditFocus(){
		Log.e("focus","focus");
		edit_query.requestFocus();
    }
	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		//SCROLL_STATE_FLING			这个状态代表用户已经滑动列表，并且松开了手指。
		//SCROLL_STATE_IDLE				这个状态代表用户没有触摸滑动。
		//SCROLL_STATE_TOUCH_SCROLL		这个状态代表用户正在主动触摸滑动。
		Log.i("test","count"+count+"   最后的行数"+lastItem);
		// Paging trigger: when the scroll settles (SCROLL_STATE_IDLE) with lastItem equal to count,
		// the next page is requested while fewer than iRowCount rows are held.
		// lastItem counts the footer row, so with 15 loaded rows the footer sits at index 15 and
		// 15 == count fires the load.
		if((lastItem == count) && (state == SCROLL_STATE_IDLE) && count < iRowCount){
			//显示更多
			
			moreView.setVisibility(View.VISIBLE);
			searchHandler.sendEmptyMessage(0);
		}
	}
	/**
	 * lastItem becomes the adapter index of the last visible row, footer included: first visible 5
	 * with 11 visible rows gives 15.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.e("计算最后行数",firstVisibleItem+" "+visibleItemCount);
		lastItem = firstVisibleItem+visibleItemCount-1;
	}
	/**
	 * Shows msg as a short toast; no dialog is opened.
	 */
	public void showAlert(String msg){
		Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
	}
	/**
	 * Callback carrying a unit number.
	 */
	public interface UpdateQk{
		public void update(String comno);
	}
	//有供应商和客户，所以两个点击事件
		public interface  RightButton{
			/**
			 * Both methods take a type string and a user number, one per kind of unit.
			 */
			public void showEditDialog(String TheCoalType,int userNo);
			public void showSkDialog(String TheCoalType,int userNo);
		}
}
