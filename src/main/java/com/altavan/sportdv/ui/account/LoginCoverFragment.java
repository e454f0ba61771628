/*
 * Presents the landing login screen with a scrolling background banner, a list of third-party
 * sign-in options sized to the space left for it, and an agreement checkbox enforced through
 * isPrivacyAccepted. What happens on close depends on the class-level counter CommonConstant.mode,
 * which selects a retention dialog, a reason dialog or an immediate finish. Choosing a reason
 * records a login analytics event and finishes the activity. A positive "kickOutTag" argument
 * shows a message once when listeners are set.
 */
package com.altavan.sportdv.ui.account;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.CircleViewHolder;
import com.altavan.analytics.AnalyticsHelper;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.utils.AccountUtil;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.LoginBgInfo;
import com.altavan.sportdv.bean.model.PlatformItem;
import com.altavan.sportdv.constant.CommonConstant;
import com.altavan.sportdv.ui.account.adapter.BgAdapter;
import com.altavan.sportdv.ui.privacy.PrivacyDescActivity;
import com.youth.banner.Banner;
import com.youth.banner.NGGuidePageTransformer;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.utils.AutoSizeUtils;

public class LoginCoverFragment extends BaseLoginFragment {

    public RecyclerView thirdImageList;
    public TextView agreementView;
    public Banner bgBanner;
    public CheckBox agreementCheckBox;
    public View listLayout;
    public View closeButton;
    /**
     * Mirrors the checkbox state, and isPrivacyAccepted reads this field rather than the checkbox.
     */
    public boolean agreed = false;

    private void bindListeners() {
        // Uses requireView, so it may only run once the view exists, as it does from initView.
        closeButton.setOnClickListener(this::onCloseClick);
        requireView().findViewById(R.id.more_third).setOnClickListener(this::onMoreThirdClick);
    }

    private void bindViews(View root) {
        thirdImageList = root.findViewById(R.id.third_image_list);
        agreementView = root.findViewById(R.id.tv_agreement);
        bgBanner = root.findViewById(R.id.bg_banner);
        listLayout = root.findViewById(R.id.list_layout);
        closeButton = root.findViewById(R.id.iv_close);
        agreementCheckBox = root.findViewById(R.id.check_agreement);
    }

    /**
     * Uses the same link layout as the email screen, but with a leading space instead of prefix
     * text and with blue underlined links. The same codes, 337 and 488, are passed to
     * PrivacyDescActivity.
     */
    private void setAgreementText() {
        SpannableStringBuilder spannable =
                new SpannableStringBuilder()
                        .append(" ")
                        .append(
                                getString(R.string.privacy_desc_user_agreement),
                                new ClickableSpan() {
                                    @Override
                                    public void onClick(@NonNull View widget) {
                                        PrivacyDescActivity.start(getContext(), 337);
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        ds.setColor(
                                                Color.parseColor("#1897F2")); // 设置文本颜色为蓝色
                                        ds.setUnderlineText(true); // 设置下划线
                                    }
                                },
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        .append(" ")
                        .append(getText(R.string.privacy_and))
                        .append(" ")
                        .append(
                                getString(R.string.privacy_desc_privacy_policy),
                                new ClickableSpan() {
                                    @Override
                                    public void onClick(@NonNull View widget) {
                                        PrivacyDescActivity.start(getContext(), 488);
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        ds.setColor(
                                                Color.parseColor("#1897F2")); // 设置文本颜色为蓝色
                                        ds.setUnderlineText(true); // 设置下划线
                                    }
                                },
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementView.setText(spannable);
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void initView() {
        LogUtil.logError("开始登录");
        bindViews(requireView());
        bindListeners();
        // The close button is hidden whenever isNewUserForceLogin is true.
        closeButton.setVisibility(
                AccountUtil.INSTANCE.isNewUserForceLogin() ? View.GONE : View.VISIBLE);
        thirdImageList.setNestedScrollingEnabled(false);
        // Posting defers the count until after layout, when listLayout has a real height. Measured
        // any earlier, the height would be 0 and no platforms would be listed.
        thirdImageList.post(this::adjustThirdPartyCount);
        agreementCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking restores the normal box drawable and text colour that
                        // isPrivacyAccepted may have turned red. Unchecking only clears agreed and
                        // leaves the styling as it is.
                        agreed = isChecked;
                        if (isChecked) {
                            agreementCheckBox.setButtonDrawable(
                                    ResourcesCompat.getDrawable(
                                            getResources(), R.drawable.selector_check_box, null));
                            agreementCheckBox.setTextColor(
                                    getResources()
                                            .getColor(
                                                    R.color.Privacy_and_Agreement_text_color));
                        }
                    }
                });
    }

    /**
     * Passes the Google channel items and the computed count to setupPlatformList. The log line
     * records the height the count was based on.
     */
    public final void loadThirdPartyList(int count) {
        LogUtils.d("listLayout 高度：" + listLayout.getHeight());
        setupPlatformList(thirdImageList, PlatformItem.buildGoogleChannel(), count);
    }

    public final void onMoreThirdClick(View view) {
        showThirdLoginDialog();
    }

    public final void onCloseClick(View view) {
        handleCloseRequest();
    }

    /**
     * Fits as many 63 mm rows as the measured height allows, capped at three. For example, a
     * height of 400 px with 150 px rows gives 400 / 150 = 2 by integer division, and a height
     * below one row gives 0.
     */
    public final void adjustThirdPartyCount() {
        if (listLayout == null) {
            return;
        }
        final int belowCount = 3;
        int actualCount =
                listLayout.getHeight() / AutoSizeUtils.mm2px(this.requireContext(), 63f);
        if (actualCount > belowCount) {
            actualCount = belowCount;
        }
        loadThirdPartyList(actualCount);
    }

    /**
     * Dismisses the dialog and finishes the hosting activity, skipping the finish if the fragment
     * is no longer attached.
     */
    public final void onCarryOnExperience(CircleDialog.Builder builder, View view) {
        builder.dismiss();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Wires the first retention dialog. One button leaves through onCarryOnExperience, and the
     * other only dismisses the dialog and keeps the user on this screen.
     */
    public final void showFirstRefuseDialog(final CircleDialog.Builder builder, CircleViewHolder holder) {
        holder.findViewById(R.id.carry_on_experience)
                .setOnClickListener(v -> onCarryOnExperience(builder, v));
        holder.findViewById(R.id.carry_on_login)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                builder.dismiss();
                            }
                        });
    }

    /**
     * The isAdded check comes first because getString needs an attached fragment, so a tap
     * arriving after detachment is ignored.
     */
    public final void onCauseOneSelected(CircleDialog.Builder builder, View view) {
        if (!isAdded()) {
            return;
        }
        // The three cause handlers differ only in which string resource's text is sent as the page
        // identifier.
        String reason = getString(com.altavan.community.R.string.s_210);
        builder.dismiss();
        reportLoginAndFinish(reason);
    }

    public final void onCauseTwoSelected(CircleDialog.Builder builder, View view) {
        if (!isAdded()) {
            return;
        }
        String reason = getString(com.altavan.community.R.string.s_211);
        builder.dismiss();
        reportLoginAndFinish(reason);
    }

    public final void onCauseThreeSelected(CircleDialog.Builder builder, View view) {
        if (!isAdded()) {
            return;
        }
        String reason = getString(com.altavan.community.R.string.s_212);
        builder.dismiss();
        reportLoginAndFinish(reason);
    }

    /**
     * Binds the three reason buttons. Both this dialog and the first one are built non-cancelable,
     * so neither closes on an outside tap or on back.
     */
    public final void showRefuseCauseDialog(final CircleDialog.Builder builder, CircleViewHolder holder) {
        holder.findViewById(R.id.cause_1).setOnClickListener(v -> onCauseOneSelected(builder, v));
        holder.findViewById(R.id.cause_2).setOnClickListener(v -> onCauseTwoSelected(builder, v));
        holder.findViewById(R.id.cause_3).setOnClickListener(v -> onCauseThreeSelected(builder, v));
    }

    /**
     * Under forced login, the counter is skipped and the activity finishes at once. Otherwise mode
     * is read and raised by one on every call: 0 shows the first retention dialog, 2 shows the
     * reason dialog, and any other value finishes. Starting from 0, the first close shows the
     * retention dialog, the second finishes, the third shows the reason dialog, and later closes
     * finish.
     */
    public void handleCloseRequest() {
        if (!AccountUtil.INSTANCE.isNewUserForceLogin()) {
            if (CommonConstant.mode == 2) {
                CommonConstant.mode += 1;
                CircleDialog.Builder builder = new CircleDialog.Builder();
                builder.configDialog(
                                params -> {
                                    params.gravity = Gravity.BOTTOM;
                                    params.canceledOnTouchOutside = false;
                                    params.cancelable = false;
                                })
                        .setBodyView(
                                R.layout.dialog_first_refuse_login_cause,
                                holder -> showRefuseCauseDialog(builder, holder));
                // Reapplies AutoSize's density to the global resources just before showing, so the
                // dialog is laid out with the adapted density.
                AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
                builder.show(getChildFragmentManager());
                return;
            }
            if (CommonConstant.mode == 0) {
                CommonConstant.mode += 1;
                CircleDialog.Builder builder = new CircleDialog.Builder();
                builder.configDialog(
                                params -> {
                                    params.gravity = Gravity.BOTTOM;
                                    params.canceledOnTouchOutside = false;
                                    params.cancelable = false;
                                })
                        .setBodyView(
                                R.layout.dialog_first_refuse_login,
                                holder -> showFirstRefuseDialog(builder, holder));
                AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
                builder.show(getChildFragmentManager());
                return;
            } else {
                CommonConstant.mode += 1;
            }
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Code 501 selects the kick-out text. Any other code falls back to the generic login failure
     * text.
     */
    public final void showKickOutMessage(int code) {
        String errorMsg = getString(R.string.login_info_fail);
        if (code == 501) {
            errorMsg = getString(R.string.kick_out);
        }
        showLoginTips(
                R.string.tips_title, errorMsg, R.string.tips_action_i_know, null);
    }

    /**
     * The login type is 1 under forced login and 2 otherwise. The reason text is sent as the page
     * identifier before the activity is finished.
     */
    public final void reportLoginAndFinish(String pageId) {
        int loginType = AccountUtil.INSTANCE.isNewUserForceLogin() ? 1 : 2;
        AnalyticsHelper.INSTANCE.recordLoginEvent(loginType, 2, null, pageId);
        requireActivity().finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login_cover;
    }

    @Override
    public String getName() {
        return "登录主页";
    }

    /**
     * Returns agreed. When it is false, the checkbox is also marked with red text and an error
     * icon, and the check listener in initView undoes that styling once the box is ticked.
     */
    @Override
    public boolean isPrivacyAccepted() {
        if (!agreed) {
            agreementCheckBox.setTextColor(
                    getResources().getColor(R.color.Privacy_and_Agreement_text_color_red));
            agreementCheckBox.setButtonDrawable(
                    ResourcesCompat.getDrawable(
                            getResources(), R.drawable.ic_check_error, null));
        }
        return agreed;
    }

    /**
     * The banner is given the view lifecycle owner rather than the fragment, so it follows the
     * view's lifecycle.
     */
    public final void setupBanner() {
        bgBanner.setScrollTime(2000);
        bgBanner.addBannerLifecycleObserver(getViewLifecycleOwner())
                .setAdapter(new BgAdapter(LoginBgInfo.getDefault(this.requireContext())))
                .setPageTransformer(new NGGuidePageTransformer());
    }

    /**
     * The email screen switches the status bar to light mode, and this resets it each time this
     * screen resumes, including on return from that screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        BarUtils.setStatusBarLightMode(requireActivity(), false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setListeners() {
        // The arguments are cleared after reading so the kick-out message appears only once, even
        // if listeners are set again for a recreated view.
        Bundle arguments = getArguments();
        if (arguments != null) {
            final int kickOutStatus =
                    arguments.getInt("kickOutTag", 0);
            if (kickOutStatus > 0) {
                showKickOutMessage(kickOutStatus);
            }
            arguments.clear();
        }
        setAgreementText();
        // 设置背景图
        setupBanner();
    }
}
