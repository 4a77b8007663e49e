/*
 * Holds one row's menu items as a plain list; SwipeMenuListView makes one button per item and
 * reports that item's index in this list on a tap.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.result;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu items of one row, in the order they were added (left to right). A SwipeMenuCreator
 * fills it once for every row view the list builds.
 */
public class SwipeMenu {

    private List<SwipeMenuItem> menuItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
