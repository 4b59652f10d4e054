/*
 * Data-binding mapper that builds ActivityDirBindingImpl for the activity_dir layout when the root
 * view carries the tag "layout/activity_dir_0". Lookup tables translate the R layout id to a local
 * index, tag strings to layout ids, and binding variable ids to names. Unknown layouts and
 * multi-view roots return null. Dependent mappers come from the library's base-adapters mapper.
 */
package ru.a402d.autoprint;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.a402d.autoprint.databinding.ActivityDirBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  private static final int LAYOUT_ACTIVITYDIR = 1;

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_dir, LAYOUT_ACTIVITYDIR);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for keys it does not hold, so a value above 0 means this mapper
    // handles the layout.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYDIR: {
          // A known layout whose tag does not match throws an exception instead of returning null.
          if ("layout/activity_dir_0".equals(tag)) {
            return new ActivityDirBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_dir is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // For view arrays only the first view's tag is checked, and no binding is built, so the result
    // is always null.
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
    // An unknown tag yields 0, the same "not found" value that the int lookup uses.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Variable ids 1 and 2 correspond to the entityDir and handler variables that DirActivity sets
     * through setEntityDir and setHandler.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "entityDir");
      sKeys.put(2, "handler");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/activity_dir_0", R.layout.activity_dir);
    }
  }
}
