/*
 * Holds typed references to the views of fragment_remote_session, together with a
 * RemoteTabViewModel variable. The views include two DefaultVideoRenderView surfaces from the
 * Amazon Chime SDK, OutlineTextView and SingleVerticalView widgets, and a nested
 * ViewRemoteSessionResultBinding. The constructor stores each view once and registers the nested
 * binding as a contained child. Callers create the binding through the inflate or bind overloads,
 * all of which end with R.layout.fragment_remote_session, then pass the model to setVm. getVm
 * reads it back from mVm.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.DefaultVideoRenderView;

import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.remote.OutlineTextView;
import fenvarel.android.imlabworld.com.heartisensestudent.remotetab.RemoteTabViewModel;
import fenvarel.android.imlabworld.com.heartisensestudent.view.SingleVerticalView;

public abstract class FragmentRemoteSessionBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout bottomInfoFramelayout;

  @NonNull
  public final Button btnConnectKit;

  @NonNull
  public final Button btnDisconnect;

  @NonNull
  public final Button btnManikinNameChange;

  @NonNull
  public final ImageButton buttonCamera;

  @NonNull
  public final ImageButton buttonMute;

  @NonNull
  public final Button buttonToExpired;

  @NonNull
  public final ConstraintLayout clTrainingManikin;

  @NonNull
  public final OutlineTextView cpmTextview;

  @NonNull
  public final OutlineTextView depthTextview;

  @NonNull
  public final ImageView expandInstructorRendererImageview;

  @NonNull
  public final ImageView expandStudentRendererImageview;

  @NonNull
  public final FrameLayout flDone;

  @NonNull
  public final FrameLayout instructorFramelayout;

  /**
   * A video surface type from the Chime SDK audiovideo package; this binding only keeps the
   * reference.
   */
  @NonNull
  public final DefaultVideoRenderView instructorVideoRenderView;

  @NonNull
  public final ImageView ivBattery;

  @NonNull
  public final ImageView ivManikin;

  @NonNull
  public final ImageView ivManikinManufacture;

  @NonNull
  public final ImageView ivPoorConnection;

  @NonNull
  public final ImageView ivRefresh;

  @NonNull
  public final ImageView ivX;

  @NonNull
  public final ListView listview;

  @NonNull
  public final LinearLayout llCm;

  @NonNull
  public final LinearLayout llCpm;

  @NonNull
  public final LinearLayout llCpmAndCm;

  @NonNull
  public final LinearLayout llDeviceSearch;

  @NonNull
  public final LinearLayout llProgressBar;

  @NonNull
  public final ConstraintLayout parentConstraintLayout;

  @NonNull
  public final ProgressBar pbSearchingDevice;

  @NonNull
  public final Button postureGuideButton;

  @NonNull
  public final ImageView postureGuideImageView;

  @NonNull
  public final RelativeLayout rlColorIdNumber;

  /**
   * Holds a binding rather than a view: the nested layout's own binding object. Its getRoot()
   * gives the nested root view.
   */
  @NonNull
  public final ViewRemoteSessionResultBinding sessionResultView;

  @NonNull
  public final FrameLayout smallFrameLayout;

  @NonNull
  public final FrameLayout studentFramelayout;

  @NonNull
  public final DefaultVideoRenderView studentVideoRenderView;

  @NonNull
  public final OutlineTextView tvCm;

  @NonNull
  public final TextView tvColorIdNumber;

  @NonNull
  public final OutlineTextView tvCpm;

  @NonNull
  public final OutlineTextView tvFeedback;

  @NonNull
  public final TextView tvLeaveSession;

  @NonNull
  public final TextView tvManikinDeviceName;

  @NonNull
  public final TextView tvManikinManufacturer;

  @NonNull
  public final TextView tvSearchingDevice;

  @NonNull
  public final TextView tvWakeUpGuide;

  @NonNull
  public final SingleVerticalView verticalCanvasViewLayout;

  @NonNull
  public final ViewFlipper vfChimeOrBleConnect;

  @Bindable
  protected RemoteTabViewModel mVm;

  /**
   * Takes every located view in a fixed positional order that must line up with the fields. Many
   * parameters share a type, such as the OutlineTextView, ImageView and FrameLayout ones, so a
   * swap still compiles.
   */
  protected FragmentRemoteSessionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout bottomInfoFramelayout, Button btnConnectKit, Button btnDisconnect,
      Button btnManikinNameChange, ImageButton buttonCamera, ImageButton buttonMute,
      Button buttonToExpired, ConstraintLayout clTrainingManikin, OutlineTextView cpmTextview,
      OutlineTextView depthTextview, ImageView expandInstructorRendererImageview,
      ImageView expandStudentRendererImageview, FrameLayout flDone,
      FrameLayout instructorFramelayout, DefaultVideoRenderView instructorVideoRenderView,
      ImageView ivBattery, ImageView ivManikin, ImageView ivManikinManufacture,
      ImageView ivPoorConnection, ImageView ivRefresh, ImageView ivX, ListView listview,
      LinearLayout llCm, LinearLayout llCpm, LinearLayout llCpmAndCm, LinearLayout llDeviceSearch,
      LinearLayout llProgressBar, ConstraintLayout parentConstraintLayout,
      ProgressBar pbSearchingDevice, Button postureGuideButton, ImageView postureGuideImageView,
      RelativeLayout rlColorIdNumber, ViewRemoteSessionResultBinding sessionResultView,
      FrameLayout smallFrameLayout, FrameLayout studentFramelayout,
      DefaultVideoRenderView studentVideoRenderView, OutlineTextView tvCm, TextView tvColorIdNumber,
      OutlineTextView tvCpm, OutlineTextView tvFeedback, TextView tvLeaveSession,
      TextView tvManikinDeviceName, TextView tvManikinManufacturer, TextView tvSearchingDevice,
      TextView tvWakeUpGuide, SingleVerticalView verticalCanvasViewLayout,
      ViewFlipper vfChimeOrBleConnect) {
    // _localFieldCount is chosen by the subclass and tells the superclass how many observable
    // fields to watch.
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomInfoFramelayout = bottomInfoFramelayout;
    this.btnConnectKit = btnConnectKit;
    this.btnDisconnect = btnDisconnect;
    this.btnManikinNameChange = btnManikinNameChange;
    this.buttonCamera = buttonCamera;
    this.buttonMute = buttonMute;
    this.buttonToExpired = buttonToExpired;
    this.clTrainingManikin = clTrainingManikin;
    this.cpmTextview = cpmTextview;
    this.depthTextview = depthTextview;
    this.expandInstructorRendererImageview = expandInstructorRendererImageview;
    this.expandStudentRendererImageview = expandStudentRendererImageview;
    this.flDone = flDone;
    this.instructorFramelayout = instructorFramelayout;
    this.instructorVideoRenderView = instructorVideoRenderView;
    this.ivBattery = ivBattery;
    this.ivManikin = ivManikin;
    this.ivManikinManufacture = ivManikinManufacture;
    this.ivPoorConnection = ivPoorConnection;
    this.ivRefresh = ivRefresh;
    this.ivX = ivX;
    this.listview = listview;
    this.llCm = llCm;
    this.llCpm = llCpm;
    this.llCpmAndCm = llCpmAndCm;
    this.llDeviceSearch = llDeviceSearch;
    this.llProgressBar = llProgressBar;
    this.parentConstraintLayout = parentConstraintLayout;
    this.pbSearchingDevice = pbSearchingDevice;
    this.postureGuideButton = postureGuideButton;
    this.postureGuideImageView = postureGuideImageView;
    this.rlColorIdNumber = rlColorIdNumber;
    this.sessionResultView = sessionResultView;
    // Sets this binding as the container of the nested one. executePendingBindings called on the
    // nested binding is then routed through this binding.
    setContainedBinding(this.sessionResultView);
    this.smallFrameLayout = smallFrameLayout;
    this.studentFramelayout = studentFramelayout;
    this.studentVideoRenderView = studentVideoRenderView;
    this.tvCm = tvCm;
    this.tvColorIdNumber = tvColorIdNumber;
    this.tvCpm = tvCpm;
    this.tvFeedback = tvFeedback;
    this.tvLeaveSession = tvLeaveSession;
    this.tvManikinDeviceName = tvManikinDeviceName;
    this.tvManikinManufacturer = tvManikinManufacturer;
    this.tvSearchingDevice = tvSearchingDevice;
    this.tvWakeUpGuide = tvWakeUpGuide;
    this.verticalCanvasViewLayout = verticalCanvasViewLayout;
    this.vfChimeOrBleConnect = vfChimeOrBleConnect;
  }

  /**
   * Abstract here; the implementing subclass decides how the model is stored and which views it
   * drives. The annotation allows null.
   */
  public abstract void setVm(@Nullable RemoteTabViewModel vm);

  @Nullable
  public RemoteTabViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static FragmentRemoteSessionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the process-wide default component, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The DataBindingComponent is passed as Object.
   */
  @NonNull
  @Deprecated
  public static FragmentRemoteSessionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot are passed straight through, so a true flag with a non-null root adds
    // the session layout to root during inflation.
    return ViewDataBinding.<FragmentRemoteSessionBinding>inflateInternal(inflater, R.layout.fragment_remote_session, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentRemoteSessionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, so placing getRoot() into the screen is left to the caller.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The DataBindingComponent is passed as Object.
   */
  @NonNull
  @Deprecated
  public static FragmentRemoteSessionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null root with false means the root's layout_* attributes are not applied against any
    // parent.
    return ViewDataBinding.<FragmentRemoteSessionBinding>inflateInternal(inflater, R.layout.fragment_remote_session, null, false, component);
  }

  public static FragmentRemoteSessionBinding bind(@NonNull View view) {
    // Returns the binding already attached to view if one exists; otherwise one is built over the
    // existing views.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The DataBindingComponent is passed as Object.
   */
  @Deprecated
  public static FragmentRemoteSessionBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id lets DataBindingUtil choose the binding class for view before the result is
    // cast.
    return (FragmentRemoteSessionBinding)bind(component, view, R.layout.fragment_remote_session);
  }
}
