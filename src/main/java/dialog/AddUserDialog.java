/*
 * A dialog form that registers a new customer (type 1) or supplier (type 2) with the server
 * through the AppNet call "AddCust". onCreate inflates the layout and calls init, which binds the
 * views, adapts the labels to the type, and wires the price-level radio buttons and the input
 * watcher on the opening-debt field. Submitting first validates with checkSubmit, then shows a
 * spinner via progressHandler and posts the JSON request. submitHandler reads the reply, closes
 * the dialog on success, and tells the caller's handler when a supplier was added. Both handlers
 * are created with the no-argument Handler constructor, so they attach to the looper of the thread
 * that constructs the dialog.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;
import apputil.BaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import zhwl.com.haosenapp.R;

public class AddUserDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private BaseApp baseApp;
	/**
	 * Holds a value from 0 to 4, set by whichever of the five radio buttons is checked, and is
	 * sent as cPriceLevel. init checks rbone, so the value starts at 0.
	 */
	private int price_level = 0;
	private EditText comname, comphone, linkname, linkphone, address, userqk,
			add_empl,cardno;
	private TextView fanhui, title, sure, saveuser, debt_tv;
	private TextChange one_watcher;
	private AppNet appNet;
	private ProgressDialog progressDialog;
	/**
	 * Set to 1 for a customer or 2 for a supplier. It controls the title and labels, hides the
	 * VIP/price section for suppliers, is sent as iCustType, and decides whether handler is
	 * notified after saving.
	 */
	private int editType = 1;
	private RadioGroup radiogroup;
	private RadioButton rbone,rbtwo,rbthree,rbfour,rbfive;
	/**
	 * Caller's handler, set only by the four-argument constructor. It receives message 22 after a
	 * supplier is saved successfully.
	 */
	private Handler handler;
	private LinearLayout vip_ll;

	public AddUserDialog(Context context, int theme, int type) {
		super(context, theme);
		this.context = context;
		this.editType = type;
	}

	public AddUserDialog(Context context, int theme, int type, Handler handler) {
		super(context, theme);
		this.context = context;
		this.editType = type;
		this.handler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adduser);
		// This instance parses the server reply (readJsonResult/getJson) and performs the re-login
		// on timeout.
		this.baseApp = new BaseApp();
		progressDialog = new ProgressDialog(getContext());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
		init();
	}

	public void init() {
		fanhui = (TextView) this.findViewById(R.id.fanhui);
		title = (TextView) this.findViewById(R.id.title);
		sure = (TextView) this.findViewById(R.id.sure);
		saveuser = (TextView) this.findViewById(R.id.saveuser);
		debt_tv = (TextView) this.findViewById(R.id.debt_tv);
		comname = (EditText) this.findViewById(R.id.comname);
		comphone = (EditText) this.findViewById(R.id.comphone);
		linkname = (EditText) this.findViewById(R.id.linkname);
		linkphone = (EditText) this.findViewById(R.id.linkphone);
		address = (EditText) this.findViewById(R.id.address);
		userqk = (EditText) this.findViewById(R.id.userqk);
		add_empl = (EditText) this.findViewById(R.id.add_empl);
		cardno = (EditText) findViewById(R.id.cardno);
		//价格方案
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		rbone = (RadioButton) findViewById(R.id.rbone);
		rbtwo = (RadioButton) findViewById(R.id.rbtwo);
		rbthree = (RadioButton) findViewById(R.id.rbthree);
		rbfour = (RadioButton) findViewById(R.id.rbfour);
		rbfive = (RadioButton) findViewById(R.id.rbfive);
		vip_ll = (LinearLayout) findViewById(R.id.vip_ll);

		// Index 1 makes the watcher rewrite the userqk field.
		one_watcher = new TextChange(1);

		userqk.addTextChangedListener(one_watcher);
		// Any type other than 1 or 2 leaves the title, label and visibility as the layout declares
		// them.
		if (editType == 1) { // 客户
			title.setText("新增客户");
			debt_tv.setText("期初欠款");
			vip_ll.setVisibility(View.VISIBLE);
			radiogroup.setVisibility(View.VISIBLE);
		} else if (editType == 2) { // 供货商
			title.setText("新增供货商");
			debt_tv.setText("期初应付");
			vip_ll.setVisibility(View.GONE);
			radiogroup.setVisibility(View.GONE);
		}
		// Pre-fills the staff field with the current login name.
		add_empl.setText(BaseApp.LOGINNAME);


		fanhui.setOnClickListener(this);
		sure.setOnClickListener(this);
		saveuser.setOnClickListener(this);

		rbone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true){
					price_level = 0;
				}
			}
		});

		rbtwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true){
					price_level = 1;
				}
			}
		});

		rbthree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true){
					price_level = 2;
				}
			}
		});

		rbfour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true){
					price_level = 3;
				}
			}
		});

		rbfive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true){
					price_level = 4;
				}
			}
		});

		// Called after the listeners are attached, so rbone's listener fires and sets price_level
		// to 0 through the same path a user tap would take.
		rbone.setChecked(true);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui:
			AlertDialog.Builder tuichu = new AlertDialog.Builder(context);
			// The confirm text sits on the negative button and is the one that dismisses the form.
			// The cancel text uses a null listener, so it only closes the prompt.
			tuichu.setTitle("提示").setMessage("确定退出编辑")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							AddUserDialog.this.dismiss();
						}
					}).setPositiveButton("取消", null).show();
			break;
		// Both the header button and the save button submit the same way.
		case R.id.sure:
			submit();
			break;
		case R.id.saveuser:
			submit();
			break;
		default:
			break;
		}
	}

	private String progressMsg;
	/**
	 * A message with what == 1 shows the spinner using progressMsg, so progressMsg must be set
	 * before sending 1. Any other what value hides the spinner.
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

	public void submit() {
		if (checkSubmit()) {
			progressMsg = "正在提交...";
			progressHandler.sendEmptyMessage(1);

			appNet = new AppNet(submitHandler);
			JSONObject jsonCust = new JSONObject();
			JSONObject json = new JSONObject();
			try {
				// The debt is parsed before anything is sent, so a non-numeric amount throws
				// NumberFormatException and no request is made. The catch below hides the spinner
				// and shows an input-format toast.
				float qkmoney = Float.parseFloat(userqk.getText().toString());
				jsonCust.put("cCardNo", cardno.getText().toString());
				jsonCust.put("cCName", comname.getText().toString());
				jsonCust.put("iCustType", editType);
				jsonCust.put("cCFullName", comname.getText().toString());
				jsonCust.put("cPriceLevel", price_level);
				jsonCust.put("cCTel", comphone.getText().toString());
				jsonCust.put("cLinkMan", linkname.getText().toString());
				jsonCust.put("cLinkTel", linkphone.getText().toString());
				jsonCust.put("cShipingNo", "");
				jsonCust.put("cAddress", address.getText().toString());
				jsonCust.put("cDepNo", BaseApp.DEPNO);
				// Payable is always sent as 0. The entered opening amount goes into cReceivable
				// for both customers and suppliers.
				jsonCust.put("cPayable", 0);
				jsonCust.put("cReceivable", qkmoney);
				jsonCust.put("cEmplNo", BaseApp.LOGINNO);
				long time = System.currentTimeMillis();
				// The date is sent as "/Date(ms+0800)/" with BaseApp.timeLong added to the device
				// clock. For example, timeLong 5000 and a clock of 1000 give "/Date(6000+0800)/".
				jsonCust.put("cCreateDt", "/Date(" + (BaseApp.timeLong + time)
						+ "+0800)/");
				json.put("jsonCust", jsonCust);
				json.put("strToken", "");
				// The request sends an empty strToken and carries the session from
				// BaseApp.UserSession as strCompToken.
				json.put("strCompToken", BaseApp.UserSession);
				appNet.requestNet(json, "AddCust");
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (NumberFormatException e){
				e.printStackTrace();
				progressHandler.sendEmptyMessage(2);
				Toast.makeText(context, "输入格式有错误...", Toast.LENGTH_SHORT).show();
			}
		}
	}

	Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only AppNet.strWhat replies are handled. The spinner is dismissed first, whatever
			// the outcome.
			if (msg.what == AppNet.strWhat) {
				progressHandler.sendEmptyMessage(2);
				try {
					String str = (String) msg.obj;
					Log.i("新增往来单位", "str:" + str);
					// The reply is checked in order. Text containing the network-state phrase is
					// shown as it is, "0000" becomes a connection-failure toast, and anything else
					// is parsed as a JSON result.
					if (str.contains("网络状态")) {
						BaseApp.showToast(context, str);
					} else {
						if (str.equals("0000")) {
							Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT)
									.show();
						} else {
							// Both the success flag and the JSON object come from baseApp after
							// readJsonResult has processed str. strId is read on success and
							// strMsg on failure, and a missing key lands in the JSONException
							// catch.
							boolean isSucceed = baseApp.readJsonResult(str);
							JSONObject json = baseApp.getJson();

							if (isSucceed) {
								Log.i("con", "strId:" + json.getString("strId"));
								if (editType == 1) {
								} else if (editType == 2) {
									handler.sendEmptyMessage(22);
								}
								Toast.makeText(context, "注册成功",
										Toast.LENGTH_SHORT).show();
								AddUserDialog.this.dismiss();
							} else {
								Log.i(BaseApp.INFOTAG + "注册用户失败", json.getString("strMsg"));
								String strMsg = json.getString("strMsg");
								// Only an exact match of the login-timeout message triggers
								// outTimeLogin. Any other message is shown with an "(S)" prefix.
								if (strMsg.equals("登录超时")) {
									Toast.makeText(AddUserDialog.this.context, "登录超时，请重新登录",
											Toast.LENGTH_SHORT).show();
									baseApp.outTimeLogin(AddUserDialog.this.context);
								} else {
									BaseApp.showToast(AddUserDialog.this.context,
											"注册用户失败(S):" + strMsg);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Requires a name or a card number (either may be empty but not both), plus a non-empty
	 * opening debt. Only the first failing rule gets a toast. Whether the debt is numeric is
	 * checked later, in submit.
	 */
	public boolean checkSubmit() {

		boolean check = false;

		if (comname.getText().toString().equals("")
				&& cardno.getText().toString().equals("")) {
			Toast.makeText(context, "请输入姓名或卡号", Toast.LENGTH_SHORT).show();
		} else {
			if (userqk.getText().toString().equals("")) {
				Toast.makeText(context, "请输入期初欠款", Toast.LENGTH_SHORT).show();
			} else {
				check = true;
			}
		}
		return check;
	}

	/**
	 * The watcher is detached before setText so the rewrite does not fire onTextChanged again and
	 * loop forever. It is reattached at the end. For type 1, "*" and "。" become "." and "#"
	 * becomes "-". For example, "#12*5" is rewritten to "-12.5".
	 */
	public void addAndRemove(EditText editText, TextChange tc, int type,
			String str) {
		editText.removeTextChangedListener(tc);
		switch (type) {
		case 1:
			if (str.indexOf("*") != -1 || str.indexOf("#") != -1
					|| str.indexOf("。") != -1) {
				str = str.replace("*", ".").replace("#", "-").replace("。", ".");
			}
			String[] strs = str.split(".");
			if (strs.length > 2) {
				str = strs[0] + strs[1];
			}
			break;

		default:
			break;
		}
		// The text is reset on every change even when nothing was replaced, so the caret is moved
		// to the end each time.
		editText.setText(str);
		Spannable spanText = editText.getText();
		editText.setSelection(spanText.length());
		editText.addTextChangedListener(tc);

	}

	class TextChange implements TextWatcher {

		/**
		 * Chooses which field the watcher rewrites. Only 1 is handled.
		 */
		int index = 1;

		public TextChange(int i) {
			index = i;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The whole current text, not just the changed span, is passed on for rewriting.
			String str = s.toString();
			switch (index) {
			case 1:
				addAndRemove(userqk, one_watcher, 1, str);
				break;

			default:
				break;
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after each edit to userqk. An empty field and a lone "-" are accepted as
			// unfinished input. Any other text that Float.parseFloat rejects, such as "1.2.3",
			// shows a toast but stays in the field. "12." parses as 12.0 and passes.
			Log.e("str_one", "aa" + s);
			String str_one = userqk.getText().toString();
			if (!str_one.equals("")&&!str_one.equals("-")) {
				try {
					Float.parseFloat(str_one);
				} catch (NumberFormatException e) {
					Toast.makeText(context, "输入格式错误", Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}
			}

		}
	}
}
