/*
 * Shared base for the edit screens: subclasses inflate into rootView and look views up through
 * findView. The height helpers resize a view only when the SDK UI config is in top-menu mode.
 * visible follows onCreate, onDestroy and onHiddenChanged, and onBackPressed returns 0 unless a
 * subclass overrides it. The other methods show dialogs or toasts with the fragment's context, or
 * switch a view's visibility with an optional animation.
 */
package com.pelvovik.fragment.edit;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.utils.SysAlertDialog;

public class BaseFragment extends Fragment {
    public String tag = this.getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        visible = true;
    }

    @Override
    public void onDestroy() {
        visible = false;
        super.onDestroy();
        // rootView is dropped only here, so findView still works between onDestroyView and
        // onDestroy.
        rootView = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        visible = !hidden;
    }

    /**
     * True from onCreate until onDestroy, except while the fragment is hidden.
     */
    public boolean visible = false;
    public boolean resumed = false;

    public View rootView;

    /**
     * Searches rootView, so it needs onCreateView to have set it and throws NullPointerException
     * after onDestroy.
     */
    public <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    public final void applyTopMenuHeight() {
        if (SdkEntry.getSdkService().getUIConfig().isMenuTopMode()) {
            // Only in top-menu mode; otherwise the inflated height is kept.
            setViewHeight(rootView, getResources().getDimensionPixelSize(R.dimen.edit_menu_height_top));
        }
    }

    public final void setRootHeight(int height) {
        setViewHeight(rootView, height);
    }

    public final void setViewHeight(View view, int height) {
        // A null view, or any mode other than top-menu, leaves the height alone.
        if (view == null)
            return;
        if (SdkEntry.getSdkService().getUIConfig().isMenuTopMode()) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
    }

    public int getMenuHeight() {
        // Sum of the top menu height and the dp_40 dimension.
        return getResources().getDimensionPixelSize(R.dimen.edit_menu_height_top) + getResources().getDimensionPixelSize(com.dalrivio.common.R.dimen.dp_40);
    }

    public int onBackPressed() {
        return 0;
    }


    public void refreshView() {

    }

    public void showErrorResDialog(@StringRes int resid) {
        SysAlertDialog.showResDialog(getContext(), 0, resid, 0);
    }

    public void showErrorDialog(String content) {
        SysAlertDialog.showTextDialog(getContext(), "", content, 0);
    }

    public void showToast2(String content) {
        Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
    }

    public void showAlertDialog(String content) {
        SysAlertDialog.showAlertMessage(getContext(), "", content, 0);
    }

    public void setViewVisibility(int id, int visibility, int animationId) {
        View view = findView(id);
        if (view == null)
            return;
        // Any running animation is cleared first; a new one is loaded only for a positive id and a
        // real change of visibility, so reapplying the same state does not animate.
        view.clearAnimation();
        if (animationId > 0 && view.getVisibility() != visibility) {
            view.setAnimation(AnimationUtils.loadAnimation(getContext(), animationId));
        }
        view.setVisibility(visibility);
    }

    public void setViewVisible(int id, boolean visible) {
        // Hidden means GONE, not INVISIBLE, and no animation is used.
        setViewVisibility(id, visible ? View.VISIBLE : View.GONE, 0);
    }

}
