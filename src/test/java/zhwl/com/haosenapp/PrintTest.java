/*
 * Drives the inbound screen through two rounds on one MainActivity, first with the switch named by
 * `BaseSale.listSettings[0]` on and then with it off, and checks what `server` received. In each
 * round the vendor numbered GYS-001 is picked, one barcode is scanned and the bill is submitted.
 * Then the last AddInDepot head must carry cOrderStatus 2 when the switch is on and 1 when it is
 * off, with depot CK-2 taken from the "defaultDep" setting. `server` keeps its received lists
 * across rounds, so the off round checks that the AddPrintTask count has stayed at the on round's
 * one.
 */
package zhwl.com.haosenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zhwl.com.haosenapp.MenuTest.shown;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import apputil.BaseSale;
import dialog.SelectVendorDialog;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** A submit prints on the server only when its document switch is on. */
public class PrintTest extends AppTest {

    @Test
    public void inboundSubmitPrintsOnlyWhenItsSwitchIsOn() throws Exception {
        // The same depot id is expected later both as the bill head's cDepotId and as the print
        // task's cDepotId.
        SharedPreferences sp = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        sp.edit().putString("defaultDep", "CK-2").commit();
        MainActivity main = mainMenu();
        // On comes first: the off round's expected AddPrintTask count of 1 is the task the on
        // round already sent.
        for (boolean on : new boolean[]{true, false}) {
            sp.edit().putBoolean(BaseSale.listSettings[0], on).commit();
            // Dialogs, toast texts and logs from the previous round are cleared so that `shown`
            // and the log lookup below see only this round's entries.
            for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
            TextToastShadow.MADE.clear();
            ShadowLog.clear();

            click(main.findViewById(R.id.inDepot));
            InDepotMain in = shown(InDepotMain.class);
            SelectVendorDialog vendors = shown(SelectVendorDialog.class);
            idleUntil(() -> !vendors.list.isEmpty());
            // Searches the loaded vendors for comNo GYS-001 and taps its row by position.
            int gys001 = 0;
            while (!vendors.list.get(gys001).getComNo().equals("GYS-001")) gys001++;
            ((ListView) vendors.findViewById(R.id.userlist)).performItemClick(null, gys001, gys001);
            // Scanning starts only after the split-rule request for the picked vendor has gone
            // out, plus a short idle.
            idleUntil(() -> !server.received("GetSplitRuleDetailByRU").isEmpty());
            idleFor(100);
            scan((EditText) in.findViewById(R.id.edit_query), "6920000100108");
            ListView lines = (ListView) in.findViewById(R.id.listview);
            idleUntil(() -> lines.getAdapter().getCount() == 1);
            click(in.findViewById(R.id.main_right_ll));
            waitSaid("提交成功");

            List<JSONObject> bills = server.received("AddInDepot");
            JSONObject head = bills.get(bills.size() - 1).getJSONObject("jsonHead");
            // Worked case: on gives status 2 and a print task; off gives status 1 and no new task.
            assertEquals(on ? 2 : 1, head.getInt("cOrderStatus"));
            assertEquals("CK-2", head.getString("cDepotId"));
            if (!on) {
                // The pause gives any late print request time to arrive, so the unchanged count of
                // 1 shows that none was sent.
                Thread.sleep(500);
                idleFor(10);
                assertEquals(1, server.received("AddPrintTask").size());
                continue;
            }
            waitSaid("打印成功");
            List<JSONObject> tasks = server.received("AddPrintTask");
            assertEquals(1, tasks.size());
            assertEquals(1, tasks.get(0).getJSONArray("jsonTaskDetail").length());
            JSONObject task = tasks.get(0).getJSONArray("jsonTaskDetail").getJSONObject(0);
            // The bill number is read from the first "新增入库单" log entry with its prefix removed; it
            // must begin with RK and match the task's cBillId.
            String answered = ShadowLog.getLogsForTag("新增入库单").get(0).msg.replace("入库单号: ", "");
            assertTrue(answered.startsWith("RK"));
            assertEquals("2003", task.getString("cFunId"));
            assertEquals(answered, task.getString("cBillId"));
            assertEquals("BM-1", task.getString("cDepId"));
            assertEquals("CK-2", task.getString("cDepotId"));
            assertEquals("001", task.getString("cEmplId"));
        }
    }
}
