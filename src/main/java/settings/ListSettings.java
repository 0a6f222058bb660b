/*
 * Shows a dialog of five toggles, each mapped to one of the keys BaseSale.listSettings[0] to [4]
 * in the "settings" preferences. The initial states are read from those keys, and each change is
 * written back at once by onCheckedChanged, so the dialog has no save step. Tapping the left
 * header closes it.
 */
package settings;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import apputil.BaseSale;

import zhwl.com.haosenapp.R;

public class ListSettings extends Dialog implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
    private Context context;
    private LinearLayout mainLeftLl;
    private TextView mainTitle;
    private LinearLayout mainRightLl;
    private SharedPreferences setSp;
    private ToggleButton ruku;
    private ToggleButton diaoBout;
    private ToggleButton diaoBin;
    private ToggleButton saleOut;
    private ToggleButton pandian;
    public ListSettings(@NonNull Context context, int themeResId) {
        super(context,themeResId);
        setContentView(R.layout.list_settings);
        this.context = context;
        // Uses the same "settings" file that onCheckedChanged writes and SettingsDialog reads.
        setSp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        initView();
    }

    private void initView() {
        mainLeftLl = (LinearLayout) findViewById(R.id.main_left_ll);
        mainTitle = (TextView) findViewById(R.id.main_title);
        mainRightLl = (LinearLayout) findViewById(R.id.main_right_ll);
        ruku = (ToggleButton) findViewById(R.id.ruku);
        diaoBout = (ToggleButton) findViewById(R.id.diaoBout);
        diaoBin = (ToggleButton) findViewById(R.id.diaoBin);
        // The sale-out toggle is bound to the view id garsanor, and onCheckedChanged maps that
        // same id to key index 3.
        saleOut = (ToggleButton) findViewById(R.id.garsanor);
        pandian = (ToggleButton) findViewById(R.id.pandian);
        mainTitle.setText("单据设置");
        // The right header is hidden because there is nothing to save on close.
        mainRightLl.setVisibility(View.INVISIBLE);
        // A missing key defaults to true, so every toggle starts on until the user turns it off.
        // The states are set before the listeners are attached, so loading them does not trigger a
        // write.
        ruku.setChecked(setSp.getBoolean(BaseSale.listSettings[0],true));
        diaoBout.setChecked(setSp.getBoolean(BaseSale.listSettings[1],true));
        diaoBin.setChecked(setSp.getBoolean(BaseSale.listSettings[2],true));
        saleOut.setChecked(setSp.getBoolean(BaseSale.listSettings[3],true));
        pandian.setChecked(setSp.getBoolean(BaseSale.listSettings[4],true));
        mainLeftLl.setOnClickListener(this);
        ruku.setOnCheckedChangeListener(this);
        diaoBout.setOnCheckedChangeListener(this);
        diaoBin.setOnCheckedChangeListener(this);
        saleOut.setOnCheckedChangeListener(this);
        pandian.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.main_left_ll:
                dismiss();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int viewId = buttonView.getId();
        // Reopens the same "settings" file instead of using setSp, so the edits land in the file
        // that initView read from.
        SharedPreferences tempSp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tempSp.edit();
        switch (viewId){
            case R.id.ruku:
                editor.putBoolean(BaseSale.listSettings[0],isChecked);
                break;
            case R.id.diaoBout:
                editor.putBoolean(BaseSale.listSettings[1],isChecked);
                break;
            case R.id.diaoBin:
                editor.putBoolean(BaseSale.listSettings[2],isChecked);
                break;
            case R.id.garsanor:
                editor.putBoolean(BaseSale.listSettings[3],isChecked);
                break;
            case R.id.pandian:
                editor.putBoolean(BaseSale.listSettings[4],isChecked);
                break;
        }
        // commit writes synchronously; a view id that matches no case commits an empty edit.
        editor.commit();
    }
}
