package model;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

import zhwl.com.haosenapp.R;

/**
 * An input field with a clear icon at its end, shown while it has focus and text; a tap on the
 * icon empties it. Works through overrides, so listeners set by the app stay untouched.
 */
public class ClearEditText extends AppCompatEditText {
    private Drawable clearIcon;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_clear);
        // setCompoundDrawables draws with the drawable's own bounds, so without these the icon
        // would have zero size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        updateIcon();
    }

    private void updateIcon() {
        // TextView calls onTextChanged from its own constructor, before init() has run.
        if (clearIcon == null) {
            return;
        }
        boolean show = isFocused() && length() > 0;
        Drawable[] d = getCompoundDrawables();
        // Slot 2 is the right-hand drawable and the other three are passed back as they were. It
        // is only swapped when shown and wanted differ, so text changes that keep the state don't
        // set the drawables again.
        if ((d[2] == clearIcon) != show) {
            setCompoundDrawables(d[0], d[1], show ? clearIcon : null, d[3]);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == clearIcon) {
            int right = getWidth() - getPaddingRight();
            // The hit zone runs from the icon's left edge to the view's right edge, padding
            // included. Width 300, padding 10 and icon 48 give x from 242 to 300.
            if (event.getX() >= right - clearIcon.getBounds().width() && event.getX() <= getWidth()) {
                setText("");
            }
        }
        // The event is passed on even after clearing, so the usual cursor and focus handling still
        // runs.
        return super.onTouchEvent(event);
    }
}
