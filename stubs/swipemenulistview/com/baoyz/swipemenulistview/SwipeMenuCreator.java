/*
 * Stand-in for the unavailable com.baoyz.swipemenulistview library, written from the app's callers
 * (InDepotMain, SaleOutMain, TransferOutAndIn, IndepotSerial), not from the library itself.
 */
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of one row. SwipeMenuListView calls it once for every row view it builds.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
