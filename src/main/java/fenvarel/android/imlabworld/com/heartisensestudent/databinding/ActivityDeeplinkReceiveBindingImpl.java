/*
 * Concrete binding for activity_deeplink_receive. A static table gives each view id a slot index,
 * and mapBindings walks the inflated tree once to fill a 21-slot array. The private constructor
 * then casts those slots into the parent's fields. The layout has no variables or expressions, so
 * the dirty flag only records that a rebind was asked for, and executeBindings just clears it.
 * Reads and writes of mDirtyFlags are guarded by the binding's own lock, so a check and a clear
 * cannot interleave.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fenvarel.android.imlabworld.com.heartisensestudent.R;

public class ActivityDeeplinkReceiveBindingImpl extends ActivityDeeplinkReceiveBinding  {

    /**
     * Null because this layout contains no include tags.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is kept for the root, and the ids take slots 1 to 20; adding an id'd view needs a
        // new unique slot and a larger count in mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.vf_deeplink_receive, 1);
        sViewsWithIds.put(R.id.iv_x, 2);
        sViewsWithIds.put(R.id.ll_device_search, 3);
        sViewsWithIds.put(R.id.ll_progress_bar, 4);
        sViewsWithIds.put(R.id.pb_searching_device, 5);
        sViewsWithIds.put(R.id.tv_searching_device, 6);
        sViewsWithIds.put(R.id.tv_wake_up_guide, 7);
        sViewsWithIds.put(R.id.listview, 8);
        sViewsWithIds.put(R.id.cl_training_manikin, 9);
        sViewsWithIds.put(R.id.tv_manikin_device_name, 10);
        sViewsWithIds.put(R.id.btn_manikin_name_change, 11);
        sViewsWithIds.put(R.id.iv_battery, 12);
        sViewsWithIds.put(R.id.btn_disconnect, 13);
        sViewsWithIds.put(R.id.iv_manikin, 14);
        sViewsWithIds.put(R.id.tv_manikin_manufacturer, 15);
        sViewsWithIds.put(R.id.iv_manikin_manufacture, 16);
        sViewsWithIds.put(R.id.rl_color_id_number, 17);
        sViewsWithIds.put(R.id.tv_color_id_number, 18);
        sViewsWithIds.put(R.id.fl_done, 19);
        sViewsWithIds.put(R.id.nav_host_fragment, 20);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public ActivityDeeplinkReceiveBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 is the root slot 0 plus the 20 id slots in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    /**
     * Each index must match sViewsWithIds. For example, btnDisconnect is read from slot 13 because
     * R.id.btn_disconnect was put at 13. The local field count of 0 means no observable fields are
     * watched.
     */
    private ActivityDeeplinkReceiveBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[13]
            , (android.widget.Button) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (android.widget.FrameLayout) bindings[19]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ListView) bindings[8]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (androidx.fragment.app.FragmentContainerView) bindings[20]
            , (android.widget.ProgressBar) bindings[5]
            , (android.widget.RelativeLayout) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.ViewFlipper) bindings[1]
            );
        // Slot 0 is the root FrameLayout, which has no id entry; its binding tag is cleared so it
        // does not stay on the view.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view, so later bind calls for the same view can find it.
        setRootTag(root);
        // Marks the binding dirty and schedules a pass, so hasPendingBindings reports true until
        // the first executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1L is the only flag, and it stands for "everything invalid"; the flag mapping
                // lists no variable behind it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from the initial all-ones value or from invalidateAll until executeBindings
            // sets the flags to zero.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so nothing can mark this binding dirty through a
        // field change.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate, so a binding pass only resets the pending
            // state.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
