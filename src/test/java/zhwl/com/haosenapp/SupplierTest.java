/*
 * Tests choosing a supplier on the inbound screen, where `open` from InboundBase returns the
 * supplier dialog and `in` is the inbound screen. `names` reads the company names of the UserInfo
 * items behind the dialog's list, and `scrollVendors` scrolls to the end and waits for the next
 * page. The expected counts follow the server's data: 19 suppliers, 15 per page, 16 of them with
 * "商贸" in the name. The tests cover the request fields and pick, paging and search, the
 * new-supplier offer and save, the customer form's price level, and form validation.
 */
package zhwl.com.haosenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import dialog.AddUserDialog;
import dialog.SelectVendorDialog;

import java.util.List;
import java.util.stream.Collectors;

import model.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Choosing a supplier and the new supplier form, from 入库 on the main menu. */
public class SupplierTest extends InboundBase {

    /**
     * Names come from the adapter's items, not from drawn rows.
     */
    private static List<String> names(SelectVendorDialog vendors) {
        return InboundBase.<UserInfo>items(vendors.findViewById(R.id.userlist)).stream()
                .map(UserInfo::getComName).collect(Collectors.toList());
    }

    /**
     * Records the count before scrolling and waits until it grows, so a further page must exist.
     */
    private void scrollVendors(SelectVendorDialog vendors) {
        int rows = names(vendors).size();
        scrollToEnd(vendors.findViewById(R.id.userlist));
        idleUntil(() -> names(vendors).size() > rows);
    }

    @Test
    public void pickingASupplierSetsTheTitleAndFetchesItsSplitRules() throws Exception {
        // The first request asks for suppliers (iRUType 2), query type 4, with an empty condition.
        SelectVendorDialog vendors = open();
        assertEquals("供货商", text(vendors, R.id.title));
        assertEquals("供货商数量: 19", text(vendors, R.id.usercount));
        JSONObject first = last("GetRelatedUnitListEx");
        assertEquals(2, first.getInt("iRUType"));
        assertEquals(4, first.getInt("iQueryType"));
        assertEquals("", first.getString("strCondition"));

        // Picking closes the dialog, puts the name on the inbound screen and requests split rules
        // for that supplier id.
        pick(vendors, "GYS-002");
        assertFalse(vendors.isShowing());
        assertEquals("光明乳业配送", text(in, R.id.main_left_tv));
        assertEquals("GYS-002", last("GetSplitRuleDetailByRU").getString("strRUId"));
    }

    @Test
    public void searchFiltersEmptySearchListsAllAndScrollingLoadsEveryPage() throws Exception {
        SelectVendorDialog vendors = open();
        // Worked case: page one holds 15 of 19; one scroll loads the other 4, and the no-more-data
        // message follows.
        assertEquals(15, names(vendors).size());
        scrollVendors(vendors);
        assertEquals(19, names(vendors).size());
        assertTrue(said("亲，没有更多数据了啊！"));

        // 16 suppliers are named 商贸: the second page asks with the typed condition.
        scan(vendors.findViewById(R.id.edit_query), "商贸", "GetRelatedUnitListEx");
        // The search count is 16 but the first page holds 15; the second page adds the 16th.
        assertEquals("供货商数量: 16", text(vendors, R.id.usercount));
        assertEquals(15, names(vendors).size());
        scrollVendors(vendors);
        assertEquals("商贸", last("GetRelatedUnitListEx").getString("strCondition"));
        List<String> found = names(vendors);
        assertEquals(16, found.size());
        // Sixteen distinct matching names means no row repeats across the two pages.
        assertEquals(16, found.stream().distinct().filter(n -> n.contains("商贸")).count());

        // Clearing the search sends "HZ" as the condition, and the full list of 19 comes back.
        scan(vendors.findViewById(R.id.edit_query), "", "GetRelatedUnitListEx");
        assertEquals("HZ", last("GetRelatedUnitListEx").getString("strCondition"));
        assertEquals("供货商数量: 19", text(vendors, R.id.usercount));
        assertEquals("华东饮料批发", names(vendors).get(0));
    }

    @Test
    public void noMatchOffersANewSupplierThatShowsInTheReloadedList() throws Exception {
        SelectVendorDialog vendors = open();
        // A search with no match offers to create the supplier; the positive button opens the
        // form.
        scan(vendors.findViewById(R.id.edit_query), "永辉超市", "GetRelatedUnitListEx");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该供货商不存在,是否新建供货商", Shadows.shadowOf(ask).getMessage().toString());
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));

        AddUserDialog form = latest(AddUserDialog.class);
        assertEquals("新增供货商", text(form, R.id.title));
        // The supplier form hides the radio group.
        assertEquals(View.GONE, form.findViewById(R.id.radiogroup).getVisibility());
        type(form, R.id.comname, "永辉超市");
        type(form, R.id.comphone, "021-66000020");
        type(form, R.id.linkname, "马经理");
        type(form, R.id.userqk, "12.5");
        // The call count is taken before saving so that the reload can be awaited as one more
        // request.
        int n = calls("GetRelatedUnitListEx");
        click(form.findViewById(R.id.saveuser));
        await("AddCust", 1);
        await("GetRelatedUnitListEx", n + 1);
        assertTrue(said("注册成功"));
        assertFalse(form.isShowing());
        JSONObject cust = last("AddCust").getJSONObject("jsonCust");
        assertEquals("永辉超市", cust.getString("cCName"));
        // The saved supplier carries customer type 2 and the typed opening debt as cReceivable.
        assertEquals(2, cust.getInt("iCustType"));
        assertEquals("021-66000020", cust.getString("cCTel"));
        assertEquals("马经理", cust.getString("cLinkMan"));
        assertEquals(12.5, cust.getDouble("cReceivable"), 0);
        assertEquals("001", cust.getString("cEmplNo"));

        // The reload lists all suppliers again from page 1; the new one comes last.
        assertEquals("供货商数量: 20", text(vendors, R.id.usercount));
        // The 20th supplier falls on page two, so a scroll is needed before it shows at index 19.
        assertEquals(15, names(vendors).size());
        scrollVendors(vendors);
        assertEquals(20, names(vendors).size());
        assertEquals("永辉超市", names(vendors).get(19));
    }

    @Test
    public void customerFormSendsThePriceLevelChecked() throws Exception {
        MainActivity main = mainMenu();
        // Each pair is a radio button and the cPriceLevel it should send: rbtwo gives 1, rbfive
        // gives 4; each round builds a new form with type argument 1 straight from the main menu.
        for (int[] level : new int[][]{{R.id.rbtwo, 1}, {R.id.rbfive, 4}}) {
            AddUserDialog form = new AddUserDialog(main, R.style.selectUserDialog, 1);
            form.show();
            type(form, R.id.comname, "永辉超市");
            type(form, R.id.userqk, "0");
            form.findViewById(level[0]).performClick();
            // Counted again in each round, so the await matches this save.
            int n = calls("AddCust");
            click(form.findViewById(R.id.saveuser));
            await("AddCust", n + 1);
            assertEquals(level[1], last("AddCust").getJSONObject("jsonCust").getInt("cPriceLevel"));
        }
    }

    @Test
    public void newSupplierFormRefusesNoNameOrCardAndAMissingOrBadAmount() {
        // Validation order: an empty save asks for a name or card, then "sure" asks for the
        // opening debt, then "1a" gives a format error; no AddCust is sent and the form stays
        // open.
        SelectVendorDialog vendors = open();
        click(vendors.findViewById(R.id.add_user));
        AddUserDialog form = latest(AddUserDialog.class);
        click(form.findViewById(R.id.saveuser));
        assertTrue(said("请输入姓名或卡号"));
        type(form, R.id.cardno, "C-0001");
        click(form.findViewById(R.id.sure));
        assertTrue(said("请输入期初欠款"));
        type(form, R.id.userqk, "1a");
        click(form.findViewById(R.id.saveuser));
        assertTrue(said("输入格式有错误..."));
        idleFor(200);
        assertEquals(0, calls("AddCust"));
        assertTrue(form.isShowing());
    }
}
