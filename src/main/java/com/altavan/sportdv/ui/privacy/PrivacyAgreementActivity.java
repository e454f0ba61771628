package com.altavan.sportdv.ui.privacy;

import android.view.View;

import com.altavan.commlib.base.BaseActivity;
import com.altavan.sportdv.R;
import com.altavan.sportdv.ui.SplashActivity;
import com.altavan.sportdv.utils.SPUtils;

/**
 * First-run privacy notice, opened by SplashActivity until it is accepted. Agreeing saves
 * SP_READED_PRIVACY (which SplashActivity reads) and goes on as the splash does after consent;
 * disagreeing closes the app. The two links open the full texts in PrivacyDescActivity.
 */
public class PrivacyAgreementActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_privacy_agreement;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void setListeners() {
        findViewById(R.id.tv_user_agreement).setOnClickListener(this::onViewClicked);
        findViewById(R.id.tv_privacy_policy).setOnClickListener(this::onViewClicked);
        findViewById(R.id.btn_agree).setOnClickListener(this::onViewClicked);
        findViewById(R.id.btn_cancel).setOnClickListener(this::onViewClicked);
    }

    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.tv_user_agreement) {
            PrivacyDescActivity.start(this, PrivacyDescActivity.TYPE_USER_AGREEMENT);
        } else if (id == R.id.tv_privacy_policy) {
            PrivacyDescActivity.start(this, PrivacyDescActivity.TYPE_PRIVACY_POLICY);
        } else if (id == R.id.btn_agree) {
            SPUtils.putBoolean("SP_READED_PRIVACY", true);
            SplashActivity.routeAfterSplash(this, true);
            finish();
        } else if (id == R.id.btn_cancel) {
            finish();
        }
    }
}
