/*
 * Maps this module's two layout resources, the toolbar and the yellow-warning overlay, to their
 * generated binding classes, after checking that the inflated root view carries the expected
 * layout tag. INTERNAL_LAYOUT_ID_LOOKUP turns a resource id into a small internal number that
 * drives the switch. InnerLayoutIdLookup maps tag strings back to resource ids, and InnerBrLookup
 * maps binding ids to names. collectDependencies returns the mappers of the modules this one
 * builds on.
 */
package com.ralvenex.unite.axess;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvenex.unite.axess.databinding.ToolbarBindingImpl;
import com.ralvenex.unite.axess.databinding.ViewOverlayYellowWarningBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper
{
    private static final int LAYOUT_TOOLBAR = 1;

    private static final int LAYOUT_VIEWOVERLAYYELLOWWARNING = 2;

    /**
     * SparseIntArray.get returns 0 for a missing key, so the internal numbers start at 1 and 0
     * means the layout does not belong to this module.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

    static
    {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.toolbar, LAYOUT_TOOLBAR);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_overlay_yellow_warning, LAYOUT_VIEWOVERLAYYELLOWWARNING);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId)
    {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // Unknown layouts fall through to null. For known ones a null tag throws RuntimeException,
        // and a tag other than the layout's own string, such as a toolbar view tagged
        // layout/toolbar_1, throws IllegalArgumentException.
        if(localizedLayoutId > 0)
        {
            final Object tag = view.getTag();
            if(tag == null)
            {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId)
            {
                case  LAYOUT_TOOLBAR:
                {
                    if ("layout/toolbar_0".equals(tag))
                    {
                        return new ToolbarBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for toolbar is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWOVERLAYYELLOWWARNING:
                {
                    if ("layout/view_overlay_yellow_warning_0".equals(tag))
                    {
                        return new ViewOverlayYellowWarningBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for view_overlay_yellow_warning is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId)
    {
        if(views == null || views.length == 0)
        {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0)
        {
            final Object tag = views[0].getTag();
            if(tag == null)
            {
                throw new RuntimeException("view must have a tag");
            }
            // No layout here is bound from several root views, so the switch has no cases, and
            // known layouts still return null once the tag is confirmed non-null.
            switch(localizedLayoutId)
            {
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag)
    {
        // A null or unrecognised tag yields 0, the same no-layout value used above.
        if (tag == null)
        {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId)
    {
        // Only id 0 is registered, giving _all; any other id yields null from SparseArray.get.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies()
    {
        // Four mappers are added, matching the initial capacity.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.ralvenex.messagingviewlib.DataBinderMapperImpl());
        result.add(new com.ralvenex.uniteascomlogger.DataBinderMapperImpl());
        result.add(new com.ralvenex.uniteidentityprovider.DataBinderMapperImpl());
        return result;
    }

    private static class InnerBrLookup
    {
        static final SparseArray<String> sKeys = new SparseArray<String>(1);

        static
        {
            sKeys.put(0, "_all");
        }
    }

    private static class InnerLayoutIdLookup
    {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

        static
        {
            sKeys.put("layout/toolbar_0", com.ralvenex.unite.axess.R.layout.toolbar);
            sKeys.put("layout/view_overlay_yellow_warning_0", com.ralvenex.unite.axess.R.layout.view_overlay_yellow_warning);
        }
    }
}
