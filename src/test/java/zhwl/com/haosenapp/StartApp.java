/*
 * Launches LoginActivity under Robolectric, waits for `BaseApp.strHost` to be set, then prints the
 * visible texts of the window's view tree and the toast texts made so far. It then draws the decor
 * view with native graphics at 360×640 dp and saves it as a PNG under target.
 */
package zhwl.com.haosenapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apputil.BaseApp;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the launcher activity against the stand-in server, its screen
 * printed and saved as target/login-screen.png. Not part of the normal test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // `setup()` runs the activity through create, start and resume; the idles then let delayed
        // work on the main looper run.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idleFor(2100);
        idleUntil(() -> BaseApp.strHost != null);
        idleFor(500);
        View root = login.getWindow().getDecorView();
        System.out.println("Stand-in server: 127.0.0.1:" + server.getPort() + ", handshake host " + BaseApp.strHost);
        System.out.println("On screen:");
        print(root);
        System.out.println("Messages shown: " + TextToastShadow.MADE);
        // The bitmap takes the decor view's laid-out size; `Bitmap.createBitmap` throws if the
        // width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/login-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first and skips any view that is not VISIBLE, together with its
     * children; a TextView with empty text prints its hint in parentheses.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
