package zhwl.com.haosenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import apputil.BaseApp;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {

    @Test
    public void startShowsVersionLastUserAndHandshakes() {
        app.getSharedPreferences("logininfo", Context.MODE_PRIVATE).edit().putString("username", "001").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("版本号：1.06.08_04", ((TextView) login.findViewById(R.id.version)).getText().toString());
        assertEquals("001", ((EditText) login.findViewById(R.id.username)).getText().toString());
        assertTrue(login.findViewById(R.id.password).hasFocus());
        idleFor(2100);
        idleUntil(() -> BaseApp.strHost != null);
        assertEquals("127.0.0.1", BaseApp.strHost);
        assertEquals("" + server.getPort(), BaseApp.strPort);
        assertEquals("datasnap/rest/TServerMethods1/", BaseApp.strUrl);
    }
}
