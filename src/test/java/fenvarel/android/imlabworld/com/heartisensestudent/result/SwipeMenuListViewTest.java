/*
 * Tests SwipeMenuListView with a two-row adapter where row 0 cannot swipe and row 1 can. Each row
 * gets one 100 px menu item. setUp lays the list out at 300x400 px. swipeThenTapMenu sends raw
 * touch events: a 150 px drag to the left, then a tap at x 250. The menu listener records the
 * position and index it reports into menuClick.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.result;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Row 0 is a header (no swipe), row 1 a result row; rows are 100 px high, the menu is one 100 px
 * item at the right edge.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

    private SwipeMenuListView list;
    /**
     * {-1, -1} means no menu item was clicked.
     */
    private final int[] menuClick = {-1, -1};

    @Before
    public void setUp() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new SwipeMenuListView(activity);
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item = new SwipeMenuItem(activity);
                item.setBackground(new ColorDrawable(Color.RED));
                item.setWidth(100);
                menu.addMenuItem(item);
            }
        });
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                menuClick[0] = position;
                menuClick[1] = index;
                return false;
            }
        });
        list.setAdapter(new BaseSwipListAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = new TextView(activity);
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                row.setHeight(100);
                return row;
            }

            @Override
            public boolean getSwipEnableByPosition(int position) {
                // Row 0 refuses the swipe, as a header does.
                return position != 0;
            }
        });
        // At 300 px wide, the 100 px item sits between x 200 and 300 once revealed.
        activity.setContentView(list, new ViewGroup.LayoutParams(300, 400));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Swipes a row 150 px to the left, then taps where its menu item would show. */
    private void swipeThenTapMenu(int rowY) {
        // The drag goes from 280 to 130, 150 px, more than the item's 100 px width, so the menu
        // opens fully.
        send(MotionEvent.ACTION_DOWN, 280, rowY);
        send(MotionEvent.ACTION_MOVE, 200, rowY);
        send(MotionEvent.ACTION_MOVE, 130, rowY);
        send(MotionEvent.ACTION_UP, 130, rowY);
        // x 250 lies inside the revealed item, which spans 200 to 300.
        send(MotionEvent.ACTION_DOWN, 250, rowY);
        send(MotionEvent.ACTION_UP, 250, rowY);
        // Drains the looper so the click reaches the listener before the assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipeOnResultRowRevealsMenuWhoseItemReportsPositionAndIndex() {
        // y 150 is the middle of row 1, which spans 100 to 200.
        swipeThenTapMenu(150);
        assertArrayEquals(new int[]{1, 0}, menuClick);
    }

    @Test
    public void swipeOnHeaderRowOpensNoMenu() {
        // y 50 is the middle of header row 0, so nothing opens and menuClick stays unset.
        swipeThenTapMenu(50);
        assertArrayEquals(new int[]{-1, -1}, menuClick);
    }
}
