/*
 * Full-text screen for one of two documents: start stores the chosen code in the intent, and
 * initView reads it back once to pick both the title and the body string resources; the back arrow
 * only finishes the screen.
 */
package com.altavan.sportdv.ui.privacy;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.altavan.commlib.base.BaseActivity;
import com.altavan.sportdv.R;

/**
 * Shows the user agreement (337) or the privacy policy (488) in full; the callers pass one of the two
 * codes.
 */
public class PrivacyDescActivity extends BaseActivity {
    public static final int TYPE_USER_AGREEMENT = 337;
    public static final int TYPE_PRIVACY_POLICY = 488;
    private static final String EXTRA_TYPE = "type";

    /**
     * The callers here pass an Activity, and no FLAG_ACTIVITY_NEW_TASK is added to the intent.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, PrivacyDescActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_privacy_desc;
    }

    @Override
    public void initView() {
        // A missing extra, or any code other than TYPE_PRIVACY_POLICY, falls back to the user
        // agreement, so passing 999 shows the agreement.
        boolean policy = getIntent().getIntExtra(EXTRA_TYPE, TYPE_USER_AGREEMENT) == TYPE_PRIVACY_POLICY;
        ((TextView) findViewById(R.id.tv_title)).setText(policy ? R.string.privacy_policy : R.string.user_agreement);
        ((TextView) findViewById(R.id.tv_privacy_desc_1)).setText(policy ? R.string.privacy_desc_privacy_policy
                : R.string.privacy_desc_user_agreement);
    }

    @Override
    public void initData() {
    }

    @Override
    public void setListeners() {
        findViewById(R.id.iv_left_button).setOnClickListener(v -> finish());
    }
}
