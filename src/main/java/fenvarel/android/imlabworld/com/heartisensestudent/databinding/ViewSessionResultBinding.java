/*
 * Declares the binding type for the view_session_result layout: one final field per exposed view,
 * the DeepLinkFlowViewModel variable, and static inflate and bind factories. The factories without
 * a component pass DataBindingUtil.getDefaultComponent() to the versions that take one. Those hand
 * R.layout.view_session_result to ViewDataBinding.inflateInternal or bind and return the result as
 * this type. A subclass supplies the view lookup and setVm.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.deeplink.DeepLinkFlowViewModel;
import fenvarel.android.imlabworld.com.heartisensestudent.view.GraphView;

/**
 * Base type for the view_session_result layout. It holds one final field per view and the
 * bindable vm. Subclasses supply setVm and fill the fields.
 */
public abstract class ViewSessionResultBinding extends ViewDataBinding {
  /**
   * No code here writes to graphView; it is only exposed.
   */
  @NonNull
  public final GraphView graphView;

  @NonNull
  public final LinearLayout llGraph;

  /**
   * Typed FrameLayout, unlike llGraph.
   */
  @NonNull
  public final FrameLayout llResult;

  @NonNull
  public final ScrollView svResult;

  @NonNull
  public final TextView tvBreathAvgVolume;

  @NonNull
  public final TextView tvBreathScore;

  @NonNull
  public final TextView tvBreathScoreMax;

  @NonNull
  public final TextView tvCompAvgDepth;

  @NonNull
  public final TextView tvCompAvgRate;

  @NonNull
  public final TextView tvCompRecoil;

  @NonNull
  public final TextView tvCompScore;

  @NonNull
  public final TextView tvCompScoreMax;

  @NonNull
  public final TextView tvFlowFractionScore;

  @NonNull
  public final TextView tvFlowFractionScorePercent;

  @NonNull
  public final TextView tvHot;

  @NonNull
  public final TextView tvSessionTime;

  @NonNull
  public final TextView tvTotalScore;

  /**
   * Read by getVm and written by the subclass in setVm. It may be null.
   */
  @Bindable
  protected DeepLinkFlowViewModel mVm;

  /**
   * Each argument fills the field of the same name. A subclass must pass views in exactly this
   * order, because a swapped pair of same-typed TextViews would compile but show values in the
   * wrong views.
   */
  protected ViewSessionResultBinding(Object _bindingComponent, View _root,
      int _localFieldCount, GraphView graphView, LinearLayout llGraph, FrameLayout llResult,
      ScrollView svResult, TextView tvBreathAvgVolume, TextView tvBreathScore,
      TextView tvBreathScoreMax, TextView tvCompAvgDepth, TextView tvCompAvgRate,
      TextView tvCompRecoil, TextView tvCompScore, TextView tvCompScoreMax,
      TextView tvFlowFractionScore, TextView tvFlowFractionScorePercent, TextView tvHot,
      TextView tvSessionTime, TextView tvTotalScore) {
    // _localFieldCount tells the base class how many observable fields the subclass registers.
    super(_bindingComponent, _root, _localFieldCount);
    this.graphView = graphView;
    this.llGraph = llGraph;
    this.llResult = llResult;
    this.svResult = svResult;
    this.tvBreathAvgVolume = tvBreathAvgVolume;
    this.tvBreathScore = tvBreathScore;
    this.tvBreathScoreMax = tvBreathScoreMax;
    this.tvCompAvgDepth = tvCompAvgDepth;
    this.tvCompAvgRate = tvCompAvgRate;
    this.tvCompRecoil = tvCompRecoil;
    this.tvCompScore = tvCompScore;
    this.tvCompScoreMax = tvCompScoreMax;
    this.tvFlowFractionScore = tvFlowFractionScore;
    this.tvFlowFractionScorePercent = tvFlowFractionScorePercent;
    this.tvHot = tvHot;
    this.tvSessionTime = tvSessionTime;
    this.tvTotalScore = tvTotalScore;
  }

  /**
   * Implementations store vm and schedule a rebind. Null is allowed and clears every bound text.
   */
  public abstract void setVm(@Nullable DeepLinkFlowViewModel vm);

  /**
   * Null until setVm is called with a value.
   */
  @Nullable
  public DeepLinkFlowViewModel getVm() {
    return mVm;
  }

  /**
   * Inflates with the default binding component. When attachToRoot is true, the new view is added
   * to root.
   */
  @NonNull
  public static ViewSessionResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the component version, using the app-wide default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Variant that takes an explicit component. Both inflate paths end in inflateInternal with this
   * layout id.
   */
  @NonNull
  @Deprecated
  public static ViewSessionResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The explicit type argument makes the generic inflateInternal return this type without a
    // cast.
    return ViewDataBinding.<ViewSessionResultBinding>inflateInternal(inflater, R.layout.view_session_result, root, attachToRoot, component);
  }

  /**
   * No parent is given, so the view is inflated without attaching it anywhere.
   */
  @NonNull
  public static ViewSessionResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewSessionResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Root null and attachToRoot false: the view gets no parent and takes no layout params from
    // one.
    return ViewDataBinding.<ViewSessionResultBinding>inflateInternal(inflater, R.layout.view_session_result, null, false, component);
  }

  /**
   * Binds a view that is already inflated. The view should be the root of
   * view_session_result.
   */
  public static ViewSessionResultBinding bind(@NonNull View view) {
    // Uses the default component, as the inflate overloads do.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewSessionResultBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The static ViewDataBinding.bind returns the general type, so it is cast here; the layout id
    // tells it which binding to build for the view.
    return (ViewSessionResultBinding)bind(component, view, R.layout.view_session_result);
  }
}
