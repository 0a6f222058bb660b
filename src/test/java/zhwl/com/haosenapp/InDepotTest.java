/*
 * Drives the inbound screen end to end: a supplier is picked, codes are scanned into the query
 * field, and each scan waits for its GetGdsList request before the test checks the goods rows, the
 * running total and the AddInDepot request the server logged. The screen reference `in` and the
 * request log that `calls` and `last` read are shared by the helpers below and by every test.
 * Submitting reads the request count before clicking, so each wait is for a request of its own.
 */
package zhwl.com.haosenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import database.DataDao;

import dialog.IndepotSerial;
import dialog.SelectVendorDialog;

import java.util.List;
import java.util.stream.Collectors;

import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Goods inbound, and quantities and serial scans, from 入库 on the main menu. */
public class InDepotTest extends InboundBase {

    private View goods() {
        return in.findViewById(R.id.listview);
    }

    /**
     * Each entry is the quantity-and-unit text of one visible goods row, such as "2 听"; an empty
     * list means the rows were cleared.
     */
    private List<String> counts() {
        return column(goods(), R.id.single_count);
    }

    /**
     * The count is read before the click so the wait needs one new AddInDepot request and cannot
     * pass on a request from an earlier submit; the detail lines of that newest request are
     * returned.
     */
    private JSONArray submit() throws Exception {
        int n = calls("AddInDepot");
        click(in.findViewById(R.id.main_right_ll));
        await("AddInDepot", n + 1);
        return last("AddInDepot").getJSONArray("jsonDetail");
    }

    /**
     * Reads the pick list's adapter rather than its child views, so the size counts every hit
     * loaded so far across pages, not only the rows on screen.
     */
    private List<String> picks() {
        return InboundBase.<ShowGoodsInfo>items(in.findViewById(R.id.moregoods)).stream()
                .map(ShowGoodsInfo::getSalename).collect(Collectors.toList());
    }

    @Test
    public void scanAddsGoodsARepeatRaisesItAndSubmitSendsAndClears() throws Exception {
        openWith("GYS-001");
        scanGoods("6920000100108");
        JSONObject query = last("GetGdsList");
        assertEquals("GYS-001", query.getString("strCustId"));
        assertEquals("6920000100108", query.getString("strCondition"));
        assertEquals(2, query.getInt("iBillType"));
        assertEquals(List.of("可口可乐 330ml"), column(goods(), R.id.goodsname));
        assertEquals(List.of("1 听"), counts());
        // One can at a unit price of 3 gives 3; the second scan below gives 2 × 3 = 6.
        assertEquals("3", text(in, R.id.tui_money));
        // A repeat scan of the same barcode raises the existing row instead of adding a second
        // one.
        scanGoods("6920000100108");
        assertEquals(List.of("2 听"), counts());
        assertEquals("6", text(in, R.id.tui_money));

        // The supplier list shown before submitting is kept so the test can prove that submitting
        // opens a new one.
        SelectVendorDialog firstList = latest(SelectVendorDialog.class);
        JSONArray lines = submit();
        JSONObject head = last("AddInDepot").getJSONObject("jsonHead");
        assertEquals("GYS-001", head.getString("cRUId"));
        assertEquals("CK-1", head.getString("cDepotId"));
        assertEquals("BM-1", head.getString("cDepId"));
        assertEquals("001", head.getString("cMkUserId"));
        assertEquals(1, lines.length());
        assertEquals("G1001", lines.getJSONObject(0).getString("cGId"));
        // Both scans were merged into a single line with a quantity of 2.
        assertEquals(2, lines.getJSONObject(0).getInt("cReqNum"));
        assertEquals(3.0, lines.getJSONObject(0).getDouble("cPrice"), 0);
        assertEquals("6920000100108", lines.getJSONObject(0).getString("c1stBarcode"));
        assertTrue(said("提交成功"));
        assertEquals(List.of(), counts());
        assertEquals("0", text(in, R.id.tui_money));
        assertEquals("请选择", text(in, R.id.main_left_tv));
        assertTrue(new DataDao(app).readSerial("").isEmpty());
        SelectVendorDialog again = latest(SelectVendorDialog.class);
        assertNotSame(firstList, again);
        assertTrue(again.isShowing());
    }

    @Test
    public void scanningBeforeASupplierAsksForOneAndNoHitOrNoRowsAreRefused() {
        // Leaving the supplier list with its back arrow leaves the screen without a supplier.
        click(open().findViewById(R.id.fanhui));
        // With no rows, submitting is refused locally, so no AddInDepot request is sent.
        click(in.findViewById(R.id.main_right_ll));
        assertTrue(said("没有需要入库的商品"));
        assertEquals(0, calls("AddInDepot"));
        int n = calls("GetRelatedUnitListEx");
        // The two-argument scan is used because no GetGdsList request follows a scan made without
        // a supplier; the supplier list is reloaded instead, which the wait below checks.
        scan(in.<android.widget.EditText>findViewById(R.id.edit_query), "6920000100108");
        assertTrue(said("请选择供货商"));
        await("GetRelatedUnitListEx", n + 1);
        pick(latest(SelectVendorDialog.class), "GYS-001");
        // An unknown code gets a toast and adds no row.
        scanGoods("XYZ-404");
        assertTrue(said("没有找到该商品"));
        assertEquals(List.of(), counts());
    }

    @Test
    public void severalHitsOpenAPickListThatPagesOnScrollingAndAPickIsAdded() throws Exception {
        openWith("GYS-001");
        scanGoods("HS-10");
        ListView more = in.findViewById(R.id.moregoods);
        assertEquals(View.VISIBLE, more.getVisibility());
        // The first page holds 15 hits.
        assertEquals(15, picks().size());
        // Scrolling to the end and settling to idle asks for the next page.
        scrollToEnd(more);
        idleUntil(() -> picks().size() > 15);
        assertEquals(2, last("GetGdsList").getInt("iPageNum"));
        // The second page adds 3 hits, 18 in all.
        assertEquals(18, picks().size());
        idleUntil(() -> said("亲，没有更多数据了啊！"));
        // Position 16 lies on the second page, which covers positions 15 to 17.
        assertEquals("元气森林气泡水 青瓜", picks().get(16));
        // Tapping a hit hides the pick list and adds that goods as a row.
        tapRow(more, 16);
        assertEquals(View.GONE, more.getVisibility());
        assertEquals(List.of("元气森林气泡水 青瓜"), column(goods(), R.id.goodsname));

        // Three goods share one barcode: the one picked keeps the scanned code.
        scanGoods("6920000101608");
        assertEquals(List.of("元气森林气泡水 白桃", "元气森林气泡水 青瓜", "元气森林气泡水 卡曼橘"), picks());
        tapFooter(more);
        tapRow(more, 2);
        // Each pick adds a row of one bottle; together they come to 10.
        assertEquals(List.of("1 瓶", "1 瓶"), counts());
        assertEquals("10", text(in, R.id.tui_money));
        JSONObject line = submit().getJSONObject(1);
        assertEquals("G1018", line.getString("cGId"));
        assertEquals("6920000101608", line.getString("c1stBarcode"));
    }

    @Test
    public void swipeDeletesARowAndItsStoredRow() throws Exception {
        openWith("GYS-001");
        scanGoods("6920000100108");
        scanGoods("6920000100208");
        // 3 for the cola plus 2.8 for the second goods gives 5.8.
        assertEquals("5.8", text(in, R.id.tui_money));
        swipeDelete((ListView) goods(), 0);
        assertEquals(List.of("百事可乐 330ml"), column(goods(), R.id.goodsname));
        // Removing row 0 takes its price of 3 off the total, leaving 2.8.
        assertEquals("2.8", text(in, R.id.tui_money));
        // Only the remaining goods is submitted, so the swipe also removed the stored row behind
        // the deleted one.
        JSONArray lines = submit();
        assertEquals(1, lines.length());
        assertEquals("G1002", lines.getJSONObject(0).getString("cGId"));
    }

    @Test
    public void switchingSupplierWithRowsAsksFirstAndClearsThem() throws Exception {
        openWith("GYS-001");
        scanGoods("6920000100108");
        click(in.findViewById(R.id.main_left_ll));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("切换供货商会导致当前已录入商品丢失，是否继续:", Shadows.shadowOf(ask).getMessage().toString());
        // Declining keeps the entered row.
        click(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(List.of("1 听"), counts());

        click(in.findViewById(R.id.main_left_ll));
        // The count is read before confirming, because confirming reloads the supplier list.
        int n = calls("GetRelatedUnitListEx");
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        await("GetRelatedUnitListEx", n + 1);
        // Rows and total are cleared before a new supplier is chosen.
        assertEquals(List.of(), counts());
        assertEquals("0", text(in, R.id.tui_money));
        pick(latest(SelectVendorDialog.class), "GYS-004");
        assertEquals("杭州恒达商贸", text(in, R.id.main_left_tv));
        scanGoods("6920000100208");
        JSONArray lines = submit();
        // The header carries the newly picked supplier, not the first one.
        assertEquals("GYS-004", last("AddInDepot").getJSONObject("jsonHead").getString("cRUId"));
        assertEquals(1, lines.length());
        assertEquals("G1002", lines.getJSONObject(0).getString("cGId"));
    }

    @Test
    public void splitCountOneLooksUpTheBarcodePartAndCutsDateAndBatchFromTheWholeCode() throws Exception {
        openWith("GYS-002");
        // The supplier's split rule fits this code, so only its leading barcode part is sent as
        // the search condition.
        scanGoods("6920000300108240601B07");
        assertEquals("6920000300108", last("GetGdsList").getString("strCondition"));
        assertEquals(List.of("1 盒"), counts());
        // A code no rule of the supplier fits is looked up whole and counted without a split.
        scanGoods("6920000300108");
        assertEquals("6920000300108", last("GetGdsList").getString("strCondition"));
        // Scanning a code without a split opens no other screen.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        // The row shows both scans as one count, although two lines are submitted below.
        assertEquals(List.of("2 盒"), counts());

        JSONArray lines = submit();
        JSONObject line = lines.getJSONObject(0);
        assertEquals("G3001", line.getString("cGId"));
        // The batch is the tail of the whole scanned code.
        assertEquals("B07", line.getString("cBatch"));
        assertEquals("/Date(1717171200000+0800)/", line.getString("cMFGDate"));
        assertEquals("6920000300108240601B07", line.getString("c1stBarcode"));
        // Each scan is its own line with a quantity of 1.
        assertEquals(1, line.getInt("cReqNum"));
        // Each scan is stored with its own code: the whole one is a line without batch.
        line = lines.getJSONObject(1);
        assertEquals("G3001||6920000300108|1", line.getString("cGId") + "|" + line.getString("cBatch")
                + "|" + line.getString("c1stBarcode") + "|" + line.getInt("cReqNum"));
    }

    @Test
    public void splitCountOneStoresEachSerialScanAndRefusesARepeat() throws Exception {
        openWith("GYS-002");
        String one = "6920000500108SN00000001", two = "6920000500108SN00000002";
        scanGoods(one);
        scanGoods(two);
        // Each scanned code is stored as its own serial under goods G5001.
        assertEquals(List.of("2 台"), counts());
        assertEquals(2, new DataDao(app).readSerial("G5001").size());
        // Scanning the first code again is refused and the count stays at 2.
        scanGoods(one);
        assertTrue(said("商品已存在"));
        assertEquals(List.of("2 台"), counts());
        // Two units at 1999 each give 3998.
        assertEquals("3998", text(in, R.id.tui_money));

        JSONArray lines = submit();
        assertEquals(1, lines.length());
        assertEquals(2, lines.getJSONObject(0).getInt("cReqNum"));
        JSONArray serials = lines.getJSONObject(0).getJSONArray("jsonSerial");
        // cSN is the part after the goods barcode, and cBarcode keeps the whole scanned code.
        assertEquals("SN00000001|" + one, serials.getJSONObject(0).getString("cSN") + "|" + serials.getJSONObject(0).getString("cBarcode"));
        assertEquals("SN00000002|" + two, serials.getJSONObject(1).getString("cSN") + "|" + serials.getJSONObject(1).getString("cBarcode"));
    }

    @Test
    public void quantityDialogStoresBigCountTimesContentPlusSingles() throws Exception {
        openWith("GYS-001");
        // One box priced at 12 gives a total of 12.
        scanGoods("6920000300108");
        assertEquals("12", text(in, R.id.tui_money));
        tapRow(goods(), 0);
        IndepotGoodsInfo dialog = latest(IndepotGoodsInfo.class);
        assertEquals("鲜牛奶 1L", text(dialog, R.id.goods_name));
        assertEquals("箱", text(dialog, R.id.two_danwei));
        // A zero count is refused and the dialog stays open.
        type(dialog, R.id.goods_count, "0");
        click(dialog.findViewById(R.id.save));
        assertTrue(said("输入数量必须大于0"));
        assertTrue(dialog.isShowing());

        // 2 cases times a content of 12 plus 3 singles gives 27 boxes, and 27 × 12 = 324.
        type(dialog, R.id.big_count, "2");
        type(dialog, R.id.goods_count, "3");
        click(dialog.findViewById(R.id.save));
        assertFalse(dialog.isShowing());
        assertEquals(List.of("27 盒"), counts());
        assertEquals("324", text(in, R.id.tui_money));

        tapRow(goods(), 0);
        dialog = latest(IndepotGoodsInfo.class);
        // The big-unit field is shown for goods that have one.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.big_ll).getVisibility());
        // 2 × 12 + 0 = 24 boxes, and at the new price of 10 the total is 240.
        type(dialog, R.id.big_count, "2");
        type(dialog, R.id.goods_count, "0");
        type(dialog, R.id.price, "10");
        click(dialog.findViewById(R.id.save));
        assertEquals(List.of("24 盒"), counts());
        assertEquals("240", text(in, R.id.tui_money));
        JSONObject line = submit().getJSONObject(0);
        // The stored quantity and the edited price are what get submitted.
        assertEquals(24, line.getInt("cReqNum"));
        assertEquals(10.0, line.getDouble("cPrice"), 0);
    }

    @Test
    public void serialGoodsOpenTheSerialDialogThatSplitsEachCodeByTheGoodsRule() throws Exception {
        openWith("GYS-003");
        // Picked from the first page of hits, goods of iType 1 still need their serials.
        scanGoods("HS-200");
        tapRow(in.findViewById(R.id.moregoods), 0);
        IndepotSerial serial = latest(IndepotSerial.class);
        // The serial dialog fetches the goods' split rule when it opens, and scans are made only
        // after that.
        await("GetSplitRuleDetailByGoods", 1);
        assertEquals("蓝牙耳机 X1", text(serial, R.id.goods_name));
        scan(serial.findViewById(R.id.codeInput), "6920000200108240315B010001");
        // For goods split by batch, a repeated code is not refused; it raises that batch's count
        // to 2.
        scan(serial.findViewById(R.id.codeInput), "6920000200108240315B010001");
        scan(serial.findViewById(R.id.codeInput), "6920000200108240401B020002");
        ListView rows = serial.findViewById(R.id.listview);
        // Batch rows are listed newest first.
        assertEquals(List.of("批次: B02", "批次: B01"), column(rows, R.id.batch));
        assertEquals(List.of("生产日期: 2024-04-01", "生产日期: 2024-03-15"), column(rows, R.id.shengchan));
        assertEquals(List.of("数量: 1", "数量: 2"), column(rows, R.id.count));
        // A bare barcode fits no rule of the goods, so it is rejected with an error toast.
        scan(serial.findViewById(R.id.codeInput), "6920000200108");
        assertTrue(said("获取拆分规则错误"));
        key(serial, android.view.KeyEvent.KEYCODE_BACK);
        assertFalse(serial.isShowing());
        // 2 of batch B01 plus 1 of batch B02 gives 3 pairs.
        assertEquals(List.of("3 副"), counts());

        // This barcode has a single hit, so the serial dialog opens without a pick list.
        scanGoods("6920000500108");
        serial = latest(IndepotSerial.class);
        await("GetSplitRuleDetailByGoods", 2);
        // The last 8 characters of the code become the serial number.
        scan(serial.findViewById(R.id.codeInput), "692000050010812345678");
        scan(serial.findViewById(R.id.codeInput), "692000050010812345678");
        // A repeated serial is refused.
        assertTrue(said("商品已存在"));
        scan(serial.findViewById(R.id.codeInput), "692000050010887654321");
        assertEquals(List.of("序列号: 87654321", "序列号: 12345678"), column(serial.findViewById(R.id.listview), R.id.serino));
        key(serial, android.view.KeyEvent.KEYCODE_BACK);
        // The newest goods row is shown first.
        assertEquals(List.of("智能手机 Z5", "蓝牙耳机 X1"), column(goods(), R.id.goodsname));
        assertEquals(List.of("2 台", "3 副"), counts());

        // One line per goods and batch; the serials of the phones go with theirs.
        JSONArray lines = submit();
        // One line for each batch of the earbuds plus one line for the phones gives three.
        assertEquals(3, lines.length());
        JSONObject batch1 = lines.getJSONObject(0), batch2 = lines.getJSONObject(1), phones = lines.getJSONObject(2);
        assertEquals("G2001", batch1.getString("cGId"));
        assertEquals("B01", batch1.getString("cBatch"));
        assertEquals(2, batch1.getInt("cReqNum"));
        assertEquals("B02", batch2.getString("cBatch"));
        assertEquals(1, batch2.getInt("cReqNum"));
        assertEquals("G5001", phones.getString("cGId"));
        assertEquals(2, phones.getInt("cReqNum"));
        JSONArray serials = phones.getJSONArray("jsonSerial");
        // Serials are submitted in scan order, the reverse of the dialog's newest-first list.
        assertEquals("12345678", serials.getJSONObject(0).getString("cSN"));
        assertEquals("692000050010887654321", serials.getJSONObject(1).getString("cBarcode"));
    }
}
