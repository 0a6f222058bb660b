/*
 * Tests the sales outbound screen through the ScreenTest helpers. `start` opens the screen from
 * the main menu, with default depot CK-1, and stores it in `sale`, which `scanned`, `goods` and
 * `submit` all read, so each test calls `start` first. Rows are compared as the texts the adapter
 * draws, joined by "|", and requests as the last body `server` received for a method. The four
 * tests cover a full order, the scans and submits that are refused, swipe delete with counting up,
 * and switching customer.
 */
package zhwl.com.haosenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import database.DataDao;
import dialog.SelectVendorDialog;
import garsanor.SaleOutMain;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Sales outbound: customer, scans split by the goods' rules, swipe delete, submit. */
public class SaleOutTest extends ScreenTest {
    /**
     * EARPHONE is the 13-digit barcode of goods G2001 followed by date, batch and serial parts,
     * which its rules split out (the row shows batch B01 and serial 0001). PHONE is the barcode of
     * G5001 followed by serial 12345678.
     */
    static final String EARPHONE = "6920000200108240315B010001", PHONE = "692000050010812345678";

    /**
     * Null until `start` runs; every helper below reads it.
     */
    private SaleOutMain sale;

    private SaleOutMain start() {
        open(R.id.goodsOut);
        return sale = waitShown(SaleOutMain.class);
    }

    /**
     * Waits for the customer dialog, then taps the first row whose texts contain the name.
     */
    private void customer(String name) {
        pick((ListView) waitShown(SelectVendorDialog.class).findViewById(R.id.userlist), name);
    }

    /**
     * Waits until the list holds exactly `rows` rows, so a scan that adds no row, such as a
     * repeated serial, passes when the count is unchanged.
     */
    private void scanned(String code, int rows) {
        scan((EditText) sale.findViewById(R.id.edit_query), code);
        idleUntil(() -> goods().size() == rows);
    }

    /**
     * Row texts of the main list with footer rows left out, newest row first.
     */
    private java.util.List<String> goods() {
        return rows((ListView) sale.findViewById(R.id.listview));
    }

    private void submit() {
        click(sale.findViewById(R.id.main_right_ll));
    }

    @Test
    public void scansSplitByRulesAndSubmitsTheOrder() throws Exception {
        start();
        SelectVendorDialog users = waitShown(SelectVendorDialog.class);
        // Customers are listed with iRUType 1, while the supplier tests expect 2.
        assertEquals("客户", text(users, R.id.title));
        assertEquals(1, last("GetRelatedUnitListEx").getInt("iRUType"));
        customer("万家超市");
        assertEquals("万家超市", text(sale, R.id.main_left_tv));

        // The first scan of a goods fetches its split rules by goods id, here G2001.
        scanned(EARPHONE, 1);
        assertEquals("G2001", last("GetSplitRuleDetailByGoods").getString("strGId"));
        assertEquals("蓝牙耳机 X1|序列号: 0001|型号: HS-2001|规格: X1|批次: B01|生产日期: 2024-03-15|数量: 1", goods().get(0));
        // New rows go on top: the phone is now row 0 and the earphone row 1.
        scanned(PHONE, 2);
        assertTrue(goods().get(0).startsWith("智能手机 Z5|序列号: 12345678|"));

        submit();
        waitSaid("提交成功");
        // Head fields: customer KH-001 from the pick, depot CK-1 from the setting written by
        // `open`, and maker 001.
        JSONObject sent = last("AddOutDepot"), head = sent.getJSONObject("jsonHead");
        assertEquals("KH-001", head.getString("cRUId"));
        assertEquals("CK-1", head.getString("cDepotId"));
        assertEquals("001", head.getString("cMkUserId"));
        JSONArray lines = sent.getJSONArray("jsonDetail");
        assertEquals(2, lines.length());
        JSONObject earphone = lines.getJSONObject(0), phone = lines.getJSONObject(1);
        // The detail is sent oldest scan first, the reverse of the screen: earphone at 0, phone at
        // 1; the manufacturing date is sent in the /Date(ms+0800)/ form.
        assertEquals("G2001|B01|1|/Date(1710432000000+0800)/", earphone.getString("cGId") + "|" + earphone.getString("cBatch")
                + "|" + earphone.getInt("cReqNum") + "|" + earphone.getString("cMFGDate"));
        // The goods' price goes with each line (it was sent as 0: read from the wrong field).
        assertEquals(199.0, earphone.getDouble("cPrice"), 0.001);
        assertEquals(199.0, earphone.getDouble("cQPrice"), 0.001);
        assertEquals(1999.0, phone.getDouble("cPrice"), 0.001);
        assertEquals("G5001", phone.getString("cGId"));
        // The serial line keeps both the split serial and the whole scanned code.
        JSONObject serial = phone.getJSONArray("jsonSerial").getJSONObject(0);
        assertEquals("12345678|" + PHONE, serial.getString("cSN") + "|" + serial.getString("cBarcode"));

        // After a successful submit the rows are gone, the customer label reads "请选择" again, the
        // saved serials are empty and a new customer dialog opens.
        assertTrue(goods().isEmpty());
        assertEquals("请选择", text(sale, R.id.main_left_tv));
        assertTrue(new DataDao(app).readSaleSerial("").isEmpty());
        assertNotSame(users, waitShown(SelectVendorDialog.class));
    }

    @Test
    public void refusesScansAndSubmitsItCannotServe() throws Exception {
        start();
        SelectVendorDialog users = waitShown(SelectVendorDialog.class);
        // Closes the customer dialog without picking, leaving the screen with no customer.
        click(users.findViewById(R.id.fanhui));
        // A scan with no customer is refused before any GetGdsListSingle lookup, and the customer
        // dialog is shown again.
        scan((EditText) sale.findViewById(R.id.edit_query), PHONE);
        assertTrue(said("请先选择客户"));
        assertEquals(0, server.received("GetGdsListSingle").size());
        assertNotSame(users, waitShown(SelectVendorDialog.class));
        customer("万家超市");

        submit();
        assertTrue(said("没有需要出库的商品"));
        scanned(PHONE, 1);
        // The same serial scanned twice keeps one row, and "商品已存在" is shown.
        scanned(PHONE, 1);
        waitSaid("商品已存在");
        // No rule of G2001 fits a 13-digit code: no date, batch or serial.
        scanned("6920000200108", 2);
        assertEquals("蓝牙耳机 X1|序列号: |型号: HS-2001|规格: X1|批次: |生产日期: |数量: 1", goods().get(0));
        // This code matches several goods and opens the `moregoods` pick list with three rows;
        // tapping its footer leaves the main list at two rows, and picking the "青瓜" row adds it on
        // top.
        scan((EditText) sale.findViewById(R.id.edit_query), "6920000101608");
        ListView more = (ListView) sale.findViewById(R.id.moregoods);
        idleUntil(() -> more.getVisibility() == View.VISIBLE && rows(more).size() == 3);
        tapFooter(more);
        assertEquals(2, goods().size());
        pick(more, "青瓜");
        idleUntil(() -> goods().size() == 3);
        assertTrue(goods().get(0).startsWith("元气森林气泡水 青瓜|"));
        // A search of no hit, typed over the pick list, shows the goods again.
        scan((EditText) sale.findViewById(R.id.edit_query), "6920000101608");
        idleUntil(() -> more.getVisibility() == View.VISIBLE);
        scan((EditText) sale.findViewById(R.id.edit_query), "6920000999999");
        waitSaid("没有找到该商品");
        assertEquals(View.VISIBLE, sale.findViewById(R.id.listview).getVisibility());

        // Rows are now picked goods, earphone, phone, so index 1 deletes the earphone and the sent
        // detail is phone (G5001) then picked goods (G1017), in scan order.
        assertTrue(goods().get(1).startsWith("蓝牙耳机 X1|"));
        swipeDelete((ListView) sale.findViewById(R.id.listview), 1);
        assertEquals(2, goods().size());
        submit();
        waitSaid("提交成功");
        JSONArray lines = last("AddOutDepot").getJSONArray("jsonDetail");
        assertEquals(2, lines.length());
        assertEquals("G5001|G1017", lines.getJSONObject(0).getString("cGId") + "|" + lines.getJSONObject(1).getString("cGId"));
    }

    @Test
    public void swipeDeletesItsRowAloneAndPlainGoodsCountUp() throws Exception {
        start();
        customer("万家超市");
        // Two earphones with serials 0031 and 0032 make two rows; row 0 is 0032, the newer one,
        // and the swipe removes only that row.
        scanned("6920000200108240315B010031", 1);
        scanned("6920000200108240315B010032", 2);
        swipeDelete((ListView) sale.findViewById(R.id.listview), 0);
        assertEquals(1, goods().size());
        assertTrue(goods().get(0).startsWith("蓝牙耳机 X1|序列号: 0031|"));
        // A plain 13-digit code has no serial, so each scan raises the one row's count: 1, 2, then
        // 3.
        for (int i = 1; i <= 3; i++) {
            final String count = "数量: " + i;
            scan((EditText) sale.findViewById(R.id.edit_query), "6920000100108");
            idleUntil(() -> goods().get(0).endsWith(count));
        }
        submit();
        waitSaid("提交成功");
        JSONArray lines = last("AddOutDepot").getJSONArray("jsonDetail");
        assertEquals(2, lines.length());
        // Sent oldest first: the earphone with count 1, then G1001 with count 3.
        assertEquals("G2001 1|G1001 3", lines.getJSONObject(0).getString("cGId") + " " + lines.getJSONObject(0).getInt("cReqNum")
                + "|" + lines.getJSONObject(1).getString("cGId") + " " + lines.getJSONObject(1).getInt("cReqNum"));
    }

    @Test
    public void switchingCustomerDropsTheScannedRows() throws Exception {
        start();
        customer("万家超市");
        scanned(PHONE, 1);
        // Tapping the customer label while rows exist asks for confirmation; "确定" clears the rows
        // and opens the customer dialog.
        click(sale.findViewById(R.id.main_left_ll));
        assertEquals("切换供货商会导致当前已录入商品丢失，是否继续:", alertText());
        answer("确定");
        assertTrue(goods().isEmpty());
        customer("便利蜂门店");
        assertEquals("便利蜂门店", text(sale, R.id.main_left_tv));
        // The dropped rows stay dropped: the next scan shows only its own row.
        scanned("6920000100108", 1);
        submit();
        waitSaid("提交成功");
        JSONObject sent = last("AddOutDepot");
        // The head carries the second customer, KH-002.
        assertEquals("KH-002", sent.getJSONObject("jsonHead").getString("cRUId"));
        JSONArray lines = sent.getJSONArray("jsonDetail");
        assertEquals(1, lines.length());
        assertEquals("G1001", lines.getJSONObject(0).getString("cGId"));
    }
}
