/*
 * Callback hook for swipe actions, with a default onRightClicked that does nothing and subclasses
 * override.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.result;

public abstract class SwipeControllerActions {

    public void onRightClicked(int position){
    }

}
