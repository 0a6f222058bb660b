/*
 * Runs the login screen: onCreate shows a logo overlay for two seconds, seeds default connection
 * settings on first run, wires the form and at once sends a handshake through AppNet to learn the
 * server host. AppNet posts every reply to handler. Handshake replies store host, ports and URL in
 * BaseApp statics and, only if the user has pressed login, go on to send the EmpLogin request.
 * Login replies either fill BaseApp session fields and open MainActivity, or show why login
 * failed. checkLogin and the showing progress dialog gate submit() so that one login is in flight
 * at a time.
 */
package zhwl.com.haosenapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;
import apputil.BaseApp;
import apputil.UpdateManager;

import database.DataDao;

import dialog.LoginSettingDialog;
import dialog.PasswordCheck;

import interface_model.OpenOrClose;

import java.util.Timer;
import java.util.TimerTask;

import model.ClearEditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    ////////////////////////Application框架................................
    BaseApplication application;
    /**
     * Set by the first back press and cleared by a timer after 1500 ms; a second press inside that
     * window ends the app.
     */
    boolean isExit = false;//接收判断返回的变量
    //网络相应工具类
    private AppNet appNet;

    /////////////////控制显示效果的变量
    private boolean noDoubleClick = true;
    /////////////////控制是否响应键盘事件,防止多次响应以及连打
    boolean checkLogin = true;
    /**
     * Set true by submit(), false again when its fields are empty, and false when the settings
     * entry is opened. The handshake reply sends the login request only when this is true, so a
     * handshake started at startup or after settings, or after a login refused for empty fields,
     * does not log in on its own.
     */
    boolean checkLoginBtn = false;//校验是否点击登录按钮，用于checkApp()之后进行跳转
    BaseApp baseApp;
    TextView loginBtn, settings;
    /**
     * Assigned by checkApp() to the "logininfo" preferences; init(), submit() and handler read it,
     * so checkApp() must run before them.
     */
    SharedPreferences sp;
    /**
     * Its showing state is one of the two gates in submit(); the back key dismisses it and reopens
     * the gate.
     */
    ProgressDialog progressDialog;
    private TelephonyManager telephonyManager; // 获得系统话务管理器的服务
    private ClearEditText username, password;

    /**
     * White full-screen overlay that initFirst() layers over the content view and hides after 2000
     * ms.
     */
    RelativeLayout showLogo;
    private TextView version;
    ImageView logoimage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化
        application = (BaseApplication) getApplication();
        application.addActivity(this);//管理Activity
        setContentView(R.layout.login_avtivity);
        progressDialog = new ProgressDialog(this);
        baseApp = new BaseApp();
        baseApp.playMusic(this, 0);
        //初始化数据库
        new DataDao(this);
        //////首选判断权限
        checkPermission();
        // Order matters: initFirst() must follow setContentView() so the logo sits on top,
        // checkApp() sets sp before init() reads it, and init() creates appNet before getService()
        // uses it.
        initFirst();
        checkApp();
        init();
        getService();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 判断权限
    private void checkPermission() {
        //查看电话号码权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up, both phone-state and storage access are requested only when phone
            // state is not granted; the request is asynchronous, so the code below runs before the
            // user answers.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            }
        }
        // Taken whether or not permission was granted; each getDeviceId() call later is wrapped
        // for SecurityException.
        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 获取地址服务
     */
    public void getService() {
        //获取存储的地址信息分别用来作为Get请求的参数
        SharedPreferences sp = getSharedPreferences("logininfo", MODE_PRIVATE);
        // These defaults equal the values checkApp() seeds, so the handshake targets the same
        // place whether or not seeding has run.
        String address = sp.getString("address", "login.service.example");
        String port = sp.getString("port", "2815");

        JSONObject json = new JSONObject();
        try {
            // Startup handshake body: type 1, company number and client version; the reply comes
            // back through handler.
            json.put("iType", 1);
            json.put("CompID", sp.getString("number", "91348"));
            json.put("CliVer", "2.0");
            // checkLoginBtn is still false here, so the reply only stores the host and does not
            // log in.
            appNet.requestNetAddress(address, port, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示启动Logo，并清空缓存的仓库信息
     */
    public void initFirst() {
        RelativeLayout.LayoutParams lp;
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        showLogo = new RelativeLayout(this);
        showLogo.setBackgroundColor(Color.WHITE);

        logoimage = new ImageView(this);
        logoimage.setBackgroundResource(R.drawable.logo);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.
                LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        showLogo.addView(logoimage, layoutParams);
        // addContentView adds the overlay above the layout set in onCreate rather than replacing
        // it.
        addContentView(showLogo, lp);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                showLogo.setVisibility(View.GONE);
            }
        }, 2000);
        // Clears the cached "jsonDepots" entry in "cksettings" on every launch; commit() writes
        // synchronously before the screen goes on.
        SharedPreferences sp = getSharedPreferences("cksettings", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("jsonDepots", "");
        editor.commit();
    }

    /**
     * @name 检测当前应用是否是第一次 使用
     */
    public void checkApp() {
        sp = getSharedPreferences("logininfo", MODE_PRIVATE);
        int checkNUm = sp.getInt("first", 0);//从SharedPreferences中读取数据
        // A missing "first" key reads as 0, so defaults are written on the first launch only;
        // later launches keep whatever is stored.
        if (checkNUm == 0) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("first", 1);
            editor.putString("address", "login.service.example");
            editor.putString("port", "2815");
            editor.putString("number", "91348");
            editor.commit();
        }
    }

    public void init() {
        //启动蓝牙
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // getDefaultAdapter() returns null on devices without Bluetooth; otherwise enable() turns
        // the radio on without asking the user.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.enable();
        }

        username = (ClearEditText) findViewById(R.id.username);
        password = (ClearEditText) findViewById(R.id.password);
        loginBtn = (TextView) findViewById(R.id.loginbtn);
        version = (TextView) findViewById(R.id.version);
        settings = (TextView) findViewById(R.id.settings);
        version.setText("版本号：" + getVersion());
        //获取上一次登陆的用户
        username.setText(sp.getString("username", ""));
        // When a previous username was remembered, focus goes straight to the password field.
        if (!(username.getText().toString().equals(""))) {
            password.requestFocus();
        }
        loginBtn.setOnClickListener(this);
        settings.setOnClickListener(this);
        // appNet holds this activity's handler, so every network reply lands in handleMessage
        // below.
        appNet = new AppNet(handler);
        //获取分辨率
        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Only the height is kept, in a BaseApp static; the width is just logged.
        int width = display.getWidth();
        BaseApp.screenHeight = display.getHeight();
        Log.i("分辨率" + "", width + " + height:" + BaseApp.screenHeight);
        //设置监听
        username.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action on the username field, whatever its action id, moves focus to
                // the password.
                password.requestFocus();
                return true;
            }
        });
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The password field's editor action behaves like the login button, with the same
                // 1500 ms guard against repeats.
                if (noDoubleClick) {
                    submit();
                    noDoubleClick = false;
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            noDoubleClick = true;
                        }
                    }, 1500);
                }
                return true;
            }
        });
    }


    @SuppressLint("MissingPermission")
    public void submit() {
        // Set first so that a handshake sent below continues into login when its reply arrives;
        // cleared again when fields are empty.
        checkLoginBtn = true;
        // checkLogin is false while a request is pending and is set back to true by handler
        // replies and the back key.
        if (checkLogin) {
            if (progressDialog.isShowing()) {
            } else {
                if (username.getText().toString().equals("") || password.getText().toString().equals("")) {
                    checkLogin = true;
                    checkLoginBtn = false;
                    BaseApp.showToast(LoginActivity.this, "用户名和密码不能为空！");
                } else {
                    // The username is saved before the request, so it is prefilled on the next
                    // launch even if login fails.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("username", username.getText().toString());
                    editor.commit();
                    checkLogin = false;
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage("正在登陆...");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();

                    // No host yet (the startup handshake failed or has not answered): a handshake
                    // is sent instead, and since checkLoginBtn is true its reply sends EmpLogin
                    // with whatever the fields hold then.
                    if (BaseApp.strHost == null) {//TCP连接未成功
                        //获取存储的地址信息分别用来作为Get请求的参数
                        SharedPreferences sp = getSharedPreferences("logininfo", MODE_PRIVATE);
                        String address = sp.getString("address", "login.service.example");
                        String port = sp.getString("port", "2815");

                        JSONObject json = new JSONObject();
                        try {
                            json.put("strCompNo", sp.getString("number", "91348"));
                            appNet.requestNetAddress(address, port, json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        //发送是登陆请求
                        try {
                            // Login body: company number, username, password, device id, product
                            // tag, app version and an empty token; the reply is handled in
                            // handler's strWhat branch.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("strCompNo", sp.getString("number", "91348"));
                            jsonObject.put("strLoginNo", username.getText().toString());
                            jsonObject.put("strPwd", password.getText().toString());
                            // getDeviceId() requires READ_PHONE_STATE, which was requested in
                            // checkPermission(); without it the request goes with no machine code.
                            try {
                                jsonObject.put("strMachineCode", telephonyManager.getDeviceId());
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            }
                            jsonObject.put("strProductName", "kx");
                            jsonObject.put("strVer", getVersion());
                            jsonObject.put("strToken", "");
                            Log.e("address1", System.currentTimeMillis() + "");
                            appNet.requestNet(jsonObject, "EmpLogin");
                        } catch (JSONException e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置界面
     *
     * @param v 点击控件时响应很方法
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings://设置
                // Cleared so that a handshake reply arriving after the settings entry is opened
                // does not log in.
                checkLoginBtn = false;
                // The settings dialog opens only after PasswordCheck calls open(); close() does
                // nothing. The settings dialog also gets handler.
                PasswordCheck passwordCheck = new PasswordCheck(this, R.style.transportDialog, new OpenOrClose() {
                    @Override
                    public void open() {
                        LoginSettingDialog settingsDialog = new LoginSettingDialog(LoginActivity.this, R.style.selectUserDialog, handler);
                        settingsDialog.show();
                    }

                    @Override
                    public void close() {
                    }
                });
                passwordCheck.show();
                break;
            case R.id.loginbtn://登陆系统
                // First tap submits and blocks further taps for 1500 ms; the flag is reset on the
                // Timer's thread.
                if (noDoubleClick) {
                    submit();
                    noDoubleClick = false;
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            noDoubleClick = true;
                        }
                    }, 1500);
                }
                break;
        }

    }

    /**
     * 处理网络请求的返回结果
     */
    Handler handler = new Handler() {
        @SuppressLint("MissingPermission")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // ---------------------TCP通讯----------------------------------------------------//
            if (msg.what == AppNet.getServerWhat) {//握手请求
                String str = (String) msg.obj;
                Log.e("str", str + "");
                Log.e("serverwhat", "str");
                // The dialog is dismissed and submit() reopened for every handshake reply,
                // including one that goes on to send EmpLogin below.
                progressDialog.dismiss();
                checkLogin = true;
                // A text containing "网络状态" is an error message shown as is; strHost is cleared so
                // the next submit() sends a handshake again.
                if (str.contains("网络状态")) {
                    baseApp.playMusic(LoginActivity.this, 4);
                    progressDialog.dismiss();
                    baseApp.showToast(LoginActivity.this, str);
                    BaseApp.strHost = null;
                } else if (str.equals("0000")) {
                    baseApp.playMusic(LoginActivity.this, 4);
                    Toast toast = Toast.makeText(LoginActivity.this,
                            "请检查登录设置", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    try {
                        // Expected shape: {"result": ["<JSON text>", true|false]}; element 0 is a
                        // string that is parsed again into its own object.
                        JSONObject jsonObject = new JSONObject(str);
                        JSONArray array = jsonObject.getJSONArray("result");
                        String strJson = (String) array.get(0);
                        JSONObject result = new JSONObject(strJson);
                        boolean check = array.getBoolean(1);
                        // On true the host, TCP port, HTTP port and URL go into BaseApp statics;
                        // on false the inner object's strMsg is shown.
                        if (check == true) {//那么地址没有问题
                            BaseApp.strHost = result.getString("strHost");
                            BaseApp.tcpPort = result.getString("iPort");
                            BaseApp.strPort = result.getString("iHttpPort");
                            BaseApp.strUrl = result.getString("strURL");

                            // An update download is started on each successful handshake, before
                            // any login request.
                            UpdateManager um = new UpdateManager(LoginActivity.this);
                            um.downUpdateFile();

                            // Sent only after a login press. This body has no strProductName or
                            // strVer, unlike the one built in submit().
                            if (checkLoginBtn) {
                                JSONObject jsonObject1 = new JSONObject();
                                jsonObject1.put("strCompNo", sp.getString("number", "91348"));
                                jsonObject1.put("strLoginNo", username.getText().toString());
                                jsonObject1.put("strPwd", password.getText().toString());
                                try {
                                    jsonObject1.put("strMachineCode", telephonyManager.getDeviceId());
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                }
                                jsonObject1.put("strToken", "");
                                Log.e("address1", System.currentTimeMillis() + "");
                                appNet.requestNet(jsonObject1, "EmpLogin");
                            }
                        } else {//地址有问题提示用户
                            baseApp.playMusic(LoginActivity.this, 4);
                            BaseApp.showToast(LoginActivity.this, result.getString("strMsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // ---------------------TCP通讯----------------------------------------------------//

            if (msg.what == AppNet.strWhat) {//HTTP请求
                progressDialog.dismiss();
                try {
                    String str = (String) msg.obj;
                    // Each error branch here sets checkLogin true so that submit() can run again.
                    if (str.contains("网络状态")) {
                        baseApp.playMusic(LoginActivity.this, 4);
                        baseApp.showToast(LoginActivity.this, str);
                        checkLogin = true;
                    } else if (str.equals("0000")) {
                        baseApp.playMusic(LoginActivity.this, 4);
                        Toast toast = Toast.makeText(LoginActivity.this,
                                "网络连接失败，重试", Toast.LENGTH_SHORT);
                        toast.show();
                        checkLogin = true;
                    } else if (str.equals("0001")) {
                        Toast toast = Toast.makeText(LoginActivity.this,
                                "登录超时", Toast.LENGTH_SHORT);
                        toast.show();
                        checkLogin = true;
                        startActivity(new Intent(LoginActivity.this, LoginActivity.class));
                    } else {
                        Log.e("strLogin", str + "");
                        // Success is decided by baseApp.readJsonResult(); the object read
                        // afterwards comes from baseApp.getJson().
                        boolean check = baseApp.readJsonResult(str);//通过传回的参数判断请求是否正确
                        JSONObject result = baseApp.getJson();
                        progressDialog.dismiss();
                        if (check == true) {//成功登录
                            BaseApp.UserSession = result.getString("strCompToken");
                            JSONObject userinfo = result.getJSONObject("jsonLoginUser");
                            BaseApp.LOGINUSERNAME = username.getText().toString();
                            BaseApp.LOGINNO = userinfo.getString("cId");
                            BaseApp.LOGINNAME = userinfo.getString("cName");
                            BaseApp.DEPNO = userinfo.getString("cDepId");
                            BaseApp.LOGINROLE = userinfo.getString("cRoleId");
                            BaseApp.CHECKDAY = userinfo.getInt("cValidity");

                            BaseApp.LogicCode = userinfo.getString("cLogicCode");
                            // Takes characters 6 to 18 as epoch milliseconds:
                            // "/Date(1700000000000)/" gives 1700000000000, and with the device
                            // clock at 1699999990000 timeLong becomes 10000. A string shorter than
                            // 19 characters throws StringIndexOutOfBoundsException, which these
                            // catches do not cover.
                            String timeStr = userinfo.getString("cSRVTime");
                            //获取lon时间
                            long timeSet = Long.parseLong(timeStr.substring(6, 19));
                            BaseApp.timeLong = timeSet - System.currentTimeMillis();
                            // Remaining days decide the path: above 30 opens MainActivity at once;
                            // 1 to 30 (for example 15) first shows a notice and opens it on
                            // confirm; 0 or less refuses and reopens submit(). On success
                            // checkLogin stays false because this activity finishes.
                            if (BaseApp.CHECKDAY > 0) {
                                if (BaseApp.CHECKDAY <= 30) {
                                    new AlertDialog.Builder(LoginActivity.this).setTitle("登录提示")
                                            .setMessage("您的软件还有" + BaseApp.CHECKDAY + "到期\n请及时购买使用天数")
                                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                                    startActivity(intent);

                                                    LoginActivity.this.finish();
                                                }
                                            }).show();
                                } else {
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(intent);

                                    LoginActivity.this.finish();
                                }
                            } else {//如果失败了，重新更改状态值
                                baseApp.playMusic(LoginActivity.this, 2);
                                baseApp.showToast(LoginActivity.this, "服务已到期\n请重新购买软件");
                                checkLogin = true;
                            }
                        } else {
                            // Known server messages get their own toasts; any other strMsg is
                            // shown after "登录失败(S)".
                            checkLogin = true;
                            try {
                                Log.i(BaseApp.INFOTAG + "登录失败的信息", result.getString("strMsg"));
                                String strMsg = result.getString("strMsg");
                                if (strMsg.equals("密码错误")) {
                                    baseApp.playMusic(LoginActivity.this, 2);
                                    Toast.makeText(LoginActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                                } else if (strMsg.equals("设备已停用")) {
                                    baseApp.playMusic(LoginActivity.this, 2);
                                    Toast.makeText(LoginActivity.this, "设备已停用", Toast.LENGTH_SHORT).show();
                                } else {
                                    baseApp.playMusic(LoginActivity.this, 4);
                                    baseApp.showToast(LoginActivity.this, "登录失败(S)\n" + result.getString("strMsg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 响应回退键
     *
     * @param keyCode 键
     * @param event   事件
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while waiting only dismisses the dialog and reopens submit(); a reply that still
        // arrives is handled as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                checkLogin = true;
            } else {
                if (!isExit) {
                    isExit = true;
                    Toast.makeText(LoginActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            isExit = false;
                        }
                    }, 1500);
                } else {
                    // A second back press within 1500 ms calls the application's onTerminate().
                    application.onTerminate();
                }
            }
        }
        // Returns true for every key, so no key press reaches the default handling, back included.
        return true;
    }

    /**
     * 获取现在版本号 0.0.0
     */
    public String getVersion() {
        // Returned if the package lookup throws; on success the version code is also stored in
        // BaseApp.versionId as a side effect.
        String versionName = "0.0.1";
        try {
            //获取包管理里面的内容，PackageManager
            PackageManager manager = this.getPackageManager();
            //获取相关信息
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            BaseApp.versionId = info.versionCode;//获取版本号
            Log.i("versioncode", "code:" + BaseApp.versionId);
            Log.i("versioncode", "code:" + info.versionName);
            versionName = info.versionName;//获取版本名称
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
