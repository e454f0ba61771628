/*
 * Settings hub that shows the user's avatar and routes taps to the profile, account, general,
 * notification and about screens and to the brand's social pages. setListeners subscribes to the
 * locally stored user record; each emission is kept in currentUser and its avatar is loaded as a
 * circle. currentUser gates the profile and account entries, so tapping them does nothing until a
 * record has arrived.
 */
package com.altavan.sportdv.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.base.BaseActivity;
import com.altavan.commlib.widget.StatusBarHolderView;
import com.altavan.sportdv.R;
import com.altavan.sportdv.db.LocalDataBase;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.user.bean.UserInfo;

public class SettingActivity extends BaseActivity {

    public StatusBarHolderView statusBarHolder;
    public ImageView backButton;
    public TextView titleView;
    public ConstraintLayout titleBar;
    public TextView profilePageView;
    public ImageView avatarView;
    public TextView accountView;

    /**
     * Stays null until the local store emits a record; onViewClicked checks it before opening the
     * profile or account screens.
     */
    public UserInfo currentUser;

    private void initViews() {
        statusBarHolder = findViewById(R.id.statebar);
        backButton = findViewById(R.id.iv_left_button);
        titleView = findViewById(R.id.tv_title);
        titleBar = findViewById(R.id.cl_title_bar);
        profilePageView = findViewById(R.id.tv_profile_page);
        avatarView = findViewById(R.id.iv_avatar);
        accountView = findViewById(R.id.tv_account);

        backButton.setOnClickListener(this::onViewClicked);
        profilePageView.setOnClickListener(this::onViewClicked);
        accountView.setOnClickListener(this::onViewClicked);
        findViewById(R.id.tv_common_setting).setOnClickListener(this::onViewClicked);
        findViewById(R.id.tv_notice_setting).setOnClickListener(this::onViewClicked);
        findViewById(R.id.tv_about).setOnClickListener(this::onViewClicked);
        findViewById(R.id.iv_follow_facebook).setOnClickListener(this::onViewClicked);
        findViewById(R.id.iv_follow_instagram).setOnClickListener(this::onViewClicked);
        findViewById(R.id.iv_follow_twitter).setOnClickListener(this::onViewClicked);
        findViewById(R.id.iv_follow_youtube).setOnClickListener(this::onViewClicked);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Hands the address to whatever app handles a view intent for it, such as a browser or an app
     * registered for its scheme.
     */
    public void openUrl(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        initViews();
        titleView.setText(com.pelvovik.R.string.setting);
    }

    @Override
    public void setListeners() {
        // Each emission of the stored user record updates currentUser and the avatar; the
        // subscription ends with this activity through autoDispose, and errors are only printed.
        LocalDataBase.getInstance().getUserInfoDAO().observeUserInfo().compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this)).subscribe(userInfo -> onUserInfoLoaded(userInfo),
                        e -> e.printStackTrace());
    }

    private void onUserInfoLoaded(UserInfo userInfo) {
        this.currentUser = userInfo;
        LogUtil.logVerboseWithTag(tag, userInfo.toString());
        Glide.with(asContext()).load(userInfo.getAvatar()).placeholder(com.altavan.icon.R.drawable.default_round_avatar)
                .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatarView);
    }

    public void onViewClicked(View view) {
        int viewId = view.getId();
        // Returns at once after finishing, so no other branch runs.
        if (viewId == R.id.iv_left_button) {
            finish();
            return;
        } else if (viewId == R.id.tv_profile_page) {
            if (currentUser != null) {
                ProfileActivity.start(asContext());
            }
        } else if (viewId == R.id.tv_account) {
            if (currentUser != null) {
                AccountActivity.start(asContext());
            }
        } else if (viewId == R.id.tv_common_setting) {
            CommonSettingActivity.start(this);
        } else if (viewId == R.id.tv_notice_setting) {
            startActivity(new Intent(this, NotificationCenterActivity.class));
        } else if (viewId == R.id.tv_about) {
            AboutActivity.start(this);
        } else if (viewId == R.id.iv_follow_facebook) {
            try {
                PackageManager packageManager = this.getPackageManager();
                // Uses the Facebook app's link form only when that app is installed and enabled;
                // otherwise, or when the package lookup throws because it is missing, opens the
                // same page on the web.
                ApplicationInfo info = packageManager.getApplicationInfo("com.facebook.katana", 0);
                if (info != null && info.enabled) {
                    openUrl("fb://facewebmodal/f?href=https://www.facebook.com/examplebrand/");
                } else {
                    openUrl("https://www.facebook.com/examplebrand/");
                }
            } catch (PackageManager.NameNotFoundException e) {
                openUrl("https://www.facebook.com/examplebrand/");
            }
        } else if (viewId == R.id.iv_follow_instagram) {
            // The remaining social buttons always open their pages as plain web addresses, with no
            // installed-app check.
            openUrl("https://www.instagram.com/examplebrand/");
        } else if (viewId == R.id.iv_follow_twitter) {
            openUrl("https://twitter.com/examplebrand");
        } else if (viewId == R.id.iv_follow_youtube) {
            openUrl("https://www.youtube.com/channel/UC0000000000000000000000");
        }
    }
}
