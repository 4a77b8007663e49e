/*
 * Base for list adapters that let SwipeMenuListView ask row by row whether a swipe is allowed;
 * with any other adapter every row swipes.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.result;

import android.widget.BaseAdapter;

/**
 * Adapter for SwipeMenuListView. The list asks it, row by row, whether a swipe may open the menu.
 */
public abstract class BaseSwipListAdapter extends BaseAdapter {

    /**
     * Every row swipes unless a subclass says otherwise.
     */
    public boolean getSwipEnableByPosition(int position) {
        return true;
    }
}
