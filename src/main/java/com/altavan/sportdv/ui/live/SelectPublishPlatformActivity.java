/*
 * Offers three live-streaming destinations and passes the device mode received through start on to
 * the next screen. Each click goes through onViewClicked, which branches on the view id: Facebook
 * and YouTube open LiveParamsActivity with PlatForm.FACEBOOK or PlatForm.GOOGLE, the custom icon
 * opens CustomPublishInfoActivity, and back finishes this activity.
 */
package com.altavan.sportdv.ui.live;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.altavan.commlib.base.BaseActivity;
import com.altavan.sportdv.R;
import com.altavan.thirdplatform.PlatForm;

public class SelectPublishPlatformActivity extends BaseActivity {

  /**
   * Holds the "DEVICE_MODE" extra read in setListeners; it is passed on unchanged and is null if
   * the intent lacks the extra.
   */
  public String deviceMode;

  public static void start(Context context, String deviceMode) {
    Intent intent = new Intent(context, SelectPublishPlatformActivity.class);
    intent.putExtra("DEVICE_MODE", deviceMode);
    context.startActivity(intent);
  }

  public TextView backButton;

  @Override public void initView() {
    backButton = findViewById(R.id.tv_back);
    backButton.setOnClickListener(this::onViewClicked);
    findViewById(R.id.iv_platform_facebook).setOnClickListener(this::onViewClicked);
    findViewById(R.id.iv_platform_youtube).setOnClickListener(this::onViewClicked);
    findViewById(R.id.iv_platform_custom).setOnClickListener(this::onViewClicked);
  }

  @Override public int getLayoutId() {
    return R.layout.activity_select_publish_platform;
  }

  @Override public void setListeners() {
    deviceMode = getIntent().getStringExtra("DEVICE_MODE");
  }

  /**
   * Ids that match none of the four branches are ignored.
   */
  public void onViewClicked(View view) {
    int id = view.getId();
    if (id == R.id.iv_platform_facebook) {
      LiveParamsActivity.start(this, PlatForm.FACEBOOK, deviceMode);
    } else if (id == R.id.iv_platform_youtube) {
      LiveParamsActivity.start(this, PlatForm.GOOGLE, deviceMode);
    } else if (id == R.id.iv_platform_custom) {
      CustomPublishInfoActivity.start(this, deviceMode);
    } else if (id == R.id.tv_back) {
      finish();
    }
  }

}
