package zhwl.com.haosenapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import dialog.SelectVendorDialog;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Helpers for the goods inbound screens: opened from the main menu with depot CK-1. */
public abstract class InboundBase extends ScreenTest {
    protected InDepotMain in;

    /** Main menu, 入库, and the supplier list it opens, loaded. */
    protected SelectVendorDialog open() {
        // The menu refuses inbound without a default depot, so this has to be stored before the
        // click.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("defaultDep", "CK-1").commit();
        MainActivity main = mainMenu();
        // Counted before the click, so await needs a request sent after it and not one already
        // received.
        int n = calls("GetRelatedUnitListEx");
        click(main.findViewById(R.id.inDepot));
        in = latest(InDepotMain.class);
        await("GetRelatedUnitListEx", n + 1);
        return latest(SelectVendorDialog.class);
    }

    /** Opens inbound and picks the supplier found by its id. */
    protected void openWith(String supplierId) {
        pick(open(), supplierId);
    }

    /** Searches the supplier list for the id and picks the row; waits for its split rules. */
    protected void pick(SelectVendorDialog vendors, String supplierId) {
        int n = calls("GetRelatedUnitListEx");
        scan(vendors.findViewById(R.id.edit_query), supplierId);
        await("GetRelatedUnitListEx", n + 1);
        n = calls("GetSplitRuleDetailByRU");
        // Row 0 is taken to be the match, so the search must leave the supplier first.
        tapRow(vendors.findViewById(R.id.userlist), 0);
        await("GetSplitRuleDetailByRU", n + 1);
    }

    protected int calls(String method) {
        return server.received(method).size();
    }

    /** Idles until the stand-in has had n requests of the method and no spinner is up. */
    protected void await(String method, int n) {
        // Runs work already posted to the main looper, so requests queued by the last action go
        // out before polling starts.
        shadowOf(Looper.getMainLooper()).idle();
        // A request count alone is not enough: the reply is handled only once no progress dialog
        // is showing.
        idleUntil(() -> calls(method) >= n && ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Scans a code into a field and waits for the request it sends. */
    protected void scan(View field, String code, String method) {
        int n = calls(method);
        scan((EditText) field, code);
        await(method, n + 1);
    }

    protected void scanGoods(String code) {
        scan(in.findViewById(R.id.edit_query), code, "GetGdsList");
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Dialog> T latest(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the end so the newest match wins. Unlike MenuTest.shown it does not check
        // isShowing, and it throws rather than returning null.
        for (int i = shown.size() - 1; i >= 0; i--) if (type.isInstance(shown.get(i))) return (T) shown.get(i);
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** The text of one view in each visible data row of a list (footers left out). */
    protected static List<String> column(View list, int id) {
        ListView l = (ListView) list;
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < l.getChildCount(); i++) {
            TextView t = l.getChildAt(i).findViewById(id);
            // Rows without this view, such as footers, give null and are skipped.
            if (t != null) texts.add(t.getText().toString());
        }
        return texts;
    }

    protected static void tapRow(View list, int position) {
        ListView l = (ListView) list;
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts only visible rows, so the position is shifted by the first visible
        // one. For example, position 5 with row 3 first on screen is child 2. A position off
        // screen gives no view.
        l.performItemClick(l.getChildAt(position - l.getFirstVisiblePosition()), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the list to its last row and lets the scroll settle, as a finger does. */
    protected static void scrollToEnd(View list) {
        ListView l = (ListView) list;
        scrollDown(l);
        // Listeners that react to a settled scroll only run once they see the idle state.
        scrolled(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The data rows of a list, footers left out, as the adapter holds them. */
    @SuppressWarnings("unchecked")
    protected static <T> List<T> items(View list) {
        ListView l = (ListView) list;
        List<T> rows = new ArrayList<>();
        // getCount includes footers, which come after the data. For example, 12 entries with 1
        // footer give rows 0 to 10.
        for (int i = 0; i < l.getCount() - l.getFooterViewsCount(); i++) rows.add((T) l.getItemAtPosition(i));
        return rows;
    }
}
