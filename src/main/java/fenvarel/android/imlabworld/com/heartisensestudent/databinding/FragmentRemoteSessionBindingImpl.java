/*
 * Binds the remote-session fragment layout, whose root slot 0 is a ViewFlipper, to typed view
 * references and passes the RemoteTabViewModel on to the included result layout. The public
 * constructor has mapBindings fill a 48-slot array from the static tables, and the private
 * constructor casts each slot into the superclass fields. invalidateAll and setVm set bits in
 * mDirtyFlags, which is guarded by synchronized(this), and then schedule a rebind. executeBindings
 * takes a snapshot of those bits and clears them, hands the vm to sessionResultView when the vm or
 * initial bit is set, and then flushes that included binding.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class FragmentRemoteSessionBindingImpl extends FragmentRemoteSessionBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The array size 48 is the total slot count. setIncludes(1, ...) declares that the view in
        // slot 1 holds one include of view_remote_session_result, and that the include's binding
        // is stored in slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(48);
        sIncludes.setIncludes(1, 
            new String[] {"view_remote_session_result"},
            new int[] {2},
            new int[] {fenvarel.android.imlabworld.com.heartisensestudent.R.layout.view_remote_session_result});
        // Each id-only view is mapped to its slot, from 3 to 47. Slots 0 to 2 are not listed here
        // because they are the root, the include container and the included binding.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.tv_leave_session, 3);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.parent_constraint_layout, 4);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.student_framelayout, 5);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.student_video_render_view, 6);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.posture_guide_image_view, 7);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.expand_student_renderer_imageview, 8);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.instructor_framelayout, 9);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.small_frame_layout, 10);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.instructor_video_render_view, 11);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.iv_poor_connection, 12);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.iv_refresh, 13);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.expand_instructor_renderer_imageview, 14);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.ll_cpm_and_cm, 15);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.ll_cpm, 16);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.cpm_textview, 17);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.tv_cpm, 18);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.ll_cm, 19);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.depth_textview, 20);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.tv_cm, 21);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.vertical_canvas_view_layout, 22);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.btn_connect_kit, 23);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.bottom_info_framelayout, 24);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.tv_feedback, 25);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.posture_guide_button, 26);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.buttonMute, 27);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.buttonCamera, 28);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.button_to_expired, 29);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.iv_x, 30);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.ll_device_search, 31);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.ll_progress_bar, 32);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.pb_searching_device, 33);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.tv_searching_device, 34);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.tv_wake_up_guide, 35);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.listview, 36);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.cl_training_manikin, 37);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.tv_manikin_device_name, 38);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.btn_manikin_name_change, 39);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.iv_battery, 40);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.btn_disconnect, 41);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.iv_manikin, 42);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.tv_manikin_manufacturer, 43);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.iv_manikin_manufacture, 44);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.rl_color_id_number, 45);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.tv_color_id_number, 46);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.fl_done, 47);
    }
    /**
     * The FrameLayout in slot 1 that contains the included result layout. It is kept only so its
     * tag can be cleared in the constructor.
     */
    @NonNull
    private final android.widget.FrameLayout mboundView1;

    /**
     * mapBindings walks the view tree once and fills an array of 48 entries. That size must stay
     * at the highest slot plus one (47 + 1), or the later slots cannot be stored.
     */
    public FragmentRemoteSessionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 48, sIncludes, sViewsWithIds));
    }
    /**
     * The value 1 is the number of observed local fields, namely sessionResultView as local id 0
     * in onFieldChange. Each cast index must match the id table. For example, slot 24
     * (bottom_info_framelayout) becomes the first view argument as a FrameLayout.
     */
    private FragmentRemoteSessionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.FrameLayout) bindings[24]
            , (android.widget.Button) bindings[23]
            , (android.widget.Button) bindings[41]
            , (android.widget.Button) bindings[39]
            , (android.widget.ImageButton) bindings[28]
            , (android.widget.ImageButton) bindings[27]
            , (android.widget.Button) bindings[29]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[37]
            , (fenvarel.android.imlabworld.com.heartisensestudent.remote.OutlineTextView) bindings[17]
            , (fenvarel.android.imlabworld.com.heartisensestudent.remote.OutlineTextView) bindings[20]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.FrameLayout) bindings[47]
            , (android.widget.FrameLayout) bindings[9]
            , (com.amazonaws.services.chime.sdk.meetings.audiovideo.video.DefaultVideoRenderView) bindings[11]
            , (android.widget.ImageView) bindings[40]
            , (android.widget.ImageView) bindings[42]
            , (android.widget.ImageView) bindings[44]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[30]
            , (android.widget.ListView) bindings[36]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[31]
            , (android.widget.LinearLayout) bindings[32]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (android.widget.ProgressBar) bindings[33]
            , (android.widget.Button) bindings[26]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.RelativeLayout) bindings[45]
            , (fenvarel.android.imlabworld.com.heartisensestudent.databinding.ViewRemoteSessionResultBinding) bindings[2]
            , (android.widget.FrameLayout) bindings[10]
            , (android.widget.FrameLayout) bindings[5]
            , (com.amazonaws.services.chime.sdk.meetings.audiovideo.video.DefaultVideoRenderView) bindings[6]
            , (fenvarel.android.imlabworld.com.heartisensestudent.remote.OutlineTextView) bindings[21]
            , (android.widget.TextView) bindings[46]
            , (fenvarel.android.imlabworld.com.heartisensestudent.remote.OutlineTextView) bindings[18]
            , (fenvarel.android.imlabworld.com.heartisensestudent.remote.OutlineTextView) bindings[25]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[43]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[35]
            , (fenvarel.android.imlabworld.com.heartisensestudent.view.SingleVerticalView) bindings[22]
            , (android.widget.ViewFlipper) bindings[0]
            );
        // Clears the tag that was used to locate this view during mapping, so the view no longer
        // carries binding markers.
        this.mboundView1 = (android.widget.FrameLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.vfChimeOrBleConnect.setTag(null);
        // Stores this binding on the root view so that later lookups of the binding for that view
        // find this instance.
        setRootTag(root);
        // This runs last, after every field is assigned, so the first executeBindings pass can
        // reach all the views and the included binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        sessionResultView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (sessionResultView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setVm((fenvarel.android.imlabworld.com.heartisensestudent.remotetab.RemoteTabViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable fenvarel.android.imlabworld.com.heartisensestudent.remotetab.RemoteTabViewModel Vm) {
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Forwards the owner to the included binding so that the LiveData it observes uses the
        // same lifecycle as this fragment binding.
        super.setLifecycleOwner(lifecycleOwner);
        sessionResultView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSessionResultView((fenvarel.android.imlabworld.com.heartisensestudent.databinding.ViewRemoteSessionResultBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Only field id 0 marks bit 0x1. That bit lies outside the 0x6 mask, so such a change only
     * leads to executeBindingsOn and does not reassign the vm.
     */
    private boolean onChangeSessionResultView(fenvarel.android.imlabworld.com.heartisensestudent.databinding.ViewRemoteSessionResultBinding SessionResultView, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        fenvarel.android.imlabworld.com.heartisensestudent.remotetab.RemoteTabViewModel vm = mVm;
        if ((dirtyFlags & 0x6L) != 0) {
            this.sessionResultView.setVm(vm);
        }
        // Runs the included binding's pending work in this same pass, so its text views update
        // together with this layout.
        executeBindingsOn(sessionResultView);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): sessionResultView
        flag 1 (0x2L): vm
        flag 2 (0x4L): null
    flag mapping end*/
}
