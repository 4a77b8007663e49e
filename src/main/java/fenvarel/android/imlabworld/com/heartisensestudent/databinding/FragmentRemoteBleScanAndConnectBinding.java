/*
 * Holds typed references to the views of the layout fragment_remote_ble_scan_and_connect and
 * offers static ways to create them. Each inflate overload picks a binding component, which is the
 * DataBindingUtil default when none is given, and passes the layout id to
 * ViewDataBinding.inflateInternal. The bind overloads attach to a view hierarchy that already
 * exists. The abstract class only stores the views handed to its constructor.
 * FragmentRemoteBleScanAndConnectBindingImpl decides which located view goes to which argument,
 * and it also controls rebinding.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fenvarel.android.imlabworld.com.heartisensestudent.R;

public abstract class FragmentRemoteBleScanAndConnectBinding extends ViewDataBinding {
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

  /**
   * Receives views already found in the inflated hierarchy, in the exact order of the parameters.
   * Several share a type, so a swapped argument would still compile. _localFieldCount is how many
   * observable fields the superclass should watch.
   */
  protected FragmentRemoteBleScanAndConnectBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnDisconnect, Button btnManikinNameChange,
      ConstraintLayout clTrainingManikin, FrameLayout flDone, ImageView ivBattery,
      ImageView ivManikin, ImageView ivManikinManufacture, ImageView ivX, ListView listview,
      LinearLayout llDeviceSearch, LinearLayout llProgressBar, ProgressBar pbSearchingDevice,
      RelativeLayout rlColorIdNumber, TextView tvColorIdNumber, TextView tvManikinDeviceName,
      TextView tvManikinManufacturer, TextView tvSearchingDevice, TextView tvWakeUpGuide) {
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
    this.pbSearchingDevice = pbSearchingDevice;
    this.rlColorIdNumber = rlColorIdNumber;
    this.tvColorIdNumber = tvColorIdNumber;
    this.tvManikinDeviceName = tvManikinDeviceName;
    this.tvManikinManufacturer = tvManikinManufacturer;
    this.tvSearchingDevice = tvSearchingDevice;
    this.tvWakeUpGuide = tvWakeUpGuide;
  }

  /**
   * The default component is null unless DataBindingUtil.setDefaultComponent was called. With
   * attachToRoot true the inflated layout is added to root.
   */
  @NonNull
  public static FragmentRemoteBleScanAndConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The DataBindingComponent is passed as Object.
   */
  @NonNull
  @Deprecated
  public static FragmentRemoteBleScanAndConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout through DataBindingUtil and returns the binding it
    // produced, already cast to this type.
    return ViewDataBinding.<FragmentRemoteBleScanAndConnectBinding>inflateInternal(inflater, R.layout.fragment_remote_ble_scan_and_connect, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentRemoteBleScanAndConnectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching. The caller must add getRoot() to a container
    // itself, and the root's layout_* attributes are not resolved against any parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The DataBindingComponent is passed as Object.
   */
  @NonNull
  @Deprecated
  public static FragmentRemoteBleScanAndConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentRemoteBleScanAndConnectBinding>inflateInternal(inflater, R.layout.fragment_remote_ble_scan_and_connect, null, false, component);
  }

  /**
   * If the view already carries a binding, that binding is returned; otherwise one is built over
   * the existing hierarchy without inflating anything.
   */
  public static FragmentRemoteBleScanAndConnectBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The DataBindingComponent is passed as Object.
   */
  @Deprecated
  public static FragmentRemoteBleScanAndConnectBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id tells DataBindingUtil which binding class to build for view.
    return (FragmentRemoteBleScanAndConnectBinding)bind(component, view, R.layout.fragment_remote_ble_scan_and_connect);
  }
}
