/*
 * Concrete binding for fragment_remote_ble_scan_and_connect. It finds its 19 views in one pass and
 * tracks only whether a rebind is pending. A static table maps view ids to slots in the array that
 * mapBindings fills. The private constructor casts each slot into the superclass fields, tags the
 * root and calls invalidateAll. The binding holds no variables, so setVariable keeps nothing,
 * onFieldChange ignores changes, and executeBindings only clears mDirtyFlags without writing to
 * any view.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import fenvarel.android.imlabworld.com.heartisensestudent.R;

public class FragmentRemoteBleScanAndConnectBindingImpl extends FragmentRemoteBleScanAndConnectBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.iv_x, 1);
        sViewsWithIds.put(R.id.ll_device_search, 2);
        sViewsWithIds.put(R.id.ll_progress_bar, 3);
        sViewsWithIds.put(R.id.pb_searching_device, 4);
        sViewsWithIds.put(R.id.tv_searching_device, 5);
        sViewsWithIds.put(R.id.tv_wake_up_guide, 6);
        sViewsWithIds.put(R.id.listview, 7);
        sViewsWithIds.put(R.id.cl_training_manikin, 8);
        sViewsWithIds.put(R.id.tv_manikin_device_name, 9);
        sViewsWithIds.put(R.id.btn_manikin_name_change, 10);
        sViewsWithIds.put(R.id.iv_battery, 11);
        sViewsWithIds.put(R.id.btn_disconnect, 12);
        sViewsWithIds.put(R.id.iv_manikin, 13);
        sViewsWithIds.put(R.id.tv_manikin_manufacturer, 14);
        sViewsWithIds.put(R.id.iv_manikin_manufacture, 15);
        sViewsWithIds.put(R.id.rl_color_id_number, 16);
        sViewsWithIds.put(R.id.tv_color_id_number, 17);
        sViewsWithIds.put(R.id.fl_done, 18);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentRemoteBleScanAndConnectBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 is the array size: slot 0 for the root plus slots 1 to 18 for the ids. sIncludes is
        // null, so no included layouts are expanded.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private FragmentRemoteBleScanAndConnectBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are watched. Each cast must match the view type found
        // at that slot, otherwise construction throws ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[12]
            , (android.widget.Button) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (android.widget.FrameLayout) bindings[18]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ListView) bindings[7]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ProgressBar) bindings[4]
            , (android.widget.RelativeLayout) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the layout tag that mapBindings read. setRootTag then stores this binding on the
        // root so DataBindingUtil.getBinding(root) can return it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value means a rebind is pending. 1 replaces whatever was there,
                // including the initial all-ones value.
                mDirtyFlags = 0x1L;
        }
        // requestRebind schedules executeBindings for a later frame instead of running it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from invalidateAll until executeBindings resets the flags to zero.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any id and value, keeps nothing and reports true in each case.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only clears the pending state; no view values are written.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
