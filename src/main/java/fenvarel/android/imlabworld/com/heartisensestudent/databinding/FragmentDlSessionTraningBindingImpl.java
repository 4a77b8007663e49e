/*
 * Concrete binding for the session training fragment. A static table gives slots to the views with
 * ids and records that slot 1 holds an include of view_session_result, whose binding goes into
 * slot 2. mapBindings fills a 27-slot array, and the constructor wires those slots into the
 * parent. The only expression pushes vm into the nested binding: setVm sets a dirty bit and asks
 * for a rebind, and executeBindings takes and clears the bits under the lock. Invalidation,
 * pending checks and the lifecycle owner are all passed down to sessionResultView, so both
 * bindings stay in step.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fenvarel.android.imlabworld.com.heartisensestudent.R;

public class FragmentDlSessionTraningBindingImpl extends FragmentDlSessionTraningBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 27 slots: slot 0 is the root LinearLayout, slot 1 the FrameLayout that holds the
        // include, slot 2 the include's binding, and slots 3 to 26 the views with ids.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(27);
        // The include sits inside the view at slot 1, and its binding is stored in slot 2. The
        // index array and the layout array must stay the same length as the tag array.
        sIncludes.setIncludes(1, 
            new String[] {"view_session_result"},
            new int[] {2},
            new int[] {R.layout.view_session_result});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.close_textview, 3);
        sViewsWithIds.put(R.id.parent_constraint_layout, 4);
        sViewsWithIds.put(R.id.student_framelayout, 5);
        sViewsWithIds.put(R.id.student_video_render_view, 6);
        sViewsWithIds.put(R.id.posture_guide_image_view, 7);
        sViewsWithIds.put(R.id.expand_student_renderer_imageview, 8);
        sViewsWithIds.put(R.id.instructor_framelayout, 9);
        sViewsWithIds.put(R.id.small_frame_layout, 10);
        sViewsWithIds.put(R.id.instructor_video_render_view, 11);
        sViewsWithIds.put(R.id.expand_instructor_renderer_imageview, 12);
        sViewsWithIds.put(R.id.ll_cpm_and_cm, 13);
        sViewsWithIds.put(R.id.ll_cpm, 14);
        sViewsWithIds.put(R.id.cpm_textview, 15);
        sViewsWithIds.put(R.id.tv_cpm, 16);
        sViewsWithIds.put(R.id.ll_cm, 17);
        sViewsWithIds.put(R.id.depth_textview, 18);
        sViewsWithIds.put(R.id.tv_cm, 19);
        sViewsWithIds.put(R.id.vertical_canvas_view_layout, 20);
        sViewsWithIds.put(R.id.btn_connect_kit, 21);
        sViewsWithIds.put(R.id.bottom_info_framelayout, 22);
        sViewsWithIds.put(R.id.tv_feedback, 23);
        sViewsWithIds.put(R.id.posture_guide_button, 24);
        sViewsWithIds.put(R.id.buttonMute, 25);
        sViewsWithIds.put(R.id.buttonCamera, 26);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.FrameLayout mboundView1;

    public FragmentDlSessionTraningBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 27 must equal the size given to IncludedLayouts, or some slots would fall outside the
        // array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }
    private FragmentDlSessionTraningBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves observed field 0 for sessionResultView, which
        // onFieldChange handles as case 0.
        super(bindingComponent, root, 1
            , (android.widget.FrameLayout) bindings[22]
            , (android.widget.Button) bindings[21]
            , (android.widget.ImageButton) bindings[26]
            , (android.widget.ImageButton) bindings[25]
            , (android.widget.TextView) bindings[3]
            , (fenvarel.android.imlabworld.com.heartisensestudent.remote.OutlineTextView) bindings[15]
            , (fenvarel.android.imlabworld.com.heartisensestudent.remote.OutlineTextView) bindings[18]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.FrameLayout) bindings[9]
            , (com.amazonaws.services.chime.sdk.meetings.audiovideo.video.DefaultVideoRenderView) bindings[11]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (android.widget.Button) bindings[24]
            , (android.widget.ImageView) bindings[7]
            , (fenvarel.android.imlabworld.com.heartisensestudent.databinding.ViewSessionResultBinding) bindings[2]
            , (android.widget.FrameLayout) bindings[10]
            , (android.widget.FrameLayout) bindings[5]
            , (com.amazonaws.services.chime.sdk.meetings.audiovideo.video.DefaultVideoRenderView) bindings[6]
            , (fenvarel.android.imlabworld.com.heartisensestudent.remote.OutlineTextView) bindings[19]
            , (fenvarel.android.imlabworld.com.heartisensestudent.remote.OutlineTextView) bindings[16]
            , (fenvarel.android.imlabworld.com.heartisensestudent.remote.OutlineTextView) bindings[23]
            , (fenvarel.android.imlabworld.com.heartisensestudent.view.SingleVerticalView) bindings[20]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Slot 1 has no id, so this FrameLayout that holds the include is reachable only here.
        this.mboundView1 = (android.widget.FrameLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4L is the "everything" bit. executeBindings tests the mask 0x6, so a full
                // invalidation forwards vm to the nested binding even if setVm was never called,
                // in which case it forwards null.
                mDirtyFlags = 0x4L;
        }
        // The nested binding is invalidated as well; otherwise it would keep its old values after
        // a full refresh.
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
        // Work is pending if either this binding or the nested one still has dirty state.
        if (sessionResultView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1 is the id of the "vm" variable
        if (1 == variableId) {
            setVm((fenvarel.android.imlabworld.com.heartisensestudent.deeplink.DeepLinkFlowViewModel) variable);
        }
        else {
            // An unknown id returns false, so a caller of setVariable can tell that the value was
            // not taken.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable fenvarel.android.imlabworld.com.heartisensestudent.deeplink.DeepLinkFlowViewModel Vm) {
        // The field is assigned before the bit is set, so any pass that sees the bit reads the new
        // model.
        this.mVm = Vm;
        synchronized(this) {
            // OR keeps any other pending bits, such as 0x4 from a full invalidation.
            mDirtyFlags |= 0x2L;
        }
        // Tells listeners on this binding that property 1, vm, has changed.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The nested binding gets the same owner, so its LiveData observers follow the fragment's
        // lifecycle too.
        sessionResultView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSessionResultView((fenvarel.android.imlabworld.com.heartisensestudent.databinding.ViewSessionResultBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSessionResultView(fenvarel.android.imlabworld.com.heartisensestudent.databinding.ViewSessionResultBinding SessionResultView, int fieldId) {
        // 0 stands for "all properties changed"
        if (fieldId == 0) {
            synchronized(this) {
                    // Sets bit 0x1, which is outside the 0x6 mask. For example, dirty 0x1 & 0x6 =
                    // 0, so vm is not set again, but executeBindingsOn still runs the nested
                    // binding's own pending work.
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
            // Taking the flags and clearing them inside the lock means a setVm that arrives during
            // the pass sets a fresh bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        fenvarel.android.imlabworld.com.heartisensestudent.deeplink.DeepLinkFlowViewModel vm = mVm;
        // After setVm alone the flags are 0x2, and 0x2 & 0x6 = 0x2, so vm is forwarded. After
        // construction or invalidateAll the flags are 0x4, which also forwards vm.
        if ((dirtyFlags & 0x6L) != 0) {
            this.sessionResultView.setVm(vm);
        }
        // Runs the nested binding's pending work in this same pass, after any new vm has been
        // handed to it.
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
