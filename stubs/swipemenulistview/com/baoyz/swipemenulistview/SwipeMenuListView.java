/*
 * Stand-in for the unavailable com.baoyz.swipemenulistview library, written from the app's callers
 * (InDepotMain, SaleOutMain, TransferOutAndIn, IndepotSerial), not from the library itself.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows show a menu at their end after a left swipe.
 *
 * setAdapter wraps the given adapter: every row becomes a container holding the adapter's own view
 * and a strip with one view per menu item. A left swipe slides the row's view left and the strip in;
 * released past half the menu's width the menu stays open, otherwise it closes. While a menu is
 * open, a swipe back on that row or any tap that is not on one of its items closes it (that touch
 * does nothing else). A tap on an item calls OnMenuItemClickListener with the row's adapter
 * position and the item's index; the menu then closes unless the listener returns true. Without an
 * open menu, touches go to the ListView as usual, so item clicks and scrolling keep working.
 */
public class SwipeMenuListView extends ListView {

    /** Called when a menu item is tapped. Returning false closes the menu, true keeps it open. */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int openPosition = INVALID_POSITION;

    // The gesture being handled. forward: the ListView itself sees it; dragging: a row follows it.
    private SwipeRow touchRow;
    private float downX;
    private float downY;
    private float startOffset;
    private int tapIndex = -1;
    private boolean forward;
    private boolean dragging;
    private boolean vertical;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
        // Unlike the library, whose setter only stores the creator, this stub also closes any open
        // menu and rebuilds the rows shown.
        closeMenu();
        if (getAdapter() != null) {
            invalidateViews();
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        closeMenu();
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                dragging = false;
                vertical = false;
                tapIndex = -1;
                touchRow = rowAt(x, y);
                SwipeRow open = openRow();
                if (open == null) {
                    openPosition = INVALID_POSITION;
                    forward = true;
                    startOffset = 0;
                    break;
                }
                // A menu is open: this gesture is ours. It taps an item, swipes the open row
                // back, or closes the menu.
                forward = false;
                if (touchRow == open) {
                    startOffset = open.offset;
                    tapIndex = open.itemAt(x - open.getLeft(), y - open.getTop());
                } else {
                    closeMenu();
                    startOffset = 0;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = x - downX;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!dragging && !vertical && Math.abs(y - downY) > slop
                        && Math.abs(y - downY) > Math.abs(dx)) {
                    vertical = true;
                }
                if (!dragging && !vertical && touchRow != null && touchRow.menuWidth > 0
                        && Math.abs(dx) > slop && (dx < 0 || startOffset < 0)) {
                    dragging = true;
                    tapIndex = -1;
                    if (forward) {
                        // The ListView saw the start of the gesture: end it there.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        forward = false;
                    }
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    touchRow.setOffset(startOffset + dx);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (dragging) {
                    // Any other open menu was closed on ACTION_DOWN: only this row can be open.
                    boolean stayOpen = up && touchRow.offset < -touchRow.menuWidth / 2f;
                    touchRow.setOffset(stayOpen ? -touchRow.menuWidth : 0);
                    openPosition = stayOpen ? touchRow.position : INVALID_POSITION;
                } else if (!forward && touchRow != null && touchRow == openRow()) {
                    int index = touchRow.itemAt(x - touchRow.getLeft(), y - touchRow.getTop());
                    if (up && tapIndex >= 0 && index == tapIndex) {
                        clickMenuItem(touchRow, index);
                    } else {
                        closeMenu();
                    }
                }
                dragging = false;
                touchRow = null;
                break;
            default:
                break;
        }
        return forward ? super.dispatchTouchEvent(ev) : true;
    }

    private SwipeRow rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeRow ? (SwipeRow) child : null;
    }

    private SwipeRow openRow() {
        if (openPosition == INVALID_POSITION) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SwipeRow && ((SwipeRow) child).position == openPosition) {
                return (SwipeRow) child;
            }
        }
        return null;
    }

    private void closeMenu() {
        SwipeRow open = openRow();
        if (open != null) {
            open.setOffset(0);
        }
        openPosition = INVALID_POSITION;
    }

    private void clickMenuItem(SwipeRow row, int index) {
        boolean keepOpen = false;
        if (onMenuItemClickListener != null) {
            keepOpen = onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        }
        if (!keepOpen) {
            closeMenu();
        }
    }

    /** One row: the wrapped adapter's view with the menu strip laid out over its end. */
    private class SwipeRow extends ViewGroup {

        private final LinearLayout strip;
        private View content;
        private SwipeMenu menu;
        private SwipeMenuCreator creator;
        private int position;
        private int menuWidth;
        private float offset;

        SwipeRow(Context context) {
            super(context);
            strip = new LinearLayout(context);
            strip.setOrientation(LinearLayout.HORIZONTAL);
            strip.setVisibility(INVISIBLE);
            addView(strip);
        }

        void bind(View view, int position) {
            this.position = position;
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                if (view.getLayoutParams() == null) {
                    view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
                }
                content = view;
                addView(view, 0);
            }
            if (creator != menuCreator) {
                buildMenu();
            }
            setOffset(position == openPosition ? -menuWidth : 0);
        }

        private void buildMenu() {
            creator = menuCreator;
            menu = new SwipeMenu();
            if (creator != null) {
                creator.create(menu);
            }
            strip.removeAllViews();
            menuWidth = 0;
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                View itemView = items.get(i).createView();
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickMenuItem(SwipeRow.this, index);
                    }
                });
                strip.addView(itemView, new LinearLayout.LayoutParams(items.get(i).getWidth(),
                        LayoutParams.MATCH_PARENT));
                menuWidth += items.get(i).getWidth();
            }
        }

        /** Moves the row's view by offset (from -menuWidth, open, to 0, closed). */
        void setOffset(float value) {
            // The row jumps straight to its new offset in this stub, while the library slides
            // menus open and shut with an animation.
            offset = Math.max(-menuWidth, Math.min(0, value));
            if (content != null) {
                content.setTranslationX(offset);
            }
            strip.setTranslationX(menuWidth + offset);
            strip.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        }

        /** The index of the item under (x, y), in this row's coordinates, while the menu is open. */
        int itemAt(float x, float y) {
            if (offset > -menuWidth || y < 0 || y >= getHeight()) {
                return -1;
            }
            float left = getWidth() - menuWidth;
            for (int i = 0; i < strip.getChildCount(); i++) {
                float right = left + strip.getChildAt(i).getLayoutParams().width;
                if (x >= left && x < right) {
                    return i;
                }
                left = right;
            }
            return -1;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            int width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
            int height = resolveSize(content.getMeasuredHeight(), heightMeasureSpec);
            if (content.getMeasuredWidth() != width || content.getMeasuredHeight() != height) {
                content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            strip.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            content.layout(0, 0, r - l, b - t);
            strip.layout(r - l - menuWidth, 0, r - l, b - t);
        }
    }

    /** Hands the wrapped adapter's rows out inside SwipeRows and gives it back its own views. */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
            View view = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null) {
                row = new SwipeRow(parent.getContext());
            }
            row.bind(view, position);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
