/*
 * Lists nearby Wi-Fi networks from the device's scan results and returns the one the user confirms
 * to the activity that started this one. setListeners gets the WifiManager, registers a receiver
 * for scan-results broadcasts and then runs requestLocationAndScan, which checks location
 * services, turns Wi-Fi on and asks for location permissions. Once permission is granted, results
 * with a non-empty SSID become SSIDInfo rows in the adapter. Every later scan-results broadcast
 * runs that whole path again, and the refresh button and onStart start new scans. Tapping a row or
 * the hotspot button opens one shared confirm dialog whose confirm listener saves the choice and
 * finishes with RESULT_OK.
 */
package com.altavan.sportdv.ui.live;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavan.commlib.AppUtil;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.base.BaseActivity;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.device.SSIDInfo;
import com.altavan.sportdv.rxjava.HttpObserver;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.utils.SPUtils;
import com.altavan.sportdv.widgets.ConfirmPublishWifiDialog;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

public class SelectLiveWifiActivity extends BaseActivity {
  public RecyclerView wifiListView;
  public WifiManager wifiManager;
  public BaseQuickAdapter wifiAdapter;
  public ConfirmPublishWifiDialog publishWifiDialog;
  public WifiStateReceiver wifiReceiver;

  @Override public void initView() {
    wifiListView = findViewById(R.id.rv_wifi_list);
    findViewById(R.id.tv_back).setOnClickListener(this::onBackClick);
    findViewById(R.id.iv_refresh).setOnClickListener(this::onRefreshClick);
    findViewById(R.id.tv_local_Hotspot).setOnClickListener(this::onHotspotClick);

    // A single dialog serves both list taps and the hotspot button; its confirm callback is
    // onWifiSelected.
    publishWifiDialog = new ConfirmPublishWifiDialog(this).setOnConfirmListener(this::onWifiSelected);

    wifiListView.setLayoutManager(new LinearLayoutManager(this));
    (wifiAdapter = new BaseQuickAdapter<SSIDInfo, BaseViewHolder>(R.layout.item_publish_wifi) {
      @Override public void convert(BaseViewHolder baseViewHolder, SSIDInfo ssidInfo) {
        baseViewHolder
          .setText(R.id.tv_ssid, ssidInfo.getSsid())
          .setImageResource(R.id.iv_signal, getSignalIcon(ssidInfo.getRssi()));
      }
    }).bindToRecyclerView(wifiListView);
    wifiAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener(){
      @Override public void onItemClick(final BaseQuickAdapter baseQuickAdapter, View view, int position) {
        // Rows come from the list last given to setNewData, so the position indexes the latest
        // scan.
        SSIDInfo item = (SSIDInfo) wifiAdapter.getItem(position);
        publishWifiDialog
            .setOnDismissListener(new DialogInterface.OnDismissListener() {
              @Override public void onDismiss(DialogInterface dialog) {
                // The listener clears itself on the first dismiss, so only the tapped row is
                // refreshed and a later hotspot dialog does not touch it.
                publishWifiDialog.setOnDismissListener(null);
                baseQuickAdapter.notifyItemChanged(position);
              }
            });
        publishWifiDialog.showWithSsid(item);
        baseQuickAdapter.notifyItemChanged(position);
      }
    });
  }

  // Maps the RSSI value (dBm) to a signal strength icon
  public int getSignalIcon(int level) {
    // Buckets RSSI in dBm, e.g. -45 gives lv4, -60 lv3, -75 lv2, -90 lv1; 0 or above and -100 or
    // below also give lv1. The int is promoted to float for each comparison.
    if (level > -50F && level < .0F) {
      return R.drawable.wifi_signal_lv4;
    } else if (level > -70F && level <= -50F) {
      return R.drawable.wifi_signal_lv3;
    } else if (level > -80F && level <= -70F) {
      return R.drawable.wifi_signal_lv2;
    } else if (level > -100F && level <= -80F) {
      return R.drawable.wifi_signal_lv1;
    } else {
      return R.drawable.wifi_signal_lv1;
    }
  }

  @Override public int getLayoutId() {
    return R.layout.activity_select_publish_wifi;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Pairs with registerReceiver in registerWifiReceiver, called from setListeners.
    unregisterReceiver(wifiReceiver);
  }

  @Override public void onStart() {
    super.onStart();
    wifiManager.startScan();
  }

  @Override public void setListeners() {
    wifiManager = (WifiManager) asContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    registerWifiReceiver();
    requestLocationAndScan();
  }

  private void requestLocationAndScan() {
    // When location services are off, no permission request or listing happens; because every scan
    // broadcast calls this method, the prompt can appear again until location is turned on.
    if (!isLocationEnabled(this)) {
      new AlertDialog.Builder(this)
        .setTitle(R.string.tips_title)
        .setMessage(R.string.open_location_service_tips)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Opens the system location settings; once location is on, the next scan broadcast
            // reruns this method and fills the list.
            startActivityForResult(intent, 887);
          }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    }).show();
    } else {
      // Wi-Fi is switched on before asking for the location permissions, whose result goes to
      // onLocationResult.
      if (!wifiManager.isWifiEnabled()) {
        wifiManager.setWifiEnabled(true);
      }
      ((Observable<Boolean>) requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION))
        .as(RxUtils.autoDispose(this))
        .subscribe((granted) -> onLocationResult(granted), (error) -> error.printStackTrace());
    }
  }

  private void registerWifiReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    wifiReceiver = new WifiStateReceiver();
    registerReceiver(wifiReceiver, filter);
  }

  public boolean isLocationEnabled(Context context) {
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    // Location counts as enabled if either the GPS or the network provider is on.
    boolean isGpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    return isGpsProvider || networkProvider;
  }

  public final void onBackClick(View v) {
    finish();
  }

  public final void onRefreshClick(View v) {
    wifiManager.startScan();
  }

  public final void onHotspotClick(View v) {
    publishWifiDialog.show();
  }

  public final void onLocationResult(Boolean granted) {
    if (granted) {
      // Reads the scan results held at the moment of the grant, drops hidden networks with empty
      // SSIDs and collects the rest into one list that replaces the adapter's data; errors leave
      // the list unchanged.
      Observable
        .fromIterable(wifiManager.getScanResults())
        .filter((scanResult) -> !TextUtils.isEmpty(scanResult.SSID))
        .map(new Function<ScanResult, SSIDInfo>() {
          @Override public SSIDInfo apply(ScanResult results) {
            SSIDInfo ssidInfo = new SSIDInfo();
            ssidInfo.setSsid(results.SSID);
            ssidInfo.setRssi(results.level);
            return ssidInfo;
          }
        })
        .toList()
        .toObservable()
        .compose(RxUtils.composeIoScheduler())
        .as(RxUtils.autoDispose(this))
        .subscribe(new HttpObserver<List<SSIDInfo>>() {
          @Override public void onNext(List<SSIDInfo> ssidInfos) {
            wifiAdapter.setNewData(ssidInfos);
          }

          @Override public void onErrorMsg(int code, String msg) {

          }
        });
    } else {
      // On denial, the tip's button opens this app's details page in system settings, where the
      // permission can be granted.
      showLoginTipsWithListener(R.string.request_location_permission_failed,
        getString(R.string.get_grant_tips),
        R.string.ok, new View.OnClickListener() {
          @Override public void onClick(View v) {
            AppUtil.openAppDetailsSettings(SelectLiveWifiActivity.this);
          }
        });
    }
  }

  public final void onWifiSelected(SSIDInfo info) {
    // Stores the SSID and password from the SSIDInfo the dialog passes back under SP_LIVE_WIFI_*
    // keys and also returns them to the caller as "SSID" and "PASSWORD" extras.
    publishWifiDialog.dismiss();
    SPUtils.putString("SP_LIVE_WIFI_SSID", info.getSsid());
    SPUtils.putString("SP_LIVE_WIFI_PWD", info.getPassword());
    Intent data = new Intent();
    data.putExtra("SSID", info.getSsid());
    data.putExtra("PASSWORD", info.getPassword());
    setResult(RESULT_OK, data);
    finish();
  }

  public class WifiStateReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
      // Each scan-results broadcast reruns the location check, permission request and listing,
      // which keeps the list current.
      if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
        LogUtil.logVerboseWithTag("WIFI_SCAN", "wifi扫描结果变化");
        requestLocationAndScan();
      }
    }
  }
}
