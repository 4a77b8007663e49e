/*
 * Wraps each row of a ListView in a frame that holds the row and its menu, and moves the row by
 * changing that frame's offset. Touch handling runs in three steps. dispatchTouchEvent records
 * where a gesture starts and closes an open menu when the press lands off it. trackSwipe, reached
 * from both intercept and touch handling, turns a sideways drag into a row offset and settles it
 * open or closed on release. The menu buttons report taps. At most one row is open at a time, kept
 * in openLayout, because any press that misses that menu closes it before a new swipe can begin.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.result;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows slide left under a sideways swipe and uncover a menu at their right edge.
 * The menu of every row is built by the SwipeMenuCreator; a tap on one of its items is reported
 * through OnMenuItemClickListener. Rows for which a BaseSwipListAdapter returns false from
 * getSwipEnableByPosition do not move. Taps on a closed row still reach the OnItemClickListener;
 * while a menu is open, a touch anywhere but on that menu only closes it.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * position is the adapter position of the row, index the item's place in the menu.
         * Returning false closes the menu.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    /**
     * Distance in pixels a finger may move before the motion counts as a drag, taken from the
     * device configuration.
     */
    private int touchSlop;
    private float downX;
    private float downY;
    /**
     * List position under the ACTION_DOWN, or INVALID_POSITION when the press hit no row.
     */
    private int touchPosition = INVALID_POSITION;
    /**
     * Row frame under the ACTION_DOWN. It is null for a miss or for any child that is not a
     * SwipeMenuLayout, and then no swipe starts.
     */
    private SwipeMenuLayout touchLayout;
    /**
     * The one row left open by the last swipe, or null; cleared when that row closes or is rebound
     * to another position.
     */
    private SwipeMenuLayout openLayout;
    /**
     * Offset the row had when the swipe began, so a drag on an open row starts from its open
     * position.
     */
    private int startOffset;
    private boolean swiping = false;
    /**
     * Set for a gesture that only closed an open menu; the rest of it goes nowhere.
     */
    private boolean closingGesture = false;

    public SwipeMenuListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The creator is used only when a new row frame is built, so set it before rows are first
     * shown; frames already made keep the menus they have.
     */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    /**
     * Each row the adapter gives is wrapped in a SwipeMenuLayout that also holds the row's menu.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is passed on as null rather than being wrapped.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            closingGesture = false;
            touchPosition = pointToPosition((int) downX, (int) downY);
            // Child indices count from the first visible row: position 12 with 10 as the first
            // visible position is child 2.
            View child = touchPosition == INVALID_POSITION ? null : getChildAt(touchPosition - getFirstVisiblePosition());
            touchLayout = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;

            if (openLayout != null) {
                // A touch on the open menu itself goes on to its item; any other touch closes it.
                if (openLayout != touchLayout || downX < openLayout.getWidth() - openLayout.getOffset()) {
                    closeOpenMenu();
                    closingGesture = true;
                }
            }
        }
        // closingGesture holds until the next ACTION_DOWN, so the rest of that gesture starts no
        // tap, long press, scroll or swipe.
        if (closingGesture) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once trackSwipe reports a swipe, returning true takes the gesture away from the row's
        // own child views.
        return trackSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reached when no child took the press, so a swipe is caught on either path.
        if (trackSwipe(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * A move wider than the touch slop and more sideways than up or down starts a swipe of the
     * touched row, if its adapter allows it. The row follows the finger; on release it opens when
     * more than half of the menu shows, else it closes.
     */
    private boolean trackSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!swiping) {
                    // The drag must be wider than the slop and wider than it is tall. With a slop
                    // of 16, dx -30 and dy 10 starts a swipe, while dx -30 and dy 40 leaves the
                    // motion to the list's scrolling.
                    if (touchLayout == null || Math.abs(dx) <= touchSlop
                            || Math.abs(dx) <= Math.abs(ev.getY() - downY)
                            || !isSwipeEnabled(touchPosition)) {
                        return false;
                    }
                    swiping = true;
                    startOffset = touchLayout.getOffset();
                    if (getParent() != null) {
                        // Keeps an enclosing view, such as a pager, from taking over the sideways
                        // drag.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // The list drops the press it was tracking, so the swipe is not also a tap.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                // Dragging left makes dx negative and the offset grow: a start of 0 and dx -120
                // give 120, and setOffset clamps the result to the range 0 to menu width.
                touchLayout.setOffset((int) (startOffset - dx));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!swiping) {
                    return false;
                }
                swiping = false;
                // On release the row settles. With a menu 200 wide, an offset of 120 opens it
                // fully and an offset of 80 closes it.
                if (touchLayout.getOffset() > touchLayout.getMenuWidth() / 2) {
                    touchLayout.setOffset(touchLayout.getMenuWidth());
                    openLayout = touchLayout;
                } else {
                    touchLayout.setOffset(0);
                    // A row dragged back shut is also forgotten, so the next press is not treated
                    // as closing it.
                    if (openLayout == touchLayout) {
                        openLayout = null;
                    }
                }
                return true;
        }
        return false;
    }

    /**
     * position comes from pointToPosition and is passed unchanged to the wrapped adapter.
     */
    private boolean isSwipeEnabled(int position) {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof MenuAdapter) {
            adapter = ((MenuAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof BaseSwipListAdapter) {
            return ((BaseSwipListAdapter) adapter).getSwipEnableByPosition(position);
        }
        return true;
    }

    private void closeOpenMenu() {
        if (openLayout != null) {
            openLayout.setOffset(0);
            openLayout = null;
        }
    }

    /**
     * One row: the adapter's view, and behind its right edge the menu, one TextView per item.
     * The offset is how far the row has slid left, from 0 (closed) to the menu width (open).
     */
    private class SwipeMenuLayout extends FrameLayout {
        /**
         * The adapter's view, kept so getView can hand it back to that adapter as its convertView.
         */
        private View contentView;
        private LinearLayout menuView;
        private SwipeMenu menu;
        private int menuWidth = 0;
        private int offset = 0;
        /**
         * Set again on every bind, so a tap reports the position the row shows now rather than the
         * one it was built for.
         */
        private int position;

        SwipeMenuLayout(Context context, View contentView, SwipeMenu menu) {
            super(context);
            this.menu = menu;
            setContentView(contentView);

            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                // The index i is the item's place in menu.getMenuItems(), and onMenuItemClick
                // receives it.
                menuView.addView(createItemView(context, items.get(i), i));
                menuWidth += items.get(i).getWidth();
            }
            // The menu is pinned to the right edge and sized to the sum of the item widths;
            // setOffset then slides it in from beyond that edge.
            addView(menuView, new FrameLayout.LayoutParams(menuWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
            setOffset(0);
        }

        private TextView createItemView(Context context, SwipeMenuItem item, final int index) {
            TextView itemView = new TextView(context);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            itemView.setGravity(Gravity.CENTER);
            itemView.setBackground(item.getBackground());
            if (item.getTitle() != null) {
                itemView.setText(item.getTitle());
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                itemView.setTextColor(item.getTitleColor());
            }
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener keepOpen is false, so a tap closes the menu, but only when
                    // this row is the open one.
                    boolean keepOpen = onMenuItemClickListener != null
                            && onMenuItemClickListener.onMenuItemClick(position, menu, index);
                    if (!keepOpen && openLayout == SwipeMenuLayout.this) {
                        closeOpenMenu();
                    }
                }
            });
            return itemView;
        }

        void setContentView(View view) {
            // Binding the same view again is skipped, so it is not removed and re-added on every
            // bind.
            if (contentView == view) {
                return;
            }
            if (contentView != null) {
                removeView(contentView);
            }
            contentView = view;
            // Index 0 keeps the content first in drawing order, with the menu above it.
            addView(contentView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        int getMenuWidth() {
            return menuWidth;
        }

        int getOffset() {
            return offset;
        }

        void setOffset(int offset) {
            // Both views move by translation only, so no new layout pass is needed. With a menu
            // 200 wide and an offset of 50, the content shifts 50 left and the menu sits 150 right
            // of its place, which leaves 50 pixels of it in view.
            this.offset = Math.max(0, Math.min(menuWidth, offset));
            contentView.setTranslationX(-this.offset);
            menuView.setTranslationX(menuWidth - this.offset);
        }
    }

    /**
     * Passes everything to the given adapter and wraps its row views in SwipeMenuLayouts.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            // ListView hands back recycled views by view type, which comes from the wrapped
            // adapter, so a reused frame was made by this method.
            if (convertView instanceof SwipeMenuLayout) {
                layout = (SwipeMenuLayout) convertView;
                // The wrapped adapter gets its own earlier view as convertView, so its recycling
                // works as it would without the wrapper.
                layout.setContentView(adapter.getView(position, layout.contentView, parent));
                // A reused row starts closed.
                if (openLayout == layout) {
                    openLayout = null;
                }
                layout.setOffset(0);
            } else {
                // The creator is given no position, so every row gets a menu built the same way; a
                // reused frame keeps the menu it was built with.
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                layout = new SwipeMenuLayout(getContext(), adapter.getView(position, null, parent), menu);
            }
            layout.position = position;
            return layout;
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
            // Observers are registered on the wrapped adapter itself, so its notifyDataSetChanged
            // refreshes the list.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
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
    }
}
