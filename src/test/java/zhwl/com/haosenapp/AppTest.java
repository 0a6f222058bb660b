package zhwl.com.haosenapp;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import apputil.BaseApp;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.WarehouseServer;

/** Runs the app against the stand-in server on a free loopback port, as the settings dialog points it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected WarehouseServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port, and getPort gives the number written into the
        // preferences below.
        server = WarehouseServer.start(0, Paths.get("stubs/server/data"));
        app = RuntimeEnvironment.getApplication();
        // Windows open in touch mode, as on a phone worked by finger: lists keep no selection.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("860000000000001");
        // These preferences take the place of what the settings dialog saves. commit writes them
        // before any activity starts.
        app.getSharedPreferences("logininfo", Context.MODE_PRIVATE).edit().putInt("first", 1)
                .putString("address", "127.0.0.1").putString("port", "" + server.getPort())
                .putString("number", "91348").commit();
        // Static session state outlives a test in the same JVM, so clearing it keeps one test's
        // login out of the next.
        BaseApp.strHost = null;
        BaseApp.UserSession = null;
        BaseApp.LOGINNO = null;
        // This makes said see only the current test's toasts.
        TextToastShadow.MADE.clear();
    }

    @After
    public void stopServer() {
        server.stop();
        // A phone never calls Application.onTerminate; Robolectric calls it after each test, and
        // BaseApplication's would end the test JVM. Without the application it is skipped.
        RuntimeEnvironment.application = null;
    }

    /** Runs the main looper until the condition holds, as replies arrive from background threads. */
    protected static void idleUntil(BooleanSupplier condition) {
        // The limit is 15 s of wall-clock time, and fail ends the test with an assertion error.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets background threads post their replies before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idleFor(long millis) {
        // This advances the looper's own clock, so delayed tasks run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static boolean said(String text) {
        return TextToastShadow.MADE.contains(text);
    }

    protected static void waitSaid(String text) {
        idleUntil(() -> said(text));
    }

    /** Types into a field and presses Enter, as a scanner does. */
    protected static void scan(EditText field, String code) {
        field.setText(code);
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
    }

    protected static void click(View view) {
        // performClick is true only when a click listener ran, so a view with none fails here.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void key(android.app.Dialog dialog, int keyCode) {
        dialog.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the login screen; the stand-in's licence answer keeps it there. */
    protected LoginActivity login(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This runs the login screen's tasks delayed by up to 2.1 s, then waits for the host to be
        // set.
        idleFor(2100);
        idleUntil(() -> BaseApp.strHost != null);
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        click(login.findViewById(R.id.loginbtn));
        return login;
    }

    /** Starts the main menu behind the licence check: a login reply sets the session first. */
    protected MainActivity mainMenu() {
        login("001", "123");
        waitSaid("服务已到期\n请重新购买软件");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
