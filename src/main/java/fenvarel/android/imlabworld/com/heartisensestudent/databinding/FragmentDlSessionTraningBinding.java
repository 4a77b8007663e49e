/*
 * Typed view holder for the fragment_dl_session_traning layout, with one bindable variable, a
 * DeepLinkFlowViewModel called vm. It also exposes one included layout as a nested
 * ViewSessionResultBinding instead of a View. A concrete subclass, created by the inflate and bind
 * factories through ViewDataBinding helpers, passes every located view into the protected
 * constructor. That constructor also registers the nested binding as contained. setVm is left to
 * the subclass, which stores the value and schedules a rebind, and getVm returns the stored value.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.DefaultVideoRenderView;

import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.deeplink.DeepLinkFlowViewModel;
import fenvarel.android.imlabworld.com.heartisensestudent.remote.OutlineTextView;
import fenvarel.android.imlabworld.com.heartisensestudent.view.SingleVerticalView;

/**
 * This type is abstract; the subclass supplies the views and implements setVm.
 */
public abstract class FragmentDlSessionTraningBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout bottomInfoFramelayout;

  @NonNull
  public final Button btnConnectKit;

  @NonNull
  public final ImageButton buttonCamera;

  @NonNull
  public final ImageButton buttonMute;

  @NonNull
  public final TextView closeTextview;

  @NonNull
  public final OutlineTextView cpmTextview;

  @NonNull
  public final OutlineTextView depthTextview;

  @NonNull
  public final ImageView expandInstructorRendererImageview;

  @NonNull
  public final ImageView expandStudentRendererImageview;

  @NonNull
  public final FrameLayout instructorFramelayout;

  @NonNull
  public final DefaultVideoRenderView instructorVideoRenderView;

  @NonNull
  public final LinearLayout llCm;

  @NonNull
  public final LinearLayout llCpm;

  @NonNull
  public final LinearLayout llCpmAndCm;

  @NonNull
  public final ConstraintLayout parentConstraintLayout;

  @NonNull
  public final Button postureGuideButton;

  @NonNull
  public final ImageView postureGuideImageView;

  /**
   * A binding for the included view_session_result layout, not a View; its root view is reached
   * through getRoot.
   */
  @NonNull
  public final ViewSessionResultBinding sessionResultView;

  @NonNull
  public final FrameLayout smallFrameLayout;

  @NonNull
  public final FrameLayout studentFramelayout;

  @NonNull
  public final DefaultVideoRenderView studentVideoRenderView;

  @NonNull
  public final OutlineTextView tvCm;

  @NonNull
  public final OutlineTextView tvCpm;

  @NonNull
  public final OutlineTextView tvFeedback;

  @NonNull
  public final SingleVerticalView verticalCanvasViewLayout;

  @Bindable
  protected DeepLinkFlowViewModel mVm;

  /**
   * Arguments come in alphabetical field order, and several neighbours share a type: five
   * OutlineTextViews, two DefaultVideoRenderViews and four FrameLayouts. A subclass that casts
   * slots in the wrong order still compiles but binds the wrong views.
   */
  protected FragmentDlSessionTraningBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout bottomInfoFramelayout, Button btnConnectKit,
      ImageButton buttonCamera, ImageButton buttonMute, TextView closeTextview,
      OutlineTextView cpmTextview, OutlineTextView depthTextview,
      ImageView expandInstructorRendererImageview, ImageView expandStudentRendererImageview,
      FrameLayout instructorFramelayout, DefaultVideoRenderView instructorVideoRenderView,
      LinearLayout llCm, LinearLayout llCpm, LinearLayout llCpmAndCm,
      ConstraintLayout parentConstraintLayout, Button postureGuideButton,
      ImageView postureGuideImageView, ViewSessionResultBinding sessionResultView,
      FrameLayout smallFrameLayout, FrameLayout studentFramelayout,
      DefaultVideoRenderView studentVideoRenderView, OutlineTextView tvCm, OutlineTextView tvCpm,
      OutlineTextView tvFeedback, SingleVerticalView verticalCanvasViewLayout) {
    // The count passed here covers the observable local fields. The subclass passes 1 for the
    // nested binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomInfoFramelayout = bottomInfoFramelayout;
    this.btnConnectKit = btnConnectKit;
    this.buttonCamera = buttonCamera;
    this.buttonMute = buttonMute;
    this.closeTextview = closeTextview;
    this.cpmTextview = cpmTextview;
    this.depthTextview = depthTextview;
    this.expandInstructorRendererImageview = expandInstructorRendererImageview;
    this.expandStudentRendererImageview = expandStudentRendererImageview;
    this.instructorFramelayout = instructorFramelayout;
    this.instructorVideoRenderView = instructorVideoRenderView;
    this.llCm = llCm;
    this.llCpm = llCpm;
    this.llCpmAndCm = llCpmAndCm;
    this.parentConstraintLayout = parentConstraintLayout;
    this.postureGuideButton = postureGuideButton;
    this.postureGuideImageView = postureGuideImageView;
    this.sessionResultView = sessionResultView;
    // Must follow the field assignment. It makes this binding the container of sessionResultView,
    // so rebind requests from the nested binding are routed through this one.
    setContainedBinding(this.sessionResultView);
    this.smallFrameLayout = smallFrameLayout;
    this.studentFramelayout = studentFramelayout;
    this.studentVideoRenderView = studentVideoRenderView;
    this.tvCm = tvCm;
    this.tvCpm = tvCpm;
    this.tvFeedback = tvFeedback;
    this.verticalCanvasViewLayout = verticalCanvasViewLayout;
  }

  /**
   * Implementations store the value, mark vm dirty and request a rebind; null is accepted.
   */
  public abstract void setVm(@Nullable DeepLinkFlowViewModel vm);

  /**
   * Returns null until setVm is called with a non-null model, or after it is set to null.
   */
  @Nullable
  public DeepLinkFlowViewModel getVm() {
    return mVm;
  }

  /**
   * root supplies layout parameters, and attachToRoot decides whether the new tree is added to
   * root. This is how a fragment's onCreateView usually calls it, with attachToRoot false.
   */
  @NonNull
  public static FragmentDlSessionTraningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDlSessionTraningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.fragment_dl_session_traning; the subclass's constructor then fills the
    // nested session result binding as part of the same lookup.
    return ViewDataBinding.<FragmentDlSessionTraningBinding>inflateInternal(inflater, R.layout.fragment_dl_session_traning, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentDlSessionTraningBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root view gets no container layout parameters.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDlSessionTraningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The tree is inflated detached, because root is null and attachToRoot is false.
    return ViewDataBinding.<FragmentDlSessionTraningBinding>inflateInternal(inflater, R.layout.fragment_dl_session_traning, null, false, component);
  }

  /**
   * The view passed in must be the root of an inflated fragment_dl_session_traning tree.
   */
  public static FragmentDlSessionTraningBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentDlSessionTraningBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id picks the binding class; the cast depends on that choice matching this type.
    return (FragmentDlSessionTraningBinding)bind(component, view, R.layout.fragment_dl_session_traning);
  }
}
