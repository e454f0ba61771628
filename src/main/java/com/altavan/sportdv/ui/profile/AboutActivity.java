/*
 * Shows the app's about screen: a back button, the installed version name, and entries that open
 * the store listing for rating, two document screens and a manual update check. BaseActivity
 * drives it through getLayoutId, initView and setListeners; initView binds every view and routes
 * all clicks to onViewClicked, which dispatches on the clicked view's id.
 */
package com.altavan.sportdv.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavan.commlib.base.BaseActivity;
import com.altavan.sportdv.R;
import com.altavan.sportdv.ui.privacy.PrivacyDescActivity;
import com.altavan.sportdv.utils.AppVersionUtils;
import com.altavan.sportdv.utils.PackageUtils;

public class AboutActivity extends BaseActivity {

    public ImageView ibBack;
    public TextView tvTitle;
    public ImageView ivAppIcon;
    public TextView tvVersionName;
    public TextView tvEvaluate;
    public TextView tvUserAgreement;
    public TextView tvPrivacyPolicy;
    public TextView tvCheckVersion;

    /**
     * Launches the screen from any Context with no extras, so the screen takes no input.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initView() {
        bindViews();
        tvTitle.setText(R.string.about_akasogo);
    }

    /**
     * Only fills the version label here, using the views that bindViews assigned during initView,
     * so it must run after initView.
     */
    @Override
    public void setListeners() {
        tvVersionName.setText(PackageUtils.getVersionName(this));
    }

    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.iv_left_button) {
            finish();
        } else if (id == R.id.iv_app_icon || id == R.id.tv_version_name) {
            // no action
        } else if (id == R.id.tv_evaluate) {
            try {
                // The market: scheme is handled by an installed store app; when none can handle
                // it, startActivity throws and control drops into the catch block.
                Uri visitGooglePlay = Uri.parse("market://details?id=" + asContext().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(visitGooglePlay);
                startActivity(intent);
            } catch (Exception e) {
                // no market app available, fall back to the web store page
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // PackageUtils.isOverseas() selects one of two fixed store web pages.
                String url = PackageUtils.isOverseas() ? "https://play.google.com/store/apps/details?id=com.cnest.motioncamera" :
                        "https://a.app.qq.com/o/simple.jsp?pkgname=com.altavan.sportdv&channel=0002160650432d595942&fromcase=60001";
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        } else if (id == R.id.tv_user_agreement) {
            // Both document entries open the same screen; only the integer code passed to
            // PrivacyDescActivity.start tells it which document to show.
            PrivacyDescActivity.start(this.asContext(), 337);
        } else if (id == R.id.tv_privacy_policy) {
            PrivacyDescActivity.start(this.asContext(), 488);
        } else if (id == R.id.tv_check_version) {
            AppVersionUtils.checkVersionManually(this);
        }
    }

    /**
     * Must run before any view field is read: it assigns all views and wires each clickable one to
     * onViewClicked.
     */
    private void bindViews() {
        ibBack = this.findViewById(R.id.iv_left_button);
        tvTitle = this.findViewById(R.id.tv_title);
        ivAppIcon = this.findViewById(R.id.iv_app_icon);
        tvVersionName = this.findViewById(R.id.tv_version_name);
        tvEvaluate = this.findViewById(R.id.tv_evaluate);
        tvUserAgreement = this.findViewById(R.id.tv_user_agreement);
        tvPrivacyPolicy = this.findViewById(R.id.tv_privacy_policy);
        tvCheckVersion = this.findViewById(R.id.tv_check_version);
        ibBack.setOnClickListener(this::onViewClicked);
        ivAppIcon.setOnClickListener(this::onViewClicked);
        tvVersionName.setOnClickListener(this::onViewClicked);
        tvEvaluate.setOnClickListener(this::onViewClicked);
        tvUserAgreement.setOnClickListener(this::onViewClicked);
        tvPrivacyPolicy.setOnClickListener(this::onViewClicked);
        tvCheckVersion.setOnClickListener(this::onViewClicked);
    }
}
