/*
 * Keeps every activity passed to addActivity in a list, and when the application terminates,
 * finishes each of them and then ends the process.
 */
package zhwl.com.haosenapp;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;

public class BaseApplication extends Application {
    private ArrayList<Activity> listActivity = new ArrayList<Activity>();

    public void addActivity(Activity activity) {
        listActivity.add(activity);
    }

    // 程序结束时关闭所有Activity并结束进程
    @Override
    public void onTerminate() {
        super.onTerminate();
        for (Activity aListActivity : listActivity) {
            aListActivity.finish();
        }
        System.exit(0);
    }
}
