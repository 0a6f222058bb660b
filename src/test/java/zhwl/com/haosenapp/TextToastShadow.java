package zhwl.com.haosenapp;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives text toasts a TextView, as a phone below target SDK 30 does (model.ShowToast adds that view
 * to the WindowManager), and keeps every text made, whichever way it is shown.
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {
    /**
     * Static and shared by every test in the run; this class never clears it, so tests clear it
     * themselves.
     */
    static final List<String> MADE = new ArrayList<>();

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // The list is filled here, at creation, so a text counts even if the toast is never shown.
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView view = new TextView(context);
        view.setText(text);
        toast.setView(view);
        MADE.add(String.valueOf(text));
        return toast;
    }
}
