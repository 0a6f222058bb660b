package zhwl.com.haosenapp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Helpers for the scanning screens (sales outbound, transfers): dialogs, rows, swipes. */
public abstract class ScreenTest extends AppTest {

    /** Main menu with a default depot, then the named function's button. */
    protected MainActivity open(int button) {
        // CK-1 is the default depot; it comes back as cDepotId in the submitted heads.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("defaultDep", "CK-1").commit();
        MainActivity main = mainMenu();
        click(main.findViewById(button));
        return main;
    }

    /** The last shown, still showing dialog of the class. */
    @SuppressWarnings("unchecked")
    protected static <T extends Dialog> T shown(Class<T> type) {
        // Searches from the newest dialog down and skips dismissed ones, since the shown list
        // keeps every dialog ever shown.
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type.isInstance(all.get(i)) && all.get(i).isShowing()) return (T) all.get(i);
        }
        return null;
    }

    protected static <T extends Dialog> T waitShown(Class<T> type) {
        idleUntil(() -> shown(type) != null);
        return shown(type);
    }

    protected static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Each row of the list as the adapter draws it: its TextViews' texts joined by "|". */
    protected static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Footer views are left out of the count, so a loading footer is never read as a row.
        int n = list.getAdapter().getCount() - list.getFooterViewsCount();
        // A null convertView makes the adapter build a new row, so rows that are scrolled out of
        // view are read too.
        for (int i = 0; i < n; i++) rows.add(texts(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                String t = texts(g.getChildAt(i));
                // Empty texts add neither text nor a "|" separator.
                if (!t.isEmpty()) s.append(s.length() > 0 ? "|" : "").append(t);
            }
        }
        return s.toString();
    }

    /** Picks the row whose texts contain the given text in the list, as a tap does. */
    protected static void pick(ListView list, String contains) {
        idleUntil(() -> rows(list).stream().anyMatch(r -> r.contains(contains)));
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(contains)) {
                // The position and the id passed are both the row index.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // Idles so that the work the click posts runs before the caller looks.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    /** Taps the button of the latest alert whose label is the text. */
    protected static void answer(String label) {
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        // Only the positive and negative buttons are searched; a neutral button is never matched.
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            Button b = alert.getButton(which);
            if (b != null && label.equals(b.getText().toString())) {
                click(b);
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    protected static String alertText() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Swipes row i left until its menu shows, then taps the menu's delete item. */
    protected static void swipeDelete(ListView list, int i) {
        // getChildAt counts only laid-out rows, so i is taken among the rows on screen. A width of
        // 0 would put every touch at a bad x.
        idleUntil(() -> list.getChildCount() > i && list.getWidth() > 0);
        View row = list.getChildAt(i);
        float y = row.getTop() + row.getHeight() / 2f;
        int w = list.getWidth();
        touch(list, MotionEvent.ACTION_DOWN, w - 10, y);
        // Moves left in 60 px steps. With a width of 720, the moves fall at 660, 600, and so on
        // down to 60, then lift at 20.
        for (int x = w - 60; x > 20; x -= 60) touch(list, MotionEvent.ACTION_MOVE, x, y);
        touch(list, MotionEvent.ACTION_UP, 20, y);
        // The tap lands 75 px from the right edge, where the swipe has revealed the delete item.
        touch(list, MotionEvent.ACTION_DOWN, w - 75, y);
        touch(list, MotionEvent.ACTION_UP, w - 75, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Tells the list's scroll listener of a scroll state, as a finger's scroll does. */
    protected static void scrolled(ListView list, int state) {
        try {
            // The listener lives in a private AbsListView field. A renamed field gives an
            // AssertionError, not a silent skip.
            java.lang.reflect.Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
            f.setAccessible(true);
            ((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, state);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Scrolls the list down to its end, its footer included, as a finger does. */
    protected static void scrollDown(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        while (list.canScrollList(1)) list.scrollListBy(list.getHeight() / 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls down to the list's loading footer, which a scroll shows, and taps it. */
    protected static void tapFooter(ListView list) {
        scrollDown(list);
        scrolled(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        shadowOf(Looper.getMainLooper()).idle();
        // After scrolling to the end, the last child on screen is the footer.
        View footer = list.getChildAt(list.getChildCount() - 1);
        float y = footer.getTop() + footer.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() / 2f, y);
        touch(list, MotionEvent.ACTION_UP, list.getWidth() / 2f, y);
        // One second of looper time lets a load started by the tap answer.
        idleFor(1000);
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The request bodies of a method the stand-in got, the last one. */
    protected JSONObject last(String method) {
        List<JSONObject> got = server.received(method);
        // Gives null when the method was never called.
        return got.isEmpty() ? null : got.get(got.size() - 1);
    }
}
