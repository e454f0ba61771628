/*
 * Maps data-binding layouts and variable ids to bindings and names for this module, delegating to
 * three dependency mappers returned by collectDependencies. getDataBinder only checks that a tag
 * is present when tagRequiredIds marks the layout, and otherwise returns null. getLayoutId and
 * convertBrIdToString read the static tables in the two nested lookup classes.
 */
package com.altavan.sportdv;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Layout id to required-tag id; a missing layout reads as 0, which skips the tag check.
   */
  public static final SparseIntArray tagRequiredIds = new SparseIntArray(0);

  @Override
  public List<DataBinderMapper> collectDependencies() {
    final ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.altavan.mall.DataBinderMapperImpl());
    result.add(new com.skydoves.bindables.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // A positive entry means the root view must carry a tag; an untagged view throws instead of
    // returning.
    int id = tagRequiredIds.get(layoutId);
    if (id > 0) {
      Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // Null or empty view arrays return null before views[0] is read.
    if(views == null || views.length == 0) {
      return null;
    }
    int id = tagRequiredIds.get(layoutId);
    if (id > 0) {
      Object tag = views[0].getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag, or a tag absent from layoutIds, gives 0.
    if (tag == null) {
      return 0;
    }
    final Integer tmpVal = InnerLayoutIdLookup.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids 0 to 8 map to the names below; SparseArray.get returns null for any other id.
    String tmpVal = InnerBrLookup.brNames.get(localId);
    return tmpVal;
  }

  public static class InnerBrLookup {
    public static final SparseArray<String> brNames = new SparseArray<String>(9);

    static {
      brNames.put(0, "_all");
      brNames.put(1, "accountVm");
      brNames.put(2, "bean");
      brNames.put(3, "click");
      brNames.put(4, "goods");
      brNames.put(5, "order");
      brNames.put(6, "result");
      brNames.put(7, "reward");
      brNames.put(8, "vm");
    }
  }

  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(0);
  }

}
