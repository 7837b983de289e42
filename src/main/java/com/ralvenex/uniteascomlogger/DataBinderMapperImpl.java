/*
 * Finds the generated binding class for a view of the two data-bound dialog layouts. getDataBinder
 * turns the layout id into a local code, checks the root view's tag against the expected tag
 * string and builds the matching binding. getLayoutId runs the other way, from tag to layout id.
 * Layouts it does not know give null or 0 rather than an error.
 */
package com.ralvenex.uniteascomlogger;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvenex.uniteascomlogger.databinding.HiddenMenuDialogBindingImpl;
import com.ralvenex.uniteascomlogger.databinding.SettingsDialogBindingImpl;

import java.util.HashMap;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, which
   * getDataBinder reads as an unknown layout.
   */
  private static final int LAYOUT_HIDDENMENUDIALOG = 1;

  private static final int LAYOUT_SETTINGSDIALOG = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.hidden_menu_dialog, LAYOUT_HIDDENMENUDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_dialog, LAYOUT_SETTINGSDIALOG);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout with an untagged root throws here instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_HIDDENMENUDIALOG: {
          // Only the _0 variant is accepted; for example, a tag of layout/hidden_menu_dialog_1
          // throws.
          if("layout/hidden_menu_dialog_0".equals(tag)) {
            return new HiddenMenuDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for hidden_menu_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGSDIALOG: {
          if("layout/settings_dialog_0".equals(tag)) {
            return new SettingsDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for settings_dialog is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Returns null for every layout id.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is mapped; any other id gives null.
    return InnerBrLookup.sKeys.get(localId);
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/hidden_menu_dialog_0", R.layout.hidden_menu_dialog);
      sKeys.put("layout/settings_dialog_0", R.layout.settings_dialog);
    }
  }
}
