/*
 * Stand-in for the unavailable com.baoyz.swipemenulistview library, written from the app's callers
 * (InDepotMain, SaleOutMain, TransferOutAndIn, IndepotSerial), not from the library itself.
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items one row shows at its end after a left swipe, in the order they were added. An item's
 * place in this list is the index given to SwipeMenuListView.OnMenuItemClickListener.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
