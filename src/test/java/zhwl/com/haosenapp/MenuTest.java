/*
 * Checks the main menu and its settings. The four warehouse screens are refused until a default
 * depot is stored, then each opens its own dialog. The depot spinner in system settings loads from
 * the server and stores the chosen depot through 保存 or through the back prompt. The document
 * switches flip stored booleans. Because dialogs pile up in Robolectric's shown list, `shown`
 * takes the newest one of a type that is still showing.
 */
package zhwl.com.haosenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import apputil.BaseSale;
import calbevia.TransferQuery;
import garsanor.SaleOutMain;
import settings.ListSettings;
import settings.SettingsDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The main menu, system settings and document settings. */
public class MenuTest extends AppTest {

    private SharedPreferences settings() {
        return app.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when none is showing, unlike InboundBase.latest, which throws and ignores
     * whether a dialog is still showing.
     */
    @SuppressWarnings("unchecked")
    static <T extends Dialog> T shown(Class<T> type) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) found = d;
        return (T) found;
    }

    @Test
    public void menuNeedsDepotOpensScreensAndBackTwiceReturnsToLogin() {
        MainActivity main = mainMenu();
        int[] guarded = {R.id.inDepot, R.id.goodsOut, R.id.dbOut, R.id.dbInput};
        // The dialog count is taken so the test can prove that none of the guarded buttons opened
        // a screen.
        int dialogs = ShadowDialog.getShownDialogs().size();
        for (int id : guarded) {
            TextToastShadow.MADE.clear();
            click(main.findViewById(id));
            assertTrue(said("请先设置默认仓库"));
        }
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        click(main.findViewById(R.id.dbApply));
        // This entry is not implemented and only shows a toast.
        assertTrue(said("等待功能完善！"));

        settings().edit().putString("defaultDep", "CK-1").commit();
        click(main.findViewById(R.id.inDepot));
        assertNotNull(shown(InDepotMain.class));
        click(main.findViewById(R.id.goodsOut));
        assertNotNull(shown(SaleOutMain.class));
        click(main.findViewById(R.id.dbOut));
        assertEquals("调拨出库", ((TextView) shown(TransferQuery.class).findViewById(R.id.main_title)).getText().toString());
        // The first transfer screen is closed so the next lookup can only find the one opened by
        // dbInput.
        shown(TransferQuery.class).dismiss();
        click(main.findViewById(R.id.dbInput));
        assertEquals("调拨入库", ((TextView) shown(TransferQuery.class).findViewById(R.id.main_title)).getText().toString());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only warns; the second returns to login and finishes the menu.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(said("再按一次返回登陆界面"));
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    private Spinner openSettings(MainActivity main) {
        click(main.findViewById(R.id.settings));
        Spinner spinner = (Spinner) shown(SettingsDialog.class).findViewById(R.id.defaultDep);
        // The depot list arrives from the server, so the test idles until the spinner has an
        // adapter.
        idleUntil(() -> spinner.getAdapter() != null);
        return spinner;
    }

    @Test
    public void settingsListDepotsAndStoreTheChosenOne() {
        MainActivity main = mainMenu();
        Spinner spinner = openSettings(main);
        String[] names = {"请选择", "总仓", "东区仓", "西区仓", "门店仓"};
        assertEquals(names.length, spinner.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) assertEquals(names[i], spinner.getAdapter().getItem(i));
        // Position 0 is the prompt entry, selected when no depot is stored.
        assertEquals(0, spinner.getSelectedItemPosition());
        click(shown(SettingsDialog.class).findViewById(R.id.main_right_ll));
        assertTrue(said("请选择仓库"));
        // Saving with the prompt selected is refused and nothing is stored.
        assertFalse(settings().contains("defaultDep"));

        settings().edit().putString("defaultDep", "CK-3").commit();
        spinner = openSettings(main);
        // A stored CK-3 selects position 3, so position k stands for CK-k.
        assertEquals(3, spinner.getSelectedItemPosition());
        spinner.setSelection(2);
        click(shown(SettingsDialog.class).findViewById(R.id.main_right_ll));
        assertEquals("CK-2", settings().getString("defaultDep", ""));
        assertNull(shown(SettingsDialog.class));

        // Back asks whether to save; 确定 stores the choice, and the prompt still stores nothing.
        for (int position : new int[]{4, 0}) {
            spinner = openSettings(main);
            spinner.setSelection(position);
            key(shown(SettingsDialog.class), KeyEvent.KEYCODE_BACK);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("是否保存", shadowOf(ask).getMessage().toString());
            // The negative button carries the 确定 label and is the one that saves.
            assertEquals("确定", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idleFor(10);
            assertEquals("CK-4", settings().getString("defaultDep", ""));
            assertNull(shown(SettingsDialog.class));
        }
        assertTrue(said("请选择仓库"));
    }

    @Test
    public void documentSwitchesShowAndStoreEachSetting() {
        // Only the fourth switch starts off, because its stored value is false.
        settings().edit().putBoolean(BaseSale.listSettings[3], false).commit();
        openSettings(mainMenu());
        click(shown(SettingsDialog.class).findViewById(R.id.list_setting));
        ListSettings dialog = shown(ListSettings.class);
        int[] ids = {R.id.ruku, R.id.diaoBout, R.id.diaoBin, R.id.garsanor, R.id.pandian};
        for (int i = 0; i < ids.length; i++) {
            ToggleButton toggle = (ToggleButton) dialog.findViewById(ids[i]);
            assertEquals(i != 3, toggle.isChecked());
            toggle.performClick();
            // The default passed to getBoolean is the opposite of the expected value, so the check
            // passes only when the click actually stored the flipped value.
            assertEquals(i == 3, settings().getBoolean(BaseSale.listSettings[i], i != 3));
        }
    }
}
