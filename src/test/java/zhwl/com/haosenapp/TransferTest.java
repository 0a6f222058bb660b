/*
 * Tests run the transfer screens end to end against the recording test server that the tests reach
 * as `server`. Each test opens `TransferQuery` from the main menu and types an order number. The
 * test then picks from the popup list or gets the screen directly, scans goods into
 * `TransferOutAndIn` and submits. It then checks the request body the server recorded for
 * `AddDeployOut` or `AddDeployIn`. The `query` and `screen` fields hold the screens currently
 * being driven, and the helpers below read them.
 */
package zhwl.com.haosenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import calbevia.TransferOutAndIn;
import calbevia.TransferQuery;
import calbevia.CangkuSelect;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Transfer out (application, popup list, depot choice) and transfer in. */
public class TransferTest extends ScreenTest {
    static final String PHONE = SaleOutTest.PHONE, COLA = "6920000100108";

    private TransferQuery query;
    private TransferOutAndIn screen;

    /**
     * Types an order number into the query screen's field, so `query` must be set first.
     */
    private void find(String number) {
        scan((EditText) query.findViewById(R.id.edit_query), number);
    }

    /**
     * Waits for a popup window to appear, then returns the list inside it that holds the found
     * orders.
     */
    private ListView popup() {
        idleUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        return (ListView) pop.getContentView().findViewById(R.id.listview);
    }

    /**
     * Stores the shown screen in `screen`, because `goods`, `scanned` and `submitted` all read
     * that field.
     */
    private TransferOutAndIn screen() {
        return screen = waitShown(TransferOutAndIn.class);
    }

    private List<String> goods() {
        return rows((ListView) screen.findViewById(R.id.listview));
    }

    /**
     * Returns only once the goods list has exactly `rows` rows, so a scan that adds no row never
     * gets past this wait.
     */
    private void scanned(String code, int rows) {
        scan((EditText) screen.findViewById(R.id.edit_query), code);
        idleUntil(() -> goods().size() == rows);
    }

    /**
     * Clears earlier toasts first, so that an older success message cannot satisfy `waitSaid`. It
     * then waits for the screen to close before reading the last request recorded for `method`.
     */
    private JSONObject submitted(String method) {
        TextToastShadow.MADE.clear();
        click(screen.findViewById(R.id.main_right_ll));
        waitSaid("提交成功");
        idleUntil(() -> !screen.isShowing());
        return last(method);
    }

    /**
     * Joins the named `jsonHead` fields with '|' so that one assertion checks them all in order.
     * For example, a head with `cApplyId` "" gives "|CK-3|CK-4". `getString` throws when a field
     * is absent.
     */
    private static String head(JSONObject sent, String... fields) throws Exception {
        String[] values = new String[fields.length];
        for (int i = 0; i < fields.length; i++) values[i] = sent.getJSONObject("jsonHead").getString(fields[i]);
        return String.join("|", values);
    }

    @Test
    public void transferOutSendsTheApplicationsGoods() throws Exception {
        open(R.id.dbOut);
        query = waitShown(TransferQuery.class);
        assertEquals("调拨出库", text(query, R.id.main_title));
        find("SQ2403010001");
        assertEquals("调拨出库", text(screen(), R.id.main_title));
        assertFalse(query.isShowing());
        scanned(PHONE, 1);
        // A second scan of the same serial code is refused as a duplicate, and the goods list
        // stays at one row.
        scan((EditText) screen.findViewById(R.id.edit_query), PHONE);
        waitSaid("商品已存在");
        assertEquals(1, goods().size());

        JSONObject sent = submitted("AddDeployOut");
        assertEquals("SQ2403010001|CK-1|CK-2", head(sent, "cApplyId", "cOutDepotId", "cInDepotId"));
        JSONObject line = sent.getJSONArray("jsonDetail").getJSONObject(0);
        assertEquals("G5001|1", line.getString("cGId") + "|" + line.getInt("cReqNum"));
        assertEquals("12345678", line.getJSONArray("jsonSerial").getJSONObject(0).getString("cSN"));
    }

    @Test
    public void applicationsAreFoundCheckedAndAskedAbout() throws Exception {
        open(R.id.dbOut);
        query = waitShown(TransferQuery.class);
        // An empty number is refused on the device: no `GetDeployApplyList` request reaches the
        // server.
        find("");
        assertTrue(said("输入的单号不能为空！"));
        assertEquals(0, server.received("GetDeployApplyList").size());
        find("SQ99");
        waitSaid("暂无数据");

        find("SQ24");
        ListView list = popup();
        List<String> rows = rows(list);
        // Four rows match "SQ24". Row 1 is split on '|' into its number, status, depots, maker and
        // date.
        assertEquals(4, rows.size());
        assertEquals(Arrays.asList("单号: SQ2403010002", "未审核", "总仓 → 西区仓", "制单人: 李四", "2024-03-01 11:00"),
                Arrays.asList(rows.get(1).split("\\|")));
        // An unverified application is refused before any screen opens.
        pick(list, "SQ2403010002");
        assertTrue(said("单据未审核"));
        assertNull(shown(TransferOutAndIn.class));
        // Sent out once already (cCallNum 1): the user is asked first; 取消 stays in the list.
        pick(list, "SQ2403010003");
        assertEquals("该单已出库,是否再次出库", alertText());
        answer("取消");
        assertNull(shown(TransferOutAndIn.class));
        pick(list, "SQ2403010003");
        answer("确定");
        screen();
        // Submitting with no goods scanned is refused locally, and no `AddDeployOut` is sent.
        click(screen.findViewById(R.id.main_right_ll));
        assertTrue(said("没有需要进行调拨的商品"));
        assertEquals(0, server.received("AddDeployOut").size());
        scanned(COLA, 1);
        assertEquals("SQ2403010003|CK-2|CK-4", head(submitted("AddDeployOut"), "cApplyId", "cOutDepotId", "cInDepotId"));

        // A single unverified match opens too; the server refuses it and the rows stay for a retry.
        find("SQ2403010002");
        screen();
        scanned(COLA, 1);
        click(screen.findViewById(R.id.main_right_ll));
        // The server's refusal is shown with its message and the screen stays open. The scanned
        // row is kept so the user can retry.
        waitSaid("调拨出库提交 错误(S):调拨申请单未审核");
        assertTrue(screen.isShowing());
        assertEquals(1, goods().size());
    }

    @Test
    public void skippingPicksTwoDepotsAndTheTransferIsReceived() throws Exception {
        MainActivity main = open(R.id.dbOut);
        query = waitShown(TransferQuery.class);
        click(query.findViewById(R.id.tiaoguo));
        CangkuSelect depots = waitShown(CangkuSelect.class);
        assertEquals("选择仓库", text(depots, R.id.main_title));
        Spinner out = (Spinner) depots.findViewById(R.id.outDepSelect), in = (Spinner) depots.findViewById(R.id.inDepSelect);
        idleUntil(() -> out.getAdapter() != null);
        assertEquals(5, out.getAdapter().getCount());
        assertEquals("请选择|西区仓", out.getAdapter().getItem(0) + "|" + in.getAdapter().getItem(3));
        // Submitting with the placeholder still selected is refused.
        click(depots.findViewById(R.id.main_right_ll));
        assertTrue(said("请选择仓库"));
        out.setSelection(3);
        in.setSelection(3);
        click(depots.findViewById(R.id.main_right_ll));
        assertTrue(said("两个仓库不能相同"));
        assertNull(shown(TransferOutAndIn.class));
        in.setSelection(4);
        click(depots.findViewById(R.id.main_right_ll));
        assertFalse(depots.isShowing());
        screen();
        scanned(PHONE, 1);
        // The skip path has no application, so `cApplyId` is empty.
        assertEquals("|CK-3|CK-4", head(submitted("AddDeployOut"), "cApplyId", "cOutDepotId", "cInDepotId"));

        // Transfer in finds that transfer out among several and receives its lines and serial.
        click(main.findViewById(R.id.dbInput));
        query = waitShown(TransferQuery.class);
        assertEquals("调拨入库", text(query, R.id.main_title));
        find("DC");
        ListView list = popup();
        // The popup can appear before its rows arrive, so the test waits for all four rows.
        idleUntil(() -> rows(list).size() == 4);
        String row = rows(list).stream().filter(r -> r.contains("西区仓 → 门店仓")).findFirst().get();
        // Takes the text between the "单号: " prefix and the first '|'. For example, "单号: DC…|…"
        // gives the order number alone.
        String id = row.substring("单号: ".length(), row.indexOf('|'));
        pick(list, id);
        assertEquals("调拨入库", text(screen(), R.id.main_title));
        idleUntil(() -> goods().size() == 1);
        assertTrue(goods().get(0).startsWith("智能手机 Z5|序列号: 12345678|"));
        JSONObject sent = submitted("AddDeployIn");
        assertEquals(id + "|CK-3|CK-4", head(sent, "cDeployOutId", "cOutDepotId", "cInDepotId"));
        assertEquals(PHONE, sent.getJSONArray("jsonDetail").getJSONObject(0).getJSONArray("jsonSerial").getJSONObject(0).getString("cBarcode"));
    }

    /**
     * Waits for a row with exactly this text, which includes the running count, for example `cola
     * + 2` after the second scan.
     */
    private void counted(String code, String row) {
        scan((EditText) screen.findViewById(R.id.edit_query), code);
        idleUntil(() -> goods().contains(row));
    }

    @Test
    public void plainGoodsCountUpAndASwipeDeletesItsRowAlone() throws Exception {
        MainActivity main = open(R.id.dbOut);
        query = waitShown(TransferQuery.class);
        find("SQ2403010001");
        screen();
        String cola = "可口可乐 330ml|序列号: |型号: HS-1001|规格: 330ml|批次: |生产日期: |数量: ";
        // Three scans of the same plain barcode leave one row whose count rises 1, 2, 3. That row
        // is sent as one line with `cReqNum` 3.
        for (int i = 1; i <= 3; i++) counted(COLA, cola + i);
        assertEquals(3, submitted("AddDeployOut").getJSONArray("jsonDetail").getJSONObject(0).getInt("cReqNum"));

        // Transfer in: a second code of the loaded shelf-life goods, and a loaded serial, swiped away.
        click(main.findViewById(R.id.dbInput));
        query = waitShown(TransferQuery.class);
        find("DC2403020001");
        screen();
        idleUntil(() -> goods().size() == 4);
        // The loaded cola row holds 48, so one scan makes it 49.
        counted(COLA, cola + 49);
        scanned("6920000300108240401", 5);
        assertTrue(goods().get(0).contains("生产日期: 2024-04-01"));
        swipeDelete((ListView) screen.findViewById(R.id.listview), 0);
        swipeDelete((ListView) screen.findViewById(R.id.listview), goods().indexOf(
                "蓝牙耳机 X1|序列号: 0002|型号: HS-2001|规格: X1|批次: B01|生产日期: 2024-03-15 00:00:00|数量: 1"));
        assertEquals(3, goods().size());
        JSONArray lines = submitted("AddDeployIn").getJSONArray("jsonDetail");
        // A set is used because the order of the lines is not asserted.
        TreeSet<String> got = new TreeSet<>();
        for (int i = 0; i < lines.length(); i++) got.add(lines.getJSONObject(i).getString("cGId") + " " + lines.getJSONObject(i).getInt("cReqNum"));
        // G2001 is 1 because one of its two serial rows was swiped away.
        assertEquals(new TreeSet<>(Arrays.asList("G1001 49", "G2001 1", "G3001 6")), got);
    }

    @Test
    public void aFooterTapPicksNothingAndASearchOfOneHitOverThePickListShowsTheGoods() throws Exception {
        open(R.id.dbOut);
        query = waitShown(TransferQuery.class);
        find("SQ2403010001");
        screen();
        ListView more = (ListView) screen.findViewById(R.id.moregoods);
        scan((EditText) screen.findViewById(R.id.edit_query), "6920000101608");
        // This code matches three goods, so they are offered in the `moregoods` list instead of
        // being added.
        idleUntil(() -> more.getVisibility() == View.VISIBLE && rows(more).size() == 3);
        // A tap on the footer picks no goods: the list stays open and no row is added.
        tapFooter(more);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertTrue(goods().isEmpty());
        scanned(COLA, 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.listview).getVisibility());
    }

    @Test
    public void transferInLoadsTheOrdersLinesOneRowPerSerial() throws Exception {
        open(R.id.dbInput);
        query = waitShown(TransferQuery.class);
        find("DC2403020001");
        screen();
        assertEquals("DC2403020001", last("GetDeployOut").getString("strId"));
        // Comparing as sets ignores row order. The two earphone rows differ only by serial, so all
        // four rows count.
        assertEquals(new TreeSet<>(Arrays.asList(
                "鲜牛奶 1L|序列号: |型号: HS-3001|规格: 1L|批次: |生产日期: 2024-03-01 00:00:00|数量: 6",
                "蓝牙耳机 X1|序列号: 0001|型号: HS-2001|规格: X1|批次: B01|生产日期: 2024-03-15 00:00:00|数量: 1",
                "蓝牙耳机 X1|序列号: 0002|型号: HS-2001|规格: X1|批次: B01|生产日期: 2024-03-15 00:00:00|数量: 1",
                "可口可乐 330ml|序列号: |型号: HS-1001|规格: 330ml|批次: |生产日期: |数量: 48")), new TreeSet<>(goods()));
        // This scan adds a fifth row, which is sent as G1002 with 1.
        scanned("6920000100208", 5);

        JSONObject sent = submitted("AddDeployIn");
        assertEquals("DC2403020001|CK-2|CK-4", head(sent, "cDeployOutId", "cOutDepotId", "cInDepotId"));
        JSONArray lines = sent.getJSONArray("jsonDetail");
        StringBuilder got = new StringBuilder();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            // `optString` gives "" for lines without a date, hence "G1001 48 ;".
            got.append(l.getString("cGId")).append(' ').append(l.getInt("cReqNum")).append(' ').append(l.optString("cMFGDate")).append(';');
        }
        // The two earphone serial rows collapse into one G2001 line of 2. 1710432000000 ms is
        // 2024-03-15 00:00 at +08:00, and 1709222400000 is 2024-03-01 00:00 at +08:00, matching
        // the dates shown in the rows.
        assertEquals("G1001 48 ;G2001 2 /Date(1710432000000+0800)/;G3001 6 /Date(1709222400000+0800)/;G1002 1 ;", got.toString());
    }
}
