/*
 * Serves as the home menu after login. Four of its six buttons (stock in, sales out, transfer out,
 * transfer in) open their dialog only when "defaultDep" in the "settings" preferences is
 * non-empty, and show a toast otherwise. The transfer apply button only shows a not-ready toast,
 * and settings opens SettingsDialog. Pressing back twice within 1500 ms returns to LoginActivity.
 */
package zhwl.com.haosenapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import garsanor.SaleOutMain;

import calbevia.TransferQuery;

import java.util.Timer;
import java.util.TimerTask;

import settings.SettingsDialog;

/**
 * 主界面
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private BaseApplication application;
    private SharedPreferences sp;
    private Button inDepot, goodsOut, dbApply, dbOut, dbInput, settings;//入库、售货出库、调拨申请、调拨出库、调拨入库、设置


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (BaseApplication) getApplication();
        application.addActivity(this);//管理Activity
        setContentView(R.layout.activity_main);

        // The preferences object is kept, but "defaultDep" is read at each click, so a value
        // stored after onCreate still counts.
        sp = getSharedPreferences("settings", Context.MODE_PRIVATE);
        initViews();
    }

    /**
     * 初始化布局文件
     */
    private void initViews() {
        //实例化按钮
        inDepot = (Button) findViewById(R.id.inDepot);
        dbApply = (Button) findViewById(R.id.dbApply);
        dbOut = (Button) findViewById(R.id.dbOut);
        dbInput = (Button) findViewById(R.id.dbInput);
        goodsOut = (Button) findViewById(R.id.goodsOut);
        settings = (Button) findViewById(R.id.settings);
        //设置监听器
        inDepot.setOnClickListener(this);
        dbApply.setOnClickListener(this);
        dbOut.setOnClickListener(this);
        dbInput.setOnClickListener(this);
        goodsOut.setOnClickListener(this);
        settings.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.inDepot://入库
                // A missing key reads as "", so an unset default warehouse blocks the action the
                // same way an empty one does.
                if (!sp.getString("defaultDep", "").equals("")) {
                    InDepotMain inputDepot = new InDepotMain(MainActivity.this, R.style.selectUserDialog);
                    inputDepot.show();
                } else {
                    Toast.makeText(this, "请先设置默认仓库", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.dbApply:
                Toast.makeText(MainActivity.this, "等待功能完善！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.dbOut:
                if (!sp.getString("defaultDep", "").equals("")) {
                    // TransferQuery gets 0 for outbound transfer. The dbInput branch passes 1 for
                    // inbound.
                    TransferQuery transferQuery = new TransferQuery(MainActivity.this, R.style.selectUserDialog, 0);
                    transferQuery.show();
                } else {
                    Toast.makeText(this, "请先设置默认仓库", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.dbInput:
                if (!sp.getString("defaultDep", "").equals("")) {
                    TransferQuery inputQuery = new TransferQuery(MainActivity.this, R.style.selectUserDialog, 1);
                    inputQuery.show();
                } else {
                    Toast.makeText(this, "请先设置默认仓库", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.goodsOut:
                if (!sp.getString("defaultDep", "").equals("")) {
                    SaleOutMain saleOutMain = new SaleOutMain(MainActivity.this, R.style.selectUserDialog);
                    saleOutMain.show();
                } else {
                    Toast.makeText(this, "请先设置默认仓库", Toast.LENGTH_SHORT).show();
                }
                //售货出库
                break;
            case R.id.settings:
                SettingsDialog settingsDialog = new SettingsDialog(MainActivity.this, R.style.selectUserDialog);
                settingsDialog.show();
                break;
        }
    }


    /**
     * Set by the first back press and cleared by a timer after 1500 ms.
     */
    boolean isExit = false;

    /**
     * 使用点击两次返回事件
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                isExit = true;
                Toast.makeText(MainActivity.this, "再按一次返回登陆界面", Toast.LENGTH_SHORT).show();
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 1500);
            } else {

                // A fresh LoginActivity is started and this one finished, so the user logs in
                // again instead of returning to an older screen.
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                MainActivity.this.finish();
            }

        }
        // Every key is consumed, so back never takes its default action here.
        return true;
    }
}
