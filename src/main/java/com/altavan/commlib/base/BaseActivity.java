/*
 * Abstract activity base that runs the IView hooks in onCreate. It sets the layout from
 * getLayoutId, calls initView, creates a loading dialog that a touch outside does not close, and
 * may make the status bar immersive before it calls initData and setListeners. showLoading and
 * hideLoading act on that dialog, and onDestroy dismisses it and drops it. The tip and login
 * helpers each build a bottom-anchored, full-width CircleDialog and bind its body layout in a
 * matching bind method. Each one refreshes the AutoSize global density right before showing, and
 * permission requests share one lazily created RxPermissions.
 */
package com.altavan.commlib.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.CircleViewHolder;
import com.mylhyl.circledialog.internal.BackgroundHelper;
import com.mylhyl.circledialog.res.drawable.CircleDrawable;
import com.mylhyl.circledialog.res.values.CircleDimen;
import com.altavan.commlib.R;
import com.altavan.commlib.dialog.LoadingDialog;
import com.altavan.commlib.utils.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.utils.AutoSizeUtils;

public abstract class BaseActivity extends AppCompatActivity implements IView {

    /**
     * This is the runtime subclass's simple name, not "BaseActivity"; for example, a subclass
     * named MainActivity gets "MainActivity".
     */
    public String tag = this.getClass().getSimpleName();
    public LoadingDialog loadingDialog;
    public RxPermissions permissions;
    /**
     * Holds the builder from the latest showLoginTipsWithListener call; the five-argument
     * bindLoginTips reads it.
     */
    public CircleDialog.Builder loginDialog;

    @Override
    public Resources getResources() {
        // AutoSize density adaption may only be applied on the main thread
        if (isMainThread()) {
            // The conversion runs before the return, so every resource lookup made on the main
            // thread sees the adapted density; other threads get the unconverted resources.
            AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
        }
        return super.getResources();
    }

    public final boolean isMainThread() {
        // A thread with no looper gets null from myLooper, which never equals the main looper, so
        // such threads count as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public Context asContext() {
        return this;
    }

    /**
     * Subclasses return false to keep the default status bar; onCreate checks this only once.
     */
    public boolean isImmersiveEnabled() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initView so its views can be found. loadingDialog
        // does not exist yet at that point, so a showLoading call inside initView does nothing.
        setContentView(getLayoutId());
        initView();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        // This runs after initView and before initData, so the views exist when the window flags
        // change.
        if (isImmersiveEnabled()){
            setImmersiveStatusBar();
        }
        initData();
        setListeners();
    }

    public void initView(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once the field is null, showLoading and hideLoading skip their work instead of touching
        // a dismissed dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    /**
     * true sets the flag that asks for dark status bar icons and false clears it; below API 23 (M)
     * nothing happens.
     */
    public void setLightStatusBar(boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final View decorView = getWindow().getDecorView();
            if (decorView != null) {
                // The current flags are read first so that other bits stay as they are, such as
                // the layout flags from setImmersiveStatusBar.
                int vis = decorView.getSystemUiVisibility();

                if (light) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }

                decorView.setSystemUiVisibility(vis);
            }
        }
    }

    public void setImmersiveStatusBar(){
        // This replaces the whole flag set, so it clears any light-status-bar flag set earlier;
        // call setLightStatusBar after it, not before. LAYOUT_FULLSCREEN lets content draw under
        // the transparent status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setNavigationBarColor(Color.BLACK);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public void showToast(@NonNull String msg) {
        // Uses the application context, not the activity.
        ToastUtil.showToast(getApplicationContext(), msg);
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The RxPermissions request emits true only if every listed permission is granted.
     */
    public Observable requestPermission(String... permissions) {
        // Created on first use and then reused by later calls.
        if (this.permissions == null) {
            this.permissions = new RxPermissions(this);
        }
        return this.permissions.request(permissions);
    }

    /**
     * title fills the subtitle view of dialog_tips_new; txtLeft and txtRight are string resource
     * ids for the two buttons.
     */
    public void showTipsDialog(String title, int txtLeft, int txtRight, View.OnClickListener listener) {
        CircleDialog.Builder builder = new CircleDialog.Builder();
        // width -1 is MATCH_PARENT, so the dialog spans the screen and sits at the bottom, offset
        // by DIALOG_Y_OFFSET.
        builder.configDialog(params -> {
                    params.gravity = Gravity.BOTTOM;
                    params.width = -1;
                    params.yOff = CircleDimen.DIALOG_Y_OFFSET;
                })
                .setBodyView(R.layout.dialog_tips_new, holder -> bindDoubleButtonTips(title, txtLeft, txtRight, listener, builder, holder));
        // Calls super.getResources directly, so the density is converted even off the main-thread
        // check, right before the dialog inflates its body.
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
        builder.show(getSupportFragmentManager());
    }

    /**
     * Both buttons call the same listener; use v.getId() to tell left from right. A null listener
     * only runs builder.dismiss().
     */
    public final void bindDoubleButtonTips(String message, int leftText, int rightText, View.OnClickListener listener, CircleDialog.Builder builder, CircleViewHolder holder) {
        // A white CircleDrawable, sized with 15 passed through mm2px, is applied to the whole
        // dialog view, not just the buttons.
        CircleDrawable buttonBackground = new CircleDrawable(Color.WHITE, AutoSizeUtils.mm2px(this, 15));
        BackgroundHelper.handleBackground(holder.getDialogView(), buttonBackground);

        holder.setText(R.id.subtitle, message);
        holder.setText(R.id.btn_left_text, leftText);
        holder.setText(R.id.btn_right_text, rightText);

        // The listener runs before dismiss, so it still sees the dialog's views.
        holder.findViewById(R.id.btn_left_text).setOnClickListener(v -> {
            if (listener != null){
                listener.onClick(v);
            }
            builder.dismiss();
        });
        holder.findViewById(R.id.btn_right_text).setOnClickListener(v -> {
            if (listener != null){
                listener.onClick(v);
            }
            builder.dismiss();
        });
    }

    /**
     * Same placement and button handling as showTipsDialog, but it inflates dialog_tips.
     */
    public void showTips(String message, int leftText, int rightText, View.OnClickListener listener) {
        final CircleDialog.Builder builder = new CircleDialog.Builder();
        builder.configDialog(params -> {
                    params.width = -1;
                    params.yOff = CircleDimen.DIALOG_Y_OFFSET;
                    params.gravity = Gravity.BOTTOM;
                })
                .setBodyView(R.layout.dialog_tips, holder -> bindDoubleButtonDialog(message, leftText, rightText, listener, builder, holder));
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
        builder.show(getSupportFragmentManager());
    }

    /**
     * Its body matches bindDoubleButtonTips: each button passes the clicked view to listener, if
     * any, and then dismisses builder.
     */
    public final void bindDoubleButtonDialog(String message, int leftText, int rightText, View.OnClickListener listener, CircleDialog.Builder builder, CircleViewHolder holder) {
        CircleDrawable buttonBackground = new CircleDrawable(Color.WHITE, AutoSizeUtils.mm2px(this, 15));
        BackgroundHelper.handleBackground(holder.getDialogView(), buttonBackground);

        holder.setText(R.id.subtitle, message);
        holder.setText(R.id.btn_left_text, leftText);
        holder.setText(R.id.btn_right_text, rightText);

        holder.findViewById(R.id.btn_left_text).setOnClickListener(v -> {
            if (listener != null){
                listener.onClick(v);
            }
            builder.dismiss();
        });
        holder.findViewById(R.id.btn_right_text).setOnClickListener(v -> {
            if (listener != null){
                listener.onClick(v);
            }
            builder.dismiss();
        });
    }

    /**
     * A one-button variant; centerText is a string resource id.
     */
    public void showMessageTips(String message, int centerText, View.OnClickListener listener) {
        CircleDialog.Builder builder = new CircleDialog.Builder();
        builder.configDialog(params -> {
                    params.gravity = Gravity.BOTTOM;
                    params.width = -1;
                    params.yOff = CircleDimen.DIALOG_Y_OFFSET;
                })
                .setBodyView(R.layout.dialog_message_tips, holder -> bindCenterButtonTips(message, centerText, listener, builder, holder));
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
        builder.show(getSupportFragmentManager());
    }

    public final void bindCenterButtonTips(String message, int txtCenter, View.OnClickListener listener, CircleDialog.Builder builder, CircleViewHolder holder) {
        CircleDrawable buttonBackground = new CircleDrawable(Color.WHITE, AutoSizeUtils.mm2px(this, 15));
        BackgroundHelper.handleBackground(holder.getDialogView(), buttonBackground);

        holder.setText(R.id.subtitle, message);
        holder.setText(R.id.btn_center_text, txtCenter);
        // The click target is the ll_center_text container, not the btn_center_text label, so
        // listener gets the container view.
        holder.findViewById(R.id.ll_center_text).setOnClickListener(v -> {
            if (listener != null){
                listener.onClick(v);
            }
            builder.dismiss();
        });
    }

    public void showLoginTips(int titleRsid, String tips, int txt) {
        // The listener is empty, so either button only runs loginDialog.dismiss().
        showLoginTipsWithListener(titleRsid, tips, txt, v -> {

        });
    }

    public void showLoginTipsWithListener(int titleRsid, String tips, int txt, View.OnClickListener listener) {
        // Only the latest login dialog builder is kept in loginDialog; each dialog's buttons
        // dismiss the builder that showed it.
        final CircleDialog.Builder builder = new CircleDialog.Builder();
        // Each call overwrites the field, so it always points at the most recent login dialog.
        this.loginDialog = builder;
        builder.configDialog(params -> {
                    params.gravity = Gravity.BOTTOM;
                    params.width = -1;
                    params.yOff = CircleDimen.DIALOG_Y_OFFSET;
                })
                .setBodyView(R.layout.dialog_login_tips, holder -> bindLoginTips(titleRsid, tips, txt, listener, builder, holder));
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
        builder.show(getSupportFragmentManager());
    }

    public final void bindLoginTips(int titleRsid, String tips, int txt, View.OnClickListener listener, CircleViewHolder holder) {
        // Dismisses whatever builder loginDialog holds when binding happens, which is the most
        // recently shown login dialog.
        bindLoginTips(titleRsid, tips, txt, listener, this.loginDialog, holder);
    }

    private void bindLoginTips(int titleRsid, String tips, int txt, View.OnClickListener listener, CircleDialog.Builder builder, CircleViewHolder holder) {
        CircleDrawable buttonBackground = new CircleDrawable(Color.WHITE, AutoSizeUtils.mm2px(this, 15));
        BackgroundHelper.handleBackground(holder.getDialogView(), buttonBackground);

        // The title comes from a resource id, while the subtitle is the raw tips string.
        holder.setText(R.id.title, titleRsid);
        holder.setText(R.id.subtitle, tips);
        holder.setText(R.id.btn_text, txt);
        holder.findViewById(R.id.btn_text).setOnClickListener(v -> {
            if (listener != null){
                listener.onClick(v);
            }
            builder.dismiss();
        });
        // The close button only dismisses; listener does not run.
        holder.findViewById(R.id.close).setOnClickListener(v -> {
            builder.dismiss();
        });
    }

}
