/*
 * Wires SelectLiveWifiActivity's views: the constructor stores the required RecyclerView in the
 * activity's wifiListView field and gives three views debounced click listeners that all forward
 * to the activity's onViewClicked. It keeps the target and each clicked view in fields, and a()
 * later reads them to detach the listeners and clear references. a() must therefore run after
 * construction, and only once.
 */
package com.altavan.sportdv.ui.live;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavan.sportdv.R;

/**
 * Binds wifiListView and routes clicks on the back, refresh and hotspot views to onViewClicked. Each
 * view is kept so its listener can be removed on unbind.
 */
public class SelectLiveWifiActivity_ViewBinding implements Unbinder {
  public SelectLiveWifiActivity target;

  public View viewBack;

  public View viewRefresh;

  public View viewLocalHotspot;

  @UiThread
  public SelectLiveWifiActivity_ViewBinding(final SelectLiveWifiActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if rv_wifi_list is missing or is not a RecyclerView, and the
    // quoted description names the field in that error.
    target.wifiListView = Utils.findRequiredViewAsType(source, R.id.rv_wifi_list, "field 'wifiListView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onViewClicked'");
    viewBack = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling doClick, so onViewClicked
    // is not fired twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_refresh, "method 'onViewClicked'");
    viewRefresh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_local_Hotspot, "method 'onViewClicked'");
    viewLocalHotspot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void a() {
    SelectLiveWifiActivity target = this.target;
    // Because target is nulled on the first call, a second call fails here instead of calling
    // setOnClickListener on view fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wifiListView = null;

    // Each anonymous listener captures target, so removing it stops the views from keeping the
    // activity reachable.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewRefresh.setOnClickListener(null);
    viewRefresh = null;
    viewLocalHotspot.setOnClickListener(null);
    viewLocalHotspot = null;
  }
}
