/*
 * Turns a layout resource id plus an inflated view into the binding object for that layout, for
 * six layouts of this package. A static table first translates the resource id into a small local
 * code, a switch on that code picks the layout, and the view's tag must equal that layout's fixed
 * tag string before its binding is built. Reverse tables turn tag strings back into layout ids and
 * binding variable ids back into names. All tables are static, filled once, and only read
 * afterwards.
 */
package fenvarel.android.imlabworld.com.heartisensestudent;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fenvarel.android.imlabworld.com.heartisensestudent.databinding.ActivityDeeplinkReceiveBindingImpl;
import fenvarel.android.imlabworld.com.heartisensestudent.databinding.FragmentDlSessionTraningBindingImpl;
import fenvarel.android.imlabworld.com.heartisensestudent.databinding.FragmentRemoteBleScanAndConnectBindingImpl;
import fenvarel.android.imlabworld.com.heartisensestudent.databinding.FragmentRemoteSessionBindingImpl;
import fenvarel.android.imlabworld.com.heartisensestudent.databinding.ViewRemoteSessionResultBindingImpl;
import fenvarel.android.imlabworld.com.heartisensestudent.databinding.ViewSessionResultBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can mean
   * "layout not handled here".
   */
  private static final int LAYOUT_ACTIVITYDEEPLINKRECEIVE = 1;

  private static final int LAYOUT_FRAGMENTDLSESSIONTRANING = 2;

  private static final int LAYOUT_FRAGMENTREMOTEBLESCANANDCONNECT = 3;

  private static final int LAYOUT_FRAGMENTREMOTESESSION = 4;

  private static final int LAYOUT_VIEWREMOTESESSIONRESULT = 5;

  private static final int LAYOUT_VIEWSESSIONRESULT = 6;

  /**
   * Maps each R.layout id to its local code; the capacity of 6 matches the six entries added
   * below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(fenvarel.android.imlabworld.com.heartisensestudent.R.layout.activity_deeplink_receive, LAYOUT_ACTIVITYDEEPLINKRECEIVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fenvarel.android.imlabworld.com.heartisensestudent.R.layout.fragment_dl_session_traning, LAYOUT_FRAGMENTDLSESSIONTRANING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fenvarel.android.imlabworld.com.heartisensestudent.R.layout.fragment_remote_ble_scan_and_connect, LAYOUT_FRAGMENTREMOTEBLESCANANDCONNECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fenvarel.android.imlabworld.com.heartisensestudent.R.layout.fragment_remote_session, LAYOUT_FRAGMENTREMOTESESSION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fenvarel.android.imlabworld.com.heartisensestudent.R.layout.view_remote_session_result, LAYOUT_VIEWREMOTESESSIONRESULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fenvarel.android.imlabworld.com.heartisensestudent.R.layout.view_session_result, LAYOUT_VIEWSESSIONRESULT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An id not in the table gives 0, skips the switch and returns null instead of throwing.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag names the exact layout variant. For example, a view inflated from
      // view_session_result must carry "layout/view_session_result_0"; a missing tag throws before
      // any case is tried.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYDEEPLINKRECEIVE: {
          // A known layout whose tag does not match its string throws IllegalArgumentException
          // rather than returning null.
          if ("layout/activity_deeplink_receive_0".equals(tag)) {
            return new ActivityDeeplinkReceiveBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_deeplink_receive is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDLSESSIONTRANING: {
          if ("layout/fragment_dl_session_traning_0".equals(tag)) {
            return new FragmentDlSessionTraningBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_dl_session_traning is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREMOTEBLESCANANDCONNECT: {
          if ("layout/fragment_remote_ble_scan_and_connect_0".equals(tag)) {
            return new FragmentRemoteBleScanAndConnectBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_remote_ble_scan_and_connect is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREMOTESESSION: {
          if ("layout/fragment_remote_session_0".equals(tag)) {
            return new FragmentRemoteSessionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_remote_session is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWREMOTESESSIONRESULT: {
          if ("layout/view_remote_session_result_0".equals(tag)) {
            return new ViewRemoteSessionResultBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_remote_session_result is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWSESSIONRESULT: {
          if ("layout/view_session_result_0".equals(tag)) {
            return new ViewSessionResultBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_session_result is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. The switch has no cases, so any listed layout still
      // ends in null, though an untagged first view throws first.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // For example, "layout/fragment_remote_session_0" yields R.layout.fragment_remote_session; any
    // string not among the six keys yields 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id other than 0 or 1.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // One dependency: the base adapters mapper from the androidx data binding library.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class, so the name table is filled the first time convertBrIdToString touches it. The
   * ids 0 and 1 match the BR constants.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "vm");
    }
  }

  /**
   * Keys must be exactly the tag strings compared in getDataBinder, or getLayoutId and the tag
   * checks would disagree.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/activity_deeplink_receive_0", fenvarel.android.imlabworld.com.heartisensestudent.R.layout.activity_deeplink_receive);
      sKeys.put("layout/fragment_dl_session_traning_0", fenvarel.android.imlabworld.com.heartisensestudent.R.layout.fragment_dl_session_traning);
      sKeys.put("layout/fragment_remote_ble_scan_and_connect_0", fenvarel.android.imlabworld.com.heartisensestudent.R.layout.fragment_remote_ble_scan_and_connect);
      sKeys.put("layout/fragment_remote_session_0", fenvarel.android.imlabworld.com.heartisensestudent.R.layout.fragment_remote_session);
      sKeys.put("layout/view_remote_session_result_0", fenvarel.android.imlabworld.com.heartisensestudent.R.layout.view_remote_session_result);
      sKeys.put("layout/view_session_result_0", fenvarel.android.imlabworld.com.heartisensestudent.R.layout.view_session_result);
    }
  }
}
