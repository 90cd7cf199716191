// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), which the registries do not serve:
// a ListView whose rows offer the menu SwipeMenuCreator builds. A horizontal fling or a long press on
// a row shows that menu in a small dialog (one coloured box per item); choosing an item calls
// OnMenuItemClickListener.onMenuItemClick(position, menu, index), and the menu closes unless it
// answers true.
package com.baoyz.swipemenulistview;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Each fling or long press builds a fresh SwipeMenu through the creator and a new dialog, where
 * the library reveals the menu inside the row itself.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final GestureDetector detector;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                int position = pointToPosition((int) e1.getX(), (int) e1.getY());
                if (position == INVALID_POSITION) {
                    return false;
                }
                showMenu(position);
                return true;
            }
        });
        // This claims the list's long-click slot, so an app call to setOnItemLongClickListener
        // replaces the menu on long press; the library leaves that listener to the app.
        setOnItemLongClickListener((parent, view, position, id) -> {
            showMenu(position);
            return true;
        });
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (detector.onTouchEvent(ev)) {
            // A swipe opened the menu: the list gets a cancel instead of the release, so the row is
            // not clicked as well.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void showMenu(int position) {
        if (menuCreator == null) {
            return;
        }
        SwipeMenu menu = new SwipeMenu(getContext());
        menuCreator.create(menu);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER);
        AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(layout).create();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView view = new TextView(getContext());
            view.setText(item.getTitle());
            view.setTextSize(item.getTitleSize());
            view.setTextColor(item.getTitleColor());
            view.setBackground(item.getBackground());
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, padding, 0, padding);
            int width = item.getWidth() > 0 ? item.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
            layout.addView(view, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            int index = i;
            view.setOnClickListener(v -> {
                if (onMenuItemClickListener == null
                        || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }
}
