/*
 * Holds typed references to the views of the activity_deeplink_receive layout, so callers can
 * reach them without lookups by id. The inflate methods build a new view tree from that layout
 * resource. The bind methods wrap a view tree that already exists. Both paths end in
 * ViewDataBinding helpers that create a concrete subclass, and that subclass passes each located
 * view into the protected constructor. The fields are final and set once there, so a binding's set
 * of views never changes, and no bindable variable or setter is declared here.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import fenvarel.android.imlabworld.com.heartisensestudent.R;

/**
 * This type is abstract, so a binding object always comes from a concrete subclass that supplies
 * the located views.
 */
public abstract class ActivityDeeplinkReceiveBinding extends ViewDataBinding {
  @NonNull
  public final Button btnDisconnect;

  @NonNull
  public final Button btnManikinNameChange;

  @NonNull
  public final ConstraintLayout clTrainingManikin;

  @NonNull
  public final FrameLayout flDone;

  @NonNull
  public final ImageView ivBattery;

  @NonNull
  public final ImageView ivManikin;

  @NonNull
  public final ImageView ivManikinManufacture;

  @NonNull
  public final ImageView ivX;

  @NonNull
  public final ListView listview;

  @NonNull
  public final LinearLayout llDeviceSearch;

  @NonNull
  public final LinearLayout llProgressBar;

  @NonNull
  public final FragmentContainerView navHostFragment;

  @NonNull
  public final ProgressBar pbSearchingDevice;

  @NonNull
  public final RelativeLayout rlColorIdNumber;

  @NonNull
  public final TextView tvColorIdNumber;

  @NonNull
  public final TextView tvManikinDeviceName;

  @NonNull
  public final TextView tvManikinManufacturer;

  @NonNull
  public final TextView tvSearchingDevice;

  @NonNull
  public final TextView tvWakeUpGuide;

  @NonNull
  public final ViewFlipper vfDeeplinkReceive;

  /**
   * Parameters follow the alphabetical order of the fields, not their order in the layout. A
   * subclass must cast each lookup slot into the matching position. Swapping two arguments of the
   * same type, such as two of the four ImageViews, would still compile but would wire the wrong
   * view.
   */
  protected ActivityDeeplinkReceiveBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnDisconnect, Button btnManikinNameChange,
      ConstraintLayout clTrainingManikin, FrameLayout flDone, ImageView ivBattery,
      ImageView ivManikin, ImageView ivManikinManufacture, ImageView ivX, ListView listview,
      LinearLayout llDeviceSearch, LinearLayout llProgressBar, FragmentContainerView navHostFragment,
      ProgressBar pbSearchingDevice, RelativeLayout rlColorIdNumber, TextView tvColorIdNumber,
      TextView tvManikinDeviceName, TextView tvManikinManufacturer, TextView tvSearchingDevice,
      TextView tvWakeUpGuide, ViewFlipper vfDeeplinkReceive) {
    // _localFieldCount tells the base class how many observable local fields it must track for
    // change notifications.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDisconnect = btnDisconnect;
    this.btnManikinNameChange = btnManikinNameChange;
    this.clTrainingManikin = clTrainingManikin;
    this.flDone = flDone;
    this.ivBattery = ivBattery;
    this.ivManikin = ivManikin;
    this.ivManikinManufacture = ivManikinManufacture;
    this.ivX = ivX;
    this.listview = listview;
    this.llDeviceSearch = llDeviceSearch;
    this.llProgressBar = llProgressBar;
    this.navHostFragment = navHostFragment;
    this.pbSearchingDevice = pbSearchingDevice;
    this.rlColorIdNumber = rlColorIdNumber;
    this.tvColorIdNumber = tvColorIdNumber;
    this.tvManikinDeviceName = tvManikinDeviceName;
    this.tvManikinManufacturer = tvManikinManufacturer;
    this.tvSearchingDevice = tvSearchingDevice;
    this.tvWakeUpGuide = tvWakeUpGuide;
    this.vfDeeplinkReceive = vfDeeplinkReceive;
  }

  /**
   * root and attachToRoot mean the same as in LayoutInflater.inflate: root supplies layout
   * parameters, and the tree is added to root only when attachToRoot is true. The default binding
   * component is used.
   */
  @NonNull
  public static ActivityDeeplinkReceiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes an explicit component as a plain Object; inflateInternal inflates
   * R.layout.activity_deeplink_receive and returns the binding for that tree.
   */
  @NonNull
  @Deprecated
  public static ActivityDeeplinkReceiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityDeeplinkReceiveBinding>inflateInternal(inflater, R.layout.activity_deeplink_receive, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so the root view gets no layout parameters from a container; the
   * default component is used.
   */
  @NonNull
  public static ActivityDeeplinkReceiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDeeplinkReceiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false leaves the new tree detached; the caller must add it,
    // for example as the activity's content view.
    return ViewDataBinding.<ActivityDeeplinkReceiveBinding>inflateInternal(inflater, R.layout.activity_deeplink_receive, null, false, component);
  }

  /**
   * Wraps a view that already exists instead of inflating one; the view must be the root of an
   * activity_deeplink_receive tree.
   */
  public static ActivityDeeplinkReceiveBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDeeplinkReceiveBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id lets the base bind look up the matching binding class; the cast depends on
    // that lookup returning this type.
    return (ActivityDeeplinkReceiveBinding)bind(component, view, R.layout.activity_deeplink_receive);
  }
}
