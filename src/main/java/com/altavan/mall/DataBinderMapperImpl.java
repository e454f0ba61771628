/*
 * Lets the data binding runtime find this module's generated binding classes. getDataBinder turns
 * a layout resource id into a small internal number, checks that the root view carries the
 * expected tag, and builds the matching BindingImpl. getLayoutId goes the other way, from a root
 * tag to a resource id, and convertBrIdToString turns a BR variable id back into its name.
 * collectDependencies lists the mappers of the libraries this module binds against, so lookups
 * this module cannot answer can be tried there.
 */
package com.altavan.mall;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.altavan.mall.databinding.ActivityAllRewardBindingImpl;
import com.altavan.mall.databinding.ActivityGoodsDetailBindingImpl;
import com.altavan.mall.databinding.ActivityGoodsListBindingImpl;
import com.altavan.mall.databinding.ActivityOrderDetailBindingImpl;
import com.altavan.mall.databinding.ActivityOrderListBindingImpl;
import com.altavan.mall.databinding.ActivityPaySuccessBindingImpl;
import com.altavan.mall.databinding.ActivityPrePaymentDetailBindingImpl;
import com.altavan.mall.databinding.ActivityRewardDetailBindingImpl;
import com.altavan.mall.databinding.ActivitySginInBindingImpl;
import com.altavan.mall.databinding.ActvityInputAddressBindingImpl;
import com.altavan.mall.databinding.FragmentAllRewardBindingImpl;
import com.altavan.mall.databinding.FragmentCoinDetailBindingImpl;
import com.altavan.mall.databinding.FragmentCoinTypeDetailBindingImpl;
import com.altavan.mall.databinding.FragmentSurprisedMallBindingImpl;
import com.altavan.mall.databinding.ItemOrderGoodsBindingImpl;
import com.altavan.mall.databinding.ItemPrePaymentGoodsBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps each binding layout of this module to its generated binding class, by layout id and by the
 * root tag "layout/<name>_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal numbers for the 16 layouts start at 1. Zero stays free because SparseIntArray.get
   * returns 0 for a missing key, and getDataBinder treats 0 as meaning the layout does not belong
   * to this module.
   */
  private static final int LAYOUT_ACTIVITY_ALL_REWARD = 1;
  private static final int LAYOUT_ACTIVITY_GOODS_DETAIL = 2;
  private static final int LAYOUT_ACTIVITY_GOODS_LIST = 3;
  private static final int LAYOUT_ACTIVITY_ORDER_DETAIL = 4;
  private static final int LAYOUT_ACTIVITY_ORDER_LIST = 5;
  private static final int LAYOUT_ACTIVITY_PAY_SUCCESS = 6;
  private static final int LAYOUT_ACTIVITY_PRE_PAYMENT_DETAIL = 7;
  private static final int LAYOUT_ACTIVITY_REWARD_DETAIL = 8;
  private static final int LAYOUT_ACTIVITY_SGIN_IN = 9;
  private static final int LAYOUT_ACTVITY_INPUT_ADDRESS = 10;
  private static final int LAYOUT_FRAGMENT_ALL_REWARD = 11;
  private static final int LAYOUT_FRAGMENT_COIN_DETAIL = 12;
  private static final int LAYOUT_FRAGMENT_COIN_TYPE_DETAIL = 13;
  private static final int LAYOUT_FRAGMENT_SURPRISED_MALL = 14;
  private static final int LAYOUT_ITEM_ORDER_GOODS = 15;
  private static final int LAYOUT_ITEM_PRE_PAYMENT_GOODS = 16;

  /**
   * Maps a resource id to an internal number, with a capacity of 16 for the 16 entries below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(16);

  static {
    // Filled in the static initializer, so it is complete before any getDataBinder call. Each
    // number put here needs a matching case in the switch below, or that layout falls through to
    // null.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altavan.mall.R.layout.activity_all_reward, LAYOUT_ACTIVITY_ALL_REWARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altavan.mall.R.layout.activity_goods_detail, LAYOUT_ACTIVITY_GOODS_DETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altavan.mall.R.layout.activity_goods_list, LAYOUT_ACTIVITY_GOODS_LIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altavan.mall.R.layout.activity_order_detail, LAYOUT_ACTIVITY_ORDER_DETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altavan.mall.R.layout.activity_order_list, LAYOUT_ACTIVITY_ORDER_LIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altavan.mall.R.layout.activity_pay_success, LAYOUT_ACTIVITY_PAY_SUCCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altavan.mall.R.layout.activity_pre_payment_detail, LAYOUT_ACTIVITY_PRE_PAYMENT_DETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altavan.mall.R.layout.activity_reward_detail, LAYOUT_ACTIVITY_REWARD_DETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altavan.mall.R.layout.activity_sgin_in, LAYOUT_ACTIVITY_SGIN_IN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altavan.mall.R.layout.actvity_input_address, LAYOUT_ACTVITY_INPUT_ADDRESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altavan.mall.R.layout.fragment_all_reward, LAYOUT_FRAGMENT_ALL_REWARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altavan.mall.R.layout.fragment_coin_detail, LAYOUT_FRAGMENT_COIN_DETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altavan.mall.R.layout.fragment_coin_type_detail, LAYOUT_FRAGMENT_COIN_TYPE_DETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altavan.mall.R.layout.fragment_surprised_mall, LAYOUT_FRAGMENT_SURPRISED_MALL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altavan.mall.R.layout.item_order_goods, LAYOUT_ITEM_ORDER_GOODS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altavan.mall.R.layout.item_pre_payment_goods, LAYOUT_ITEM_PRE_PAYMENT_GOODS);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.activity_goods_list gives 3, while a layout from another module gives
    // 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only this module's layouts get past this check. Any other id returns null, leaving the view
    // to the mappers listed in collectDependencies.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // An owned layout whose root has no tag cannot be matched to a binding, so it throws instead
      // of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the "_0" tag of its own layout. Any other tag, including another
      // layout's, throws IllegalArgumentException with the received value.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITY_ALL_REWARD: {
          // The string constant's equals is called on the tag, so a tag that is not a String fails
          // the match and reaches the throw, not a ClassCastException.
          if ("layout/activity_all_reward_0".equals(tag)) {
            return new ActivityAllRewardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_all_reward is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITY_GOODS_DETAIL: {
          // For example, a root tagged "layout/activity_goods_list_0" under the goods-detail
          // layout id reaches the throw below, even though that tag is valid for case 3.
          if ("layout/activity_goods_detail_0".equals(tag)) {
            return new ActivityGoodsDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_goods_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITY_GOODS_LIST: {
          if ("layout/activity_goods_list_0".equals(tag)) {
            return new ActivityGoodsListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_goods_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITY_ORDER_DETAIL: {
          if ("layout/activity_order_detail_0".equals(tag)) {
            return new ActivityOrderDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_order_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITY_ORDER_LIST: {
          if ("layout/activity_order_list_0".equals(tag)) {
            return new ActivityOrderListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_order_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITY_PAY_SUCCESS: {
          if ("layout/activity_pay_success_0".equals(tag)) {
            return new ActivityPaySuccessBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pay_success is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITY_PRE_PAYMENT_DETAIL: {
          if ("layout/activity_pre_payment_detail_0".equals(tag)) {
            return new ActivityPrePaymentDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pre_payment_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITY_REWARD_DETAIL: {
          if ("layout/activity_reward_detail_0".equals(tag)) {
            return new ActivityRewardDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_reward_detail is invalid. Received: " + tag);
        }
        // The tag string, the resource id and the binding class must all keep this exact spelling.
        // A change to any one of them makes the check fail or the case unreachable.
        case  LAYOUT_ACTIVITY_SGIN_IN: {
          if ("layout/activity_sgin_in_0".equals(tag)) {
            return new ActivitySginInBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_sgin_in is invalid. Received: " + tag);
        }
        // The same spelling rule applies here: the tag, R.layout.actvity_input_address and
        // ActvityInputAddressBindingImpl must match each other.
        case  LAYOUT_ACTVITY_INPUT_ADDRESS: {
          if ("layout/actvity_input_address_0".equals(tag)) {
            return new ActvityInputAddressBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for actvity_input_address is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENT_ALL_REWARD: {
          if ("layout/fragment_all_reward_0".equals(tag)) {
            return new FragmentAllRewardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_all_reward is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENT_COIN_DETAIL: {
          if ("layout/fragment_coin_detail_0".equals(tag)) {
            return new FragmentCoinDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_coin_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENT_COIN_TYPE_DETAIL: {
          if ("layout/fragment_coin_type_detail_0".equals(tag)) {
            return new FragmentCoinTypeDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_coin_type_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENT_SURPRISED_MALL: {
          if ("layout/fragment_surprised_mall_0".equals(tag)) {
            return new FragmentSurprisedMallBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_surprised_mall is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEM_ORDER_GOODS: {
          if ("layout/item_order_goods_0".equals(tag)) {
            return new ItemOrderGoodsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_order_goods is invalid. Received: " + tag);
        }
        // This is the last of the 16 cases. A number with no case here would leave the switch and
        // reach the null below.
        case  LAYOUT_ITEM_PRE_PAYMENT_GOODS: {
          if ("layout/item_pre_payment_goods_0".equals(tag)) {
            return new ItemPrePaymentGoodsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_pre_payment_goods is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids this module does not own.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Multi-root layouts are not mapped here: this overload returns null for every input, whether
    // empty or not.
    if(views == null || views.length == 0) {
      return null;
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag cannot be a key, so it returns 0, the same "no layout" answer as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // For example, "layout/item_order_goods_0" gives R.layout.item_order_goods, while
    // "layout/item_order_goods_1" is absent and gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id outside 0–10, because SparseArray.get returns null for a missing
    // key.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 2 for the two mappers added below; their order is the order in this list.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    // The data binding library's base adapters mapper, followed by the bindables library's mapper.
    // Each covers layouts and BR ids that this module does not declare.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.skydoves.bindables.DataBinderMapperImpl());
    return result;
  }

  /**
   * Kept in a nested class so the table is built only on the first convertBrIdToString call,
   * because Java initializes a nested class when it is first used.
   */
  private static class InnerBrLookup {
    /**
     * The indexes must equal the BR constants, with 11 entries running from 0 to 10. Adding a
     * variable to BR without adding it here leaves its name unresolved.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(11);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "goods");
      sKeys.put(2, "orderInfo");
      sKeys.put(3, "payResult");
      sKeys.put(4, "product");
      sKeys.put(5, "proxyClick");
      sKeys.put(6, "reward");
      sKeys.put(7, "signChild");
      sKeys.put(8, "userAccountViewModel");
      sKeys.put(9, "viewModel");
      sKeys.put(10, "vm");
    }
  }

  /**
   * Uses the same lazy holder as InnerBrLookup, so the map is built on the first getLayoutId call.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Maps a tag to a resource id, the inverse of the checks in getDataBinder. Each key must be
     * exactly the string its case compares against, or getLayoutId and getDataBinder will disagree
     * about the same root.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(16);

    static {
      // Keys use the same "layout/<name>_0" form as the root tags checked in getDataBinder, one
      // per layout in INTERNAL_LAYOUT_ID_LOOKUP.
      sKeys.put("layout/activity_all_reward_0", com.altavan.mall.R.layout.activity_all_reward);
      sKeys.put("layout/activity_goods_detail_0", com.altavan.mall.R.layout.activity_goods_detail);
      sKeys.put("layout/activity_goods_list_0", com.altavan.mall.R.layout.activity_goods_list);
      sKeys.put("layout/activity_order_detail_0", com.altavan.mall.R.layout.activity_order_detail);
      sKeys.put("layout/activity_order_list_0", com.altavan.mall.R.layout.activity_order_list);
      sKeys.put("layout/activity_pay_success_0", com.altavan.mall.R.layout.activity_pay_success);
      sKeys.put("layout/activity_pre_payment_detail_0", com.altavan.mall.R.layout.activity_pre_payment_detail);
      sKeys.put("layout/activity_reward_detail_0", com.altavan.mall.R.layout.activity_reward_detail);
      sKeys.put("layout/activity_sgin_in_0", com.altavan.mall.R.layout.activity_sgin_in);
      sKeys.put("layout/actvity_input_address_0", com.altavan.mall.R.layout.actvity_input_address);
      sKeys.put("layout/fragment_all_reward_0", com.altavan.mall.R.layout.fragment_all_reward);
      sKeys.put("layout/fragment_coin_detail_0", com.altavan.mall.R.layout.fragment_coin_detail);
      sKeys.put("layout/fragment_coin_type_detail_0", com.altavan.mall.R.layout.fragment_coin_type_detail);
      sKeys.put("layout/fragment_surprised_mall_0", com.altavan.mall.R.layout.fragment_surprised_mall);
      sKeys.put("layout/item_order_goods_0", com.altavan.mall.R.layout.item_order_goods);
      sKeys.put("layout/item_pre_payment_goods_0", com.altavan.mall.R.layout.item_pre_payment_goods);
    }
  }
}
