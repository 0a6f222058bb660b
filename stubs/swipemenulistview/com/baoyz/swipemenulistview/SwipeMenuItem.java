/*
 * Stand-in for the unavailable com.baoyz.swipemenulistview library, written from the app's callers
 * (InDepotMain, SaleOutMain, TransferOutAndIn, IndepotSerial), not from the library itself.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * One button of a row's menu: a background, a width in pixels and an icon.
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private int width;
    private int icon;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int resId) {
        this.icon = resId;
    }

    int getWidth() {
        return width;
    }

    /** The view shown for this item: its icon centered on its background. */
    ImageView createView() {
        ImageView view = new ImageView(context);
        view.setBackground(background);
        view.setScaleType(ImageView.ScaleType.CENTER);
        if (icon != 0) {
            view.setImageResource(icon);
        }
        return view;
    }
}
