/*
 * Resolves layout resource ids and layout tag strings to binding objects for three layouts:
 * bottom_sheet_option_item, delete_alerts_bottom_sheet and fragment_alert. getDataBinder first
 * turns a resource id into a local constant through INTERNAL_LAYOUT_ID_LOOKUP, then checks the
 * root view's tag before building the matching binding class. getLayoutId runs the reverse path,
 * from tag string to resource id, and convertBrIdToString turns variable ids back into names. Ids
 * it does not know yield null or 0, and collectDependencies lists two further mappers that sit
 * beside this one.
 */
package com.ralvenex.messagingviewlib;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvenex.messagingviewlib.databinding.BottomSheetOptionItemBindingImpl;
import com.ralvenex.messagingviewlib.databinding.DeleteAlertsBottomSheetBindingImpl;
import com.ralvenex.messagingviewlib.databinding.FragmentAlertBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * a layout this mapper does not own.
   */
  private static final int LAYOUT_BOTTOMSHEETOPTIONITEM = 1;

  private static final int LAYOUT_DELETEALERTSBOTTOMSHEET = 2;

  private static final int LAYOUT_FRAGMENTALERT = 3;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_sheet_option_item, LAYOUT_BOTTOMSHEETOPTIONITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.delete_alerts_bottom_sheet, LAYOUT_DELETEALERTSBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_alert, LAYOUT_FRAGMENTALERT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.fragment_alert maps to 3; any other id maps to 0, skips the block and
    // returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_BOTTOMSHEETOPTIONITEM: {
          // The tag must match exactly, including the _0 suffix; a root from a different layout
          // fails here and throws rather than returning null.
          if("layout/bottom_sheet_option_item_0".equals(tag)) {
            return new BottomSheetOptionItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_option_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DELETEALERTSBOTTOMSHEET: {
          if("layout/delete_alerts_bottom_sheet_0".equals(tag)) {
            return new DeleteAlertsBottomSheetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for delete_alerts_bottom_sheet is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTALERT: {
          if("layout/fragment_alert_0".equals(tag)) {
            return new FragmentAlertBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_alert is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // The first view's tag is read only for the null check; no branch builds a binding, so every
    // path returns null or throws.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // A tag not in the map gives null, which is reported as 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is present, so any other id gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.ralvenex.uniteidentityprovider.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder classes are initialized by the JVM on first access, so these tables are built
   * only when the lookup methods first use them.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/bottom_sheet_option_item_0", R.layout.bottom_sheet_option_item);
      sKeys.put("layout/delete_alerts_bottom_sheet_0", R.layout.delete_alerts_bottom_sheet);
      sKeys.put("layout/fragment_alert_0", R.layout.fragment_alert);
    }
  }
}
