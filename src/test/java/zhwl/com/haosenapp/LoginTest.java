/*
 * Checks the login screen against a local WarehouseServer: the startup handshake that fills the
 * host, port and URL statics of BaseApp, validation of the login form, the user fields kept after
 * login, the licence reply that decides whether MainActivity opens, the password-guarded server
 * settings, the update offer and download, and exiting with the back key. Results are read from
 * the requests the server logged and from the toasts TextToastShadow records. Several tests set
 * BaseApp statics or call the handler directly to reach a branch that a server reply alone cannot
 * reach.
 */
package zhwl.com.haosenapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import apputil.AppNet;
import apputil.BaseApp;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.WarehouseServer;

public class LoginTest extends AppTest {

    @Test
    public void startShowsVersionLastUserAndHandshakes() {
        // With a stored username the field is prefilled and focus moves to the password field.
        app.getSharedPreferences("logininfo", Context.MODE_PRIVATE).edit().putString("username", "001").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("版本号：1.06.08_04", ((TextView) login.findViewById(R.id.version)).getText().toString());
        assertEquals("001", ((EditText) login.findViewById(R.id.username)).getText().toString());
        assertTrue(login.findViewById(R.id.password).hasFocus());
        // The logo is still shown at 1900 ms and gone by 2100 ms.
        idleFor(1900);
        assertEquals(View.VISIBLE, login.showLogo.getVisibility());
        idleFor(200);
        assertEquals(View.GONE, login.showLogo.getVisibility());
        // The handshake runs in the background, so the test idles until it sets strHost.
        idleUntil(() -> BaseApp.strHost != null);
        assertEquals("127.0.0.1", BaseApp.strHost);
        assertEquals("" + server.getPort(), BaseApp.strPort);
        // The HTTP port and the TCP port both come from the server's single port.
        assertEquals("" + server.getPort(), BaseApp.tcpPort);
        assertEquals("datasnap/rest/TServerMethods1/", BaseApp.strUrl);
        assertEquals("91348", server.received("gethostinfo").get(0).optString("CompID"));
        idleFor(500);
        assertNull("no update is offered for the same version", ShadowDialog.getLatestDialog());
    }

    @Test
    public void unknownCompanyShowsTheServerMessage() {
        app.getSharedPreferences("logininfo", Context.MODE_PRIVATE).edit().putString("number", "99999").commit();
        Robolectric.buildActivity(LoginActivity.class).setup();
        // The server's reply names the unknown company number, and the host stays unset because
        // the handshake failed.
        idleUntil(() -> TextToastShadow.MADE.stream().anyMatch(t -> t.contains("99999")));
        assertNull(BaseApp.strHost);
    }

    @Test
    public void loginRefusesEmptyAndWrongAndEndsOnTheLicenceAnswer() {
        // Empty fields are refused locally, so no EmpLogin request is sent.
        LoginActivity login = login("", "");
        assertTrue(said("用户名和密码不能为空！"));
        assertTrue(server.received("EmpLogin").isEmpty());

        ((EditText) login.findViewById(R.id.username)).setText("001");
        ((EditText) login.findViewById(R.id.password)).setText("999");
        login.submit();
        waitSaid("用户名或密码错误");
        // A wrong password creates no session.
        assertNull(BaseApp.UserSession);

        ((EditText) login.findViewById(R.id.password)).setText("123");
        login.submit();
        // A correct password still ends on the licence message, but by then the user fields below
        // are filled.
        waitSaid("服务已到期\n请重新购买软件");
        assertNotNull(BaseApp.UserSession);
        assertEquals("001", BaseApp.LOGINNO);
        assertEquals("张三", BaseApp.LOGINNAME);
        assertEquals("BM-1", BaseApp.DEPNO);
        assertEquals(0, BaseApp.CHECKDAY);
        // The server-time offset is checked to lie within a minute of the local clock.
        assertTrue(Math.abs(BaseApp.timeLong) < 60000);
        // Index 1 is the second EmpLogin, the one with the correct password.
        JSONObject sent = server.received("EmpLogin").get(1);
        assertEquals("860000000000001", sent.optString("strMachineCode"));
        // The login screen stays open and starts no other activity.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("001", app.getSharedPreferences("logininfo", Context.MODE_PRIVATE).getString("username", ""));
    }

    @Test
    public void loginBeforeAnyHandshakeHandshakesFirst() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idleUntil(() -> BaseApp.strHost != null);
        // The login button has to notice the missing host and hand-shake again before it logs in.
        BaseApp.strHost = null; // as a failed handshake leaves it
        ((EditText) login.findViewById(R.id.username)).setText("001");
        ((EditText) login.findViewById(R.id.password)).setText("123");
        click(login.findViewById(R.id.loginbtn));
        waitSaid("服务已到期\n请重新购买软件");
        // The extra handshake is recognised by its strCompNo field, unlike the startup request
        // checked by CompID.
        assertTrue(server.received("gethostinfo").stream().anyMatch(j -> j.optString("strCompNo").equals("91348")));
        assertNotNull(BaseApp.UserSession);
    }

    @Test
    public void withoutThePhonePermissionLoginSendsNoMachineCode() {
        // The permission is denied both to the app and to the telephony shadow, so the machine
        // code cannot be read.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        LoginActivity login = login("001", "123");
        waitSaid("服务已到期\n请重新购买软件");
        BaseApp.strHost = null; // the next login goes out from the handshake's reply
        // The toasts are cleared so the next wait sees the second login's message and not the
        // first one.
        TextToastShadow.MADE.clear();
        login.submit();
        waitSaid("服务已到期\n请重新购买软件");
        assertEquals(2, server.received("EmpLogin").size());
        // Neither the direct login nor the one sent after a new handshake carries a machine code.
        for (JSONObject sent : server.received("EmpLogin")) assertFalse(sent.has("strMachineCode"));
    }

    /** No stand-in may give licence days, so the test hands the handler a reply of its own. */
    @Test
    public void licenceDaysDecideTheWayToTheMainMenu() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        reply(login, 10);
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(reminder).getMessage().toString().contains("10"));
        assertNull(shadowOf(login).getNextStartedActivity());
        // With 10 days left a reminder is shown, and the main menu opens only after the button is
        // pressed.
        click(reminder.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With 45 days left the main menu opens at once, with no reminder.
        reply(again, 45);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    /**
     * Builds the reply in the shape the handler parses, an array of a quoted JSON string and true,
     * and runs it on the test thread by calling handleMessage directly.
     */
    private static void reply(LoginActivity login, int days) throws Exception {
        JSONObject user = new JSONObject().put("cId", "001").put("cName", "张三").put("cDepId", "BM-1")
                .put("cRoleId", "1").put("cValidity", days).put("cLogicCode", "")
                .put("cSRVTime", "/Date(" + System.currentTimeMillis() + "+0800)/");
        JSONObject result = new JSONObject().put("strCompToken", "T1").put("jsonLoginUser", user);
        Message msg = Message.obtain(login.handler, AppNet.strWhat,
                "{\"result\":[" + JSONObject.quote(result.toString()) + ",true]}");
        login.handler.handleMessage(msg);
    }

    @Test
    public void settingsBehindPasswordSaveAndHandshakeWithTheNewServer() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idleUntil(() -> BaseApp.strHost != null);
        click(login.findViewById(R.id.settings));
        Dialog check = ShadowDialog.getLatestDialog();
        ((EditText) check.findViewById(R.id.editText)).setText("123456");
        click(check.findViewById(R.id.sure));
        // A wrong password keeps the settings closed.
        assertTrue(said("输入密码错误"));
        ((EditText) check.findViewById(R.id.editText)).setText("PASSWORD_PLACEHOLDER");
        click(check.findViewById(R.id.sure));
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        assertFalse(check.isShowing());

        EditText address = settings.findViewById(R.id.address);
        // Each of these key codes fills the address field with one of two preset hosts.
        key(settings, 137);
        assertEquals("server-b.example", address.getText().toString());
        key(settings, 138);
        assertEquals("server-a.example", address.getText().toString());

        // A second server built from the same data shows that saving makes the app hand-shake with
        // the new address.
        WarehouseServer other = WarehouseServer.start(0, Paths.get("stubs/server/data"));
        try {
            address.setText("127.0.0.1");
            ((EditText) settings.findViewById(R.id.port)).setText("");
            click(settings.findViewById(R.id.sure));
            // An empty port is refused and the dialog stays open.
            assertTrue(said("输入不正确"));
            ((EditText) settings.findViewById(R.id.port)).setText("" + other.getPort());
            click(settings.findViewById(R.id.sure));
            assertFalse(settings.isShowing());
            SharedPreferences sp = app.getSharedPreferences("logininfo", Context.MODE_PRIVATE);
            assertEquals("" + other.getPort(), sp.getString("port", ""));
            // Saving stores the port and starts a handshake whose reply sets strPort.
            idleUntil(() -> ("" + other.getPort()).equals(BaseApp.strPort));
            assertEquals("91348", other.received("gethostinfo").get(0).optString("strCompNo"));
        } finally {
            // The second server is stopped even when an assertion fails.
            other.stop();
        }
    }

    @Test
    public void updateIsOfferedDownloadedAndInstalledOrCancelled() throws Exception {
        // Builds a data folder with an update manifest and an APK file, so the shared server
        // offers an update.
        Path data = Files.createTempDirectory("update");
        Files.createDirectories(data.resolve("update"));
        Files.copy(Paths.get("stubs/server/data/seed.json"), data.resolve("seed.json"));
        Files.writeString(data.resolve("update/version.json"),
                "{\"versionCode\":20,\"versionName\":\"1.06.09\",\"notes\":\"修正入库\",\"apk\":\"haosenapp.apk\"}");
        byte[] apk = new byte[20000];
        // The bytes follow a pattern so the download can be compared byte for byte.
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 7);
        Files.write(data.resolve("update/haosenapp.apk"), apk);
        // The shared server is restarted on the new folder, and its port is stored so the login
        // screen contacts it.
        server.stop();
        server = WarehouseServer.start(0, data);
        app.getSharedPreferences("logininfo", Context.MODE_PRIVATE).edit().putString("port", "" + server.getPort()).commit();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) offer.findViewById(R.id.content)).getText().toString().contains("修正入库"));
        click(offer.findViewById(R.id.cancle_tv));
        assertFalse(offer.isShowing());
        // Cancelling the offer starts no installer.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Asking again shows a new offer, which is told apart from the old one by identity.
        login.getService();
        idleUntil(() -> ShadowDialog.getLatestDialog() != offer);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.update_tv));
        Intent[] installer = new Intent[1];
        // A one-element array holds the intent because the lambda can only capture a final
        // variable.
        idleUntil(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        // The file the installer opens matches the bytes the server served.
        assertArrayEquals(apk, Files.readAllBytes(new File(installer[0].getData().getPath()).toPath()));
    }

    @Test
    public void backWarnsThenEndsTheAppAndOnlyClosesAPendingRequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idleUntil(() -> BaseApp.strHost != null);
        ((EditText) login.findViewById(R.id.username)).setText("001");
        ((EditText) login.findViewById(R.id.password)).setText("123");
        login.submit();
        // A login that has been sent shows a progress dialog.
        assertTrue(login.progressDialog.isShowing());
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only closes the pending request's dialog, with no exit warning.
        assertFalse(login.progressDialog.isShowing());
        assertFalse(said("再按一次退出程序"));

        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(said("再按一次退出程序"));
        // The exit is turned into an exception so the test JVM keeps running, and checkPermission
        // allows everything so the old manager can be put back afterwards.
        SecurityManager keep = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("the app did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The previous manager is restored even when the exit never happens.
            System.setSecurityManager(keep);
        }
        assertTrue(login.isFinishing());
    }
}
