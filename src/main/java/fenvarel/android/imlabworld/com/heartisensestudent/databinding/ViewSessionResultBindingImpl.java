/*
 * Connects the view_session_result views to a DeepLinkFlowViewModel. The constructor casts the
 * views found by mapBindings into the base fields, and executeBindings writes twelve TextViews
 * from the current SessionResultAndScore value. setVm, an emission of the observed LiveData and
 * invalidateAll each set one bit of mDirtyFlags and request a rebind. executeBindings takes and
 * clears those bits under the lock and, for any bit, re-reads the whole chain from vm. The
 * LiveData is registered as local field 0 on every pass, so its emissions reach onFieldChange.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * Fills the result panel from vm.sessionResultAndScore and refreshes it whenever that LiveData
 * emits.
 */
public class ViewSessionResultBindingImpl extends ViewSessionResultBinding  {

    /**
     * Null because the layout includes no other binding layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots for views that have an id but no data binding; mapBindings places
     * each found view at its slot.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are no includes. The 17 slots are: 0 for the root FrameLayout, 1 to 12 for the
        // TextViews that get data, and 13 to 16 for views found only by id.
        sIncludes = null;
        // Each put pairs an R.id with the bindings index the constructor later casts, so changing
        // a number here moves that view into a different field.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.sv_result, 13);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.tv_flow_fraction_score_percent, 14);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.ll_graph, 15);
        sViewsWithIds.put(fenvarel.android.imlabworld.com.heartisensestudent.R.id.graph_view, 16);
    }

    /**
     * Public entry point: mapBindings fills a 17-element array from the view tree, and the private
     * constructor below casts each slot to its field.
     */
    public ViewSessionResultBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 must be larger than the highest slot index used, which is 16.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    /**
     * For example, bindings[1] becomes tvCompScore and bindings[12] becomes tvTotalScore,
     * following the argument order of the base constructor.
     */
    private ViewSessionResultBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local field count, which covers the single LiveData observed through field
        // 0. Slot 14 goes to tvFlowFractionScorePercent, which is found by id and never given text
        // here.
        super(bindingComponent, root, 1
            , (fenvarel.android.imlabworld.com.heartisensestudent.view.GraphView) bindings[16]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.ScrollView) bindings[13]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            );
        // Only the root and the twelve data-bound TextViews carried marker tags, so only they are
        // cleared.
        this.llResult.setTag(null);
        this.tvBreathAvgVolume.setTag(null);
        this.tvBreathScore.setTag(null);
        this.tvBreathScoreMax.setTag(null);
        this.tvCompAvgDepth.setTag(null);
        this.tvCompAvgRate.setTag(null);
        this.tvCompRecoil.setTag(null);
        this.tvCompScore.setTag(null);
        this.tvCompScoreMax.setTag(null);
        this.tvFlowFractionScore.setTag(null);
        this.tvHot.setTag(null);
        this.tvSessionTime.setTag(null);
        this.tvTotalScore.setTag(null);
        // Stores this binding on the root view, so binding the same root again can find it.
        setRootTag(root);
        // Runs after every field is set, so the first pass writes all twelve views even before any
        // vm is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment, not OR. Bit 0x4 alone passes the 0x7 test and forces a full rebind.
                mDirtyFlags = 0x4L;
        }
        // requestRebind schedules executeBindings rather than running it here.
        requestRebind();
    }

    /**
     * mDirtyFlags starts with every bit set, so a new binding reports pending work until its first
     * pass clears the flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Read under the same lock the writers use.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets generic binding code set variables by id.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 1 is vm, the same id setVm passes to notifyPropertyChanged; any other id
        // returns false so the caller knows it was not taken.
        if (1 == variableId) {
            setVm((fenvarel.android.imlabworld.com.heartisensestudent.deeplink.DeepLinkFlowViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable fenvarel.android.imlabworld.com.heartisensestudent.deeplink.DeepLinkFlowViewModel Vm) {
        // The field is written before the flag, so the pass triggered by 0x2 reads the new vm.
        this.mVm = Vm;
        synchronized(this) {
            // OR keeps any pending emission bit 0x1 alongside the vm bit.
            mDirtyFlags |= 0x2L;
        }
        // Tells observers of this binding that property 1, vm, changed.
        notifyPropertyChanged(1);
        // The base requestRebind runs the rebind later, not inside setVm.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 is registered, in executeBindings; any other id reports no change.
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the LiveData returned by vm.getSessionResultAndScore(). The
                // cast is unchecked.
                return onChangeVmSessionResultAndScore((androidx.lifecycle.LiveData<fenvarel.android.imlabworld.com.heartisensestudent.deeplink.SessionResultAndScore>) object, fieldId);
        }
        return false;
    }
    /**
     * The LiveData argument is not used; the new value is read again in executeBindings.
     */
    private boolean onChangeVmSessionResultAndScore(androidx.lifecycle.LiveData<fenvarel.android.imlabworld.com.heartisensestudent.deeplink.SessionResultAndScore> VmSessionResultAndScore, int fieldId) {
        // Only fieldId 0, meaning the LiveData emitted, marks the result dirty.
        if (fieldId == 0) {
            synchronized(this) {
                    // OR, so an emission that arrives while a vm change is pending keeps both
                    // bits.
                    mDirtyFlags |= 0x1L;
            }
            // Returning true asks the base class to schedule a rebind.
            return true;
        }
        // Any other fieldId leaves the flags untouched and triggers no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Below, only whether any bit is set matters, since both blocks test the full mask 0x7.
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock, so an emission during binding triggers
        // another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String vmSessionResultAndScoreFractionScore = null;
        java.lang.String vmSessionResultAndScoreCompScore = null;
        // vm is read once, so a setVm during this pass takes effect only on the next pass its own
        // flag triggers.
        fenvarel.android.imlabworld.com.heartisensestudent.deeplink.DeepLinkFlowViewModel vm = mVm;
        java.lang.String vmSessionResultAndScoreBreathScore = null;
        java.lang.String vmSessionResultAndScoreCompDepth = null;
        java.lang.String vmSessionResultAndScoreOverallScore = null;
        java.lang.String vmSessionResultAndScoreCompAvgSpeed = null;
        java.lang.String vmSessionResultAndScoreBreathAvgVolume = null;
        java.lang.String vmSessionResultAndScoreFractionSessionTime = null;
        androidx.lifecycle.LiveData<fenvarel.android.imlabworld.com.heartisensestudent.deeplink.SessionResultAndScore> vmSessionResultAndScore = null;
        fenvarel.android.imlabworld.com.heartisensestudent.deeplink.SessionResultAndScore vmSessionResultAndScoreGetValue = null;
        java.lang.String vmSessionResultAndScoreFractionHot = null;
        int vmSessionResultAndScoreCompBreathRatio = 0;
        java.lang.String vmSessionResultAndScoreCompRecoil = null;
        // These three are the only texts built here; all others are shown exactly as the value
        // returns them.
        java.lang.String flowFractionScoreText = null;
        java.lang.String compScoreMaxText = null;
        java.lang.String breathScoreMaxText = null;

        // 0x7 means any bit at all. A vm change, an emission, or an invalidate all re-read the
        // whole chain from vm down.
        if ((dirtyFlags & 0x7L) != 0) {
                if (vm != null) {
                    // read vm.sessionResultAndScore
                    vmSessionResultAndScore = vm.getSessionResultAndScore();
                }
                // This runs on every pass, even when vm is null. A null argument drops the old
                // observer, and a new LiveData replaces the old one, so only the current vm's data
                // is watched.
                updateLiveDataRegistration(0, vmSessionResultAndScore);

                // getValue gives the latest value, which is null before anything has been set.
                if (vmSessionResultAndScore != null) {
                    // read vm.sessionResultAndScore.getValue()
                    vmSessionResultAndScoreGetValue = vmSessionResultAndScore.getValue();
                }

                // When vm, the LiveData or its value is null, every string stays null and
                // compBreathRatio stays 0. The two max texts are then " / 0" and " / 100". For
                // example, compBreathRatio 70 gives " / 70" and " / 30", and fractionScore "85"
                // gives "-85".
                if (vmSessionResultAndScoreGetValue != null) {
                    // read vm.sessionResultAndScore.getValue().fractionScore
                    vmSessionResultAndScoreFractionScore = vmSessionResultAndScoreGetValue.getFractionScore();
                    // read vm.sessionResultAndScore.getValue().compScore
                    vmSessionResultAndScoreCompScore = vmSessionResultAndScoreGetValue.getCompScore();
                    // read vm.sessionResultAndScore.getValue().breathScore
                    vmSessionResultAndScoreBreathScore = vmSessionResultAndScoreGetValue.getBreathScore();
                    // read vm.sessionResultAndScore.getValue().compDepth
                    vmSessionResultAndScoreCompDepth = vmSessionResultAndScoreGetValue.getCompDepth();
                    // read vm.sessionResultAndScore.getValue().overallScore
                    vmSessionResultAndScoreOverallScore = vmSessionResultAndScoreGetValue.getOverallScore();
                    // read vm.sessionResultAndScore.getValue().compAvgSpeed
                    vmSessionResultAndScoreCompAvgSpeed = vmSessionResultAndScoreGetValue.getCompAvgSpeed();
                    // read vm.sessionResultAndScore.getValue().compBreathRatio
                    vmSessionResultAndScoreCompBreathRatio = vmSessionResultAndScoreGetValue.getCompBreathRatio();
                    // read vm.sessionResultAndScore.getValue().fractionSessionTime
                    vmSessionResultAndScoreFractionSessionTime = vmSessionResultAndScoreGetValue.getFractionSessionTime();
                    // read vm.sessionResultAndScore.getValue().fractionHot
                    vmSessionResultAndScoreFractionHot = vmSessionResultAndScoreGetValue.getFractionHot();
                    // read vm.sessionResultAndScore.getValue().compRecoil
                    vmSessionResultAndScoreCompRecoil = vmSessionResultAndScoreGetValue.getCompRecoil();
                    // read vm.sessionResultAndScore.getValue().breathAvgVolume
                    vmSessionResultAndScoreBreathAvgVolume = vmSessionResultAndScoreGetValue.getBreathAvgVolume();
                }

                // read ("-") + (vm.sessionResultAndScore.getValue().fractionScore)
                flowFractionScoreText = ("-") + (vmSessionResultAndScoreFractionScore);
                // read ("") + ((" / ") + (vm.sessionResultAndScore.getValue().compBreathRatio))
                compScoreMaxText = ("") + ((" / ") + (vmSessionResultAndScoreCompBreathRatio));
                // read (" / ") + (100-vm.sessionResultAndScore.getValue().compBreathRatio)
                breathScoreMaxText = (" / ") + (100-vmSessionResultAndScoreCompBreathRatio);
        }
        // Uses the same 0x7 mask, so all twelve views are written on every pass.
        // TextViewBindingAdapter.setText skips views whose text has not changed.
        if ((dirtyFlags & 0x7L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvBreathAvgVolume, vmSessionResultAndScoreBreathAvgVolume);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvBreathScore, vmSessionResultAndScoreBreathScore);
            // The two max labels share compBreathRatio, so their numbers always add up to 100.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvBreathScoreMax, breathScoreMaxText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvCompAvgDepth, vmSessionResultAndScoreCompDepth);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvCompAvgRate, vmSessionResultAndScoreCompAvgSpeed);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvCompRecoil, vmSessionResultAndScoreCompRecoil);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvCompScore, vmSessionResultAndScoreCompScore);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvCompScoreMax, compScoreMaxText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFlowFractionScore, flowFractionScoreText);
            // tvHot shows fractionHot and tvSessionTime shows fractionSessionTime, both from the
            // same value object.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvHot, vmSessionResultAndScoreFractionHot);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSessionTime, vmSessionResultAndScoreFractionSessionTime);
            // tvTotalScore shows overallScore as given, with no formatting here.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTotalScore, vmSessionResultAndScoreOverallScore);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.sessionResultAndScore
        flag 1 (0x2L): vm
        flag 2 (0x4L): null
    flag mapping end*/
}
