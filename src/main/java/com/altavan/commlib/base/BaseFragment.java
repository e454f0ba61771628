/*
 * Abstract fragment base that inflates getLayoutId and runs the IView hooks once its view exists.
 * Loading calls go to the host activity only when it is a BaseActivity. The tip and login dialogs
 * are CircleDialogs shown through the child fragment manager, with AutoSize density refreshed
 * before each one. Permission requests reuse a lazily created RxPermissions that onDestroy clears,
 * and getName returns an empty string for AnalyticsName.
 */
package com.altavan.commlib.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.CircleViewHolder;
import com.mylhyl.circledialog.internal.BackgroundHelper;
import com.mylhyl.circledialog.res.drawable.CircleDrawable;
import com.mylhyl.circledialog.res.values.CircleDimen;
import com.altavan.commlib.R;
import com.altavan.commlib.utils.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.utils.AutoSizeUtils;

public abstract class BaseFragment extends Fragment implements AnalyticsName, IView {

    public RxPermissions permissions;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView, then initData, then setListeners, as in BaseActivity.
        initView();
        initData();
        setListeners();
    }

    public Observable requestPermission(String... permissions) {
        if (this.permissions == null) {
            this.permissions = new RxPermissions(this);
        }
        return this.permissions.request(permissions);
    }

    @Override
    public void showLoading() {
        FragmentActivity activity = getActivity();
        // A null activity, or one that is not a BaseActivity, fails the instanceof check, so
        // nothing is shown.
        if ((activity instanceof BaseActivity)) {
            ((BaseActivity) activity).showLoading();
        }
    }

    @Override
    public void hideLoading() {
        FragmentActivity activity = getActivity();
        if ((activity instanceof BaseActivity)) {
            ((BaseActivity) activity).hideLoading();
        }
    }

    public void showToast(@NonNull String msg) {
        // Needs the fragment to be attached, since getContext is dereferenced directly.
        ToastUtil.showToast(getContext().getApplicationContext(), msg);
    }

    /**
     * Uses the same dialog_tips layout and bottom, full-width placement as BaseActivity.showTips.
     */
    public void showTips(String message, int leftText, int rightText, View.OnClickListener listener) {
        CircleDialog.Builder builder = new CircleDialog.Builder();
        builder.configDialog(params -> {
                    params.gravity = Gravity.BOTTOM;
                    params.width = -1;
                    params.yOff = CircleDimen.DIALOG_Y_OFFSET;
                })
                .setBodyView(R.layout.dialog_tips, holder -> bindDoubleButtonTips(message, leftText, rightText, listener, builder, holder));
        // Calls super.getResources, the Fragment version, to refresh global density just before
        // the body is inflated.
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
        // The child fragment manager ties the dialog to this fragment rather than to the activity.
        builder.show(getChildFragmentManager());
    }

    public final void bindDoubleButtonTips(String message, int txtOne, int txtTwo, View.OnClickListener listener, CircleDialog.Builder builder, CircleViewHolder holder) {
        // mm2px uses requireContext, which throws if the fragment is detached when the body is
        // bound.
        CircleDrawable buttonBackground = new CircleDrawable(Color.WHITE, AutoSizeUtils.mm2px(requireContext(), 15));
        BackgroundHelper.handleBackground(holder.getDialogView(), buttonBackground);

        holder.setText(R.id.subtitle, message);
        holder.setText(R.id.btn_left_text, txtOne);
        holder.setText(R.id.btn_right_text, txtTwo);

        holder.findViewById(R.id.btn_left_text).setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            builder.dismiss();
        });
        holder.findViewById(R.id.btn_right_text).setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            builder.dismiss();
        });
    }

    /**
     * Only gravity is set here, so width and y offset keep the CircleDialog defaults, unlike the
     * activity login dialog.
     */
    public void showLoginTips(int titleRes, String tips, int txtRes, ClickCall clickCall) {
        CircleDialog.Builder builder = new CircleDialog.Builder();
        builder.configDialog(params -> {
                    params.gravity = Gravity.BOTTOM;
                })
                .setBodyView(R.layout.dialog_login_tips, holder -> bindLoginTips(titleRes, tips, txtRes, clickCall, builder, holder));
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
        builder.show(getChildFragmentManager());
    }

    public final void bindLoginTips(int titleRes, String tips, int txtRes, ClickCall clickCall, CircleDialog.Builder builder, CircleViewHolder holder) {
        CircleDrawable buttonBackground = new CircleDrawable(Color.WHITE, AutoSizeUtils.mm2px(requireContext(), 15));
        BackgroundHelper.handleBackground(holder.getDialogView(), buttonBackground);

        holder.setText(R.id.title, titleRes);
        holder.setText(R.id.subtitle, tips);
        holder.setText(R.id.btn_text, txtRes);
        // clickCall takes no arguments, so callers cannot tell which view was clicked; a null
        // clickCall only dismisses.
        holder.findViewById(R.id.btn_text).setOnClickListener(v -> {
            if (clickCall != null) {
                clickCall.onClick();
            }
            builder.dismiss();
        });
        // The close button dismisses without calling clickCall.
        holder.findViewById(R.id.close).setOnClickListener(v -> {
            builder.dismiss();
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field makes the next requestPermission create a fresh RxPermissions for
        // this fragment instance.
        permissions = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public String getName() {
        return "";
    }

    /**
     * A no-argument callback used by the login tips dialog in place of View.OnClickListener.
     */
    public interface ClickCall {
        void onClick();
    }

}
