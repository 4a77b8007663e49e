/*
 * Callback that fills each new swipe menu with items, as ResultFragment's delete button does.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.result;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
