/*
 * Screen for choosing one value of a single camera setting. It is launched through start, with the
 * work mode, device mode, setting id, title and current value as extras. setListeners reads them
 * back, builds the device protocol and loads the option list. Tapping a row sends that option's
 * key to the camera; on success the tick moves to that row and the result becomes RESULT_OK for
 * the caller's request 203.
 */
package com.altavan.sportdv.ui.device;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavan.commlib.base.BaseActivity;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.device.Params;
import com.altavan.sportdv.bean.device.WorkMode;
import com.altavan.sportdv.net.protocol.DeviceProtocolProvider;
import com.altavan.sportdv.net.protocol.IDeviceProtocol;
import com.altavan.sportdv.rxjava.HttpObserver;
import com.altavan.sportdv.rxjava.RxUtils;
import com.uber.autodispose.ObservableSubscribeProxy;

import java.util.List;

public class DeviceSetParamActivity extends BaseActivity {
   /**
    * Created in setListeners from deviceMode; loadParams and saveParam rely on it being set.
    */
   public IDeviceProtocol protocol;
   public String deviceMode;
   public WorkMode workMode;
   public String settingId;
   /**
    * Key of the option currently applied on the camera. It starts from the CURRENT_ID extra and
    * changes only after a successful save.
    */
   public String currentId;
   public BaseQuickAdapter adapter;
   public RecyclerView recyclerView;
   public TextView title;

   private void initViews() {
      this.title = this.findViewById(R.id.tv_title);
      this.recyclerView = this.findViewById(R.id.rv_params);
      this.findViewById(R.id.iv_left_button).setOnClickListener((v) -> {
         this.onBackClick(v);
      });
   }

   private void onBackClick(View v) {
      this.finish();
   }

   /**
    * setListeners reads these extras back under the same keys. The caller receives the result in
    * onActivityResult with request code 203.
    */
   public static void start(Activity activity, WorkMode workMode, String deviceMode, String settingId, String title, String currentId) {
      Intent intent = new Intent(activity, DeviceSetParamActivity.class);
      intent.putExtra("DEVICE_MODE", deviceMode);
      intent.putExtra("DEVICE_WORK_MODE", workMode);
      intent.putExtra("SETTING_ID", settingId);
      intent.putExtra("CURRENT_ID", currentId);
      intent.putExtra("SETTING_NAME", title);
      activity.startActivityForResult(intent, 203);
   }

   @Override
   public void initView() {
      this.initViews();
      this.recyclerView.setLayoutManager(new LinearLayoutManager(this.asContext()));
      this.adapter = new BaseQuickAdapter<Params, BaseViewHolder>(R.layout.item_device_setting_params) {
         @Override
         public void convert(BaseViewHolder baseViewHolder, Params params) {
            // The tick's visibility and the row's selected state both follow isSelect.
            baseViewHolder.setText(R.id.tv_name, params.getDisplayName()).setGone(R.id.iv_tick, params.isSelect()).getView(R.id.ll_item).setSelected(params.isSelect());
            TextView param = baseViewHolder.getView(R.id.tv_name);
            // Both branches set the enabled state and the text color because recycled holders keep
            // whatever the previous row left.
            if (params.isWhetherToGray()) {
               baseViewHolder.getView(R.id.ll_item).setEnabled(false);
               param.setTextColor(ContextCompat.getColor(DeviceSetParamActivity.this, R.color.gray9));
            } else {
               baseViewHolder.getView(R.id.ll_item).setEnabled(true);
               param.setTextColor(ContextCompat.getColor(DeviceSetParamActivity.this, com.altavan.commlib.R.color.gray_light));
            }

         }
      };
      this.adapter.bindToRecyclerView(this.recyclerView);
      this.adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
         @Override
         public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
            // A tap re-sends even the option that is already selected; the row is read from the
            // adapter by position.
            Params params = (Params)DeviceSetParamActivity.this.adapter.getItem(position);
            DeviceSetParamActivity.this.saveParam(params);
         }
      });
   }

   public final void loadParams() {
      ((ObservableSubscribeProxy)this.protocol.setParameter(this.workMode, this.settingId).compose(RxUtils.composeIoScheduler())
         .as(RxUtils.autoDispose(this)))
         .subscribe(new HttpObserver<List<Params>>(this) {
            @Override
            public void onNext(List<Params> params) {
               DeviceSetParamActivity.this.adapter.setNewData(params);
               // Marks the option whose key equals currentId before the redraw, so the current
               // value shows the tick.
               DeviceSetParamActivity.this.updateSelection(DeviceSetParamActivity.this.currentId);
               DeviceSetParamActivity.this.adapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorMsg(int errorCode, String msg) {
            }
         });
   }

   /**
    * Marks only options whose key equals value. A null or empty value clears every selection, and
    * if keys are duplicated, every match is marked.
    */
   public final void updateSelection(String value) {
      for (Params param : (List<Params>) this.adapter.getData()) {
         param.setSelect(!TextUtils.isEmpty(value) && value.equals(param.getKey()));
      }
   }

   public final void saveParam(final Params params) {
      ((ObservableSubscribeProxy)this.protocol.updateParam(this.workMode, this.settingId, params.getKey()).compose(RxUtils.composeIoScheduler())
         .as(RxUtils.autoDispose(this)))
         .subscribe(new HttpObserver<Boolean>(this) {
            @Override
            public void onNext(Boolean success) {
               // A false result leaves the selection, currentId and the activity result unchanged,
               // and shows no toast.
               if (success) {
                  DeviceSetParamActivity.this.currentId = params.getKey();
                  DeviceSetParamActivity.this.updateSelection(DeviceSetParamActivity.this.currentId);
                  DeviceSetParamActivity.this.adapter.notifyDataSetChanged();
                  // The caller sees RESULT_OK if any save succeeded, even after later failures or
                  // backing out.
                  DeviceSetParamActivity.this.setResult(RESULT_OK);
                  DeviceSetParamActivity.this.showToast(DeviceSetParamActivity.this.getString(R.string.preview_set_ok));
               }

            }

            @Override
            public void onErrorMsg(int errorCode, String msg) {
               DeviceSetParamActivity.this.showToast(DeviceSetParamActivity.this.getString(R.string.preview_set_fail));
            }
         });
   }

   @Override
   public int getLayoutId() {
      return R.layout.activity_device_set_params;
   }

   @Override
   public void setListeners() {
      // Reads the extras written by start. title is assigned in initViews, so initView must
      // already have run for setText to work.
      this.deviceMode = this.getIntent().getStringExtra("DEVICE_MODE");
      this.workMode = (WorkMode) this.getIntent().getSerializableExtra("DEVICE_WORK_MODE");
      this.settingId = this.getIntent().getStringExtra("SETTING_ID");
      this.currentId = this.getIntent().getStringExtra("CURRENT_ID");
      String settingName = this.getIntent().getStringExtra("SETTING_NAME");
      this.title.setText(settingName);
      // The protocol is chosen by the device mode string and must exist before loadParams
      // subscribes.
      this.protocol = DeviceProtocolProvider.getInstance().createProtocol(this.deviceMode);
      this.loadParams();
   }
}
