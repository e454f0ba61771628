/*
 * Shared base for the editing-screen fragments. It keeps an isActive flag in step with the
 * lifecycle, reads launch options from the arguments bundle in onCreate, and picks up
 * host-activity callbacks in onAttach. Two final helpers size a thumbnail or scale strip and its
 * timeline scroll view from a start offset and a duration. The child-fragment helpers hide the
 * previously shown child, add or show the new one, and record it in childFragment, so each later
 * switch hides the right fragment. Subclasses must assign rootView before getChildView can find
 * anything.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.R;
import com.dalrivio.publik.listener.IMainBarCallBack;
import com.dalrivio.publik.listener.IPlayerCallBack;
import com.dalrivio.publik.listener.IThumbViewCallBack;
import com.pelvovik.listener.ITimeLine;
import com.dalrivio.publik.ui.PopViewUtil;
import com.dalrivio.publik.ui.edit.OSDThumbNailLines;
import com.dalrivio.publik.ui.edit.ThumbNailLines;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;

import java.util.List;

public class BaseFragment extends Fragment {

    /**
     * Set true in onCreate, onCreateView, onStart and onResume, and false in onPause, onStop,
     * onDestroyView and onDestroy, so after a pause it stays false until the next onStart or
     * onResume.
     */
    public boolean isActive = false;
    /**
     * Read in onCreate from the "Small_function" argument, defaulting to false.
     */
    public boolean smallFunction = false;
    public boolean isPending = false;
    public IMainBarCallBack mainBarCallBack;
    /**
     * The child last shown by showChildFragment or switchChildFragment; the next such call hides
     * it. removeChildFragment does not clear it.
     */
    public Fragment childFragment;
    public boolean hideBottomMenu;

    /**
     * Never assigned here; subclasses set it when they inflate their layout, for example
     * ClipeditVolumeFragment in onCreateView.
     */
    public View rootView;
    /**
     * The host activity, captured in onCreate, so it is null before that callback.
     */
    public Context context;
    public int functionType;
    public String tag = "baseFragment";
    /**
     * Computed once, when the instance is constructed.
     */
    public String identityString = toString();
    /**
     * Set in onAttach only when the host activity implements IThumbViewCallBack; setThumbNailLines
     * then takes its positions from it.
     */
    public IThumbViewCallBack thumbViewCallBack;

    /**
     * Returns null while rootView is unset; the generic return type means a wrong view type fails
     * with ClassCastException at the caller's assignment.
     */
    public <T extends View> T getChildView(int id) {
        if (rootView != null) return rootView.findViewById(id);
        else return null;
    }

    /**
     * 设置OSD缩略图轴的尺寸和边距
     */
    public final void setOSDThumbNailLines(int start, OSDThumbNailLines osdThumbNailLines, int duration, TimelineHorizontalScrollView timelineHorizontalScrollView) {
        // The scroll view gets the start offset before the strip is measured from the duration and
        // that same offset.
        timelineHorizontalScrollView.setHalfParentWidth(start);
        int[] wh = osdThumbNailLines.measureSize(duration, start);
        // The layout width adds the strip's padding on both sides, so a measured width of 500 with
        // padding 10 gives 520, while the scroll view below gets the unpadded 500.
        ViewGroup.MarginLayoutParams margin = new LinearLayout.LayoutParams(wh[0] + osdThumbNailLines.getpadding() * 2, wh[1]);
        // The left margin of start minus padding places the content edge at start; the right
        // margin adds dp_73 on top of that.
        margin.setMargins(start - osdThumbNailLines.getpadding(), 0,
                start - osdThumbNailLines.getpadding() + (int) getResources().getDimension(R.dimen.dp_73), 0);
        timelineHorizontalScrollView.setLineWidth(wh[0]);
        timelineHorizontalScrollView.setDuration(duration);
        osdThumbNailLines.setLayoutParams(margin);
        // The player callback is wired only when the activity implements IPlayerCallBack.
        if (getActivity() instanceof IPlayerCallBack) {
            osdThumbNailLines.setCallBack((IPlayerCallBack) getActivity());
        }
    }

    /**
     * 设置刻度尺图片
     */
    public final void setThumbNailLines(int start, ThumbNailLines ossThumbNailLines, int duration, TimelineHorizontalScrollView timelineHorizontalScrollView) {
        timelineHorizontalScrollView.setHalfParentWidth(start);
        int[] wh = null;
        // When the activity supplies positions, index 0 is used as a total width, 1 as the height,
        // and 2 and 3 as the left and right insets.
        if (thumbViewCallBack != null) {
            wh = thumbViewCallBack.getThumbPositions();
        }
        int[] size;
        ViewGroup.MarginLayoutParams margin;
        if (wh != null) {

            // Example: wh = {1000, 80, 100, 100} and a selected bitmap 20 wide give width 1000 -
            // 100 - 100 + 40 = 840, with 80 for each margin, so the bitmaps overhang the insets by
            // 20 on each side.
            int width = wh[0] - wh[2] - wh[3] + 2 * ossThumbNailLines.getSelectedBmpWidth();
            size = new int[]{
                    width,
                    wh[1]
            };
            ossThumbNailLines.setDurationAndSize(duration, size);
            margin = new LinearLayout.LayoutParams(width, size[1]);
            margin.setMargins(wh[2] - ossThumbNailLines.getSelectedBmpWidth(), 0, wh[3] - ossThumbNailLines.getSelectedBmpWidth(), 0);
        } else {
            // Without callback positions, the strip computes its own size, and both margins are
            // start minus the bitmap width.
            size = ossThumbNailLines.computeSize(duration, start);

            margin = new LinearLayout.LayoutParams(size[0], size[1]);
            int m = start - ossThumbNailLines.getSelectedBmpWidth();
            margin.setMargins(m, 0, m, 0);
        }

        // The line width strips the two bitmap widths again, so 840 in the example becomes 800,
        // which is wh[0] - wh[2] - wh[3].
        timelineHorizontalScrollView.setLineWidth(size[0] - ossThumbNailLines.getSelectedBmpWidth() * 2);
        timelineHorizontalScrollView.setDuration(duration);
        ossThumbNailLines.setLayoutParams(margin);
        if (getActivity() instanceof IPlayerCallBack) {
            ossThumbNailLines.setCallBack((IPlayerCallBack) getActivity());
        }
    }

    /**
     * 添加或切换一个fragment
     */
    public void replaceChildFragment(int containerId, Fragment fragment) {
        // Does nothing for a container id of 0 or a null fragment.
        if (containerId == 0 || fragment == null) return;

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(containerId, fragment);
        // commitAllowingStateLoss does not throw after the host's state is saved, but the change
        // can be lost if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * 显示指定控件中的Fragment 可带切换动画
     *
     * @param inAnim      true 上下切换,false 左右切换
     * @param anim        true 有动画,false 无动画,直接替换Fragment
     */
    public void showChildFragment(int containerId, Fragment fragment, boolean inAnim, boolean anim) {
        if (fragment == null)
            return;
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Hiding the previous child in the same transaction means only the new fragment is visible
        // after the commit.
        if (childFragment != null) {
            fragmentTransaction.hide(childFragment);
        }
        // A fragment that is not yet added goes into containerId; an already added one is only
        // shown, wherever it was added.
        if (!fragment.isAdded()) {
            fragmentTransaction.remove(fragment);
            fragmentTransaction.add(containerId, fragment);

        }
        fragmentTransaction.show(fragment);
        fragmentTransaction.commitAllowingStateLoss();
        // Requires rootView to be set and to contain containerId; the container is made visible
        // whether or not it animates.
        getChildView(containerId).setVisibility(View.VISIBLE);
        if (anim) {
            // The animation runs on the container view, not on the fragment's own view: from the
            // bottom when inAnim is true, from the right otherwise.
            Animation animation = inAnim ? AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom) : AnimationUtils.loadAnimation(context,
                    R.anim.slide_left_from_right);
            getChildView(containerId).startAnimation(animation);
        }
        childFragment = fragment;

    }

    /**
     * Same hide, add and show steps as showChildFragment, but it leaves the container's visibility
     * alone and never animates.
     */
    public void switchChildFragment(int containerId, Fragment fragment) {
        if (fragment == null)
            return;
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (childFragment != null) {
            fragmentTransaction.hide(childFragment);
        }
        if (!fragment.isAdded()) {
            fragmentTransaction.remove(fragment);
            fragmentTransaction.add(containerId, fragment);
        }
        fragmentTransaction.show(fragment);
        fragmentTransaction.commitAllowingStateLoss();
        childFragment = fragment;

    }

    /**
     * 移除指定Fragment
     */
    public void removeChildFragment(Fragment fragment) {
        // A null fragment is ignored; childFragment keeps pointing at a removed fragment.
        if (fragment != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }


    /**
     * 布局是否加载就绪
     */
    public void onViewReady() {
    }

    /**
     * Each callback field is assigned only when the host implements that interface; otherwise it
     * stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 判断这个activity是不是回调接口的实例
        if (context instanceof IMainBarCallBack)
            mainBarCallBack = (IMainBarCallBack) context;
        // 判断这个activity是不是回调接口的实例
        if (getActivity() instanceof IThumbViewCallBack)
            thumbViewCallBack = (IThumbViewCallBack) getActivity();
    }

    /**
     * With a timeline item, returns its start plus 20 (a start of 300 gives 320); without one,
     * returns position unchanged.
     */
    public int getLinePosition(int position, ITimeLine s) {
        return s != null ? (s.getStart() + 20) : position;
    }

    /**
     * Default cancel action, returning 0; ClipeditVolumeFragment overrides it and still returns
     * this value.
     */
    public int onCancel4() {
        return 0;
    }

    public void setViewShown(int viewId, boolean shown) {
        // Hiding uses GONE, so the view gives up its space, and the 0 resource id means no
        // animation.
        setViewVisibility(viewId, shown ? View.VISIBLE : View.GONE, 0);
    }

    /**
     * Any running animation is cleared first; a new one is attached only for a positive resource
     * id and a real change in visibility, so repeated calls with the same state do not replay it.
     */
    public void setViewVisibility(int viewId, int visibility, int resId) {
        View view = getChildView(viewId);
        if (view != null) {
            view.clearAnimation();
            if (resId > 0 && view.getVisibility() != visibility)
                view.setAnimation(AnimationUtils.loadAnimation(getContext(), resId));
            view.setVisibility(visibility);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        isActive = true;
        // Missing arguments and missing keys both fall back to false or 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            smallFunction = bundle.getBoolean("Small_function", false);
            hideBottomMenu = bundle.getBoolean("param_gone_bottom_menu", false);

            functionType = bundle.getInt("TYPE_function", 0);
        } else {
            hideBottomMenu = false;
            smallFunction = false;
            functionType = 0;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        isActive = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        isActive = false;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        isActive = false;
        PopViewUtil.dismiss();
        super.onDestroyView();

    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    public void onResume() {
        isActive = true;
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    public void onStop() {
        isActive = false;
        super.onStop();
    }

    /**
     * Does nothing once the fragment has no context, for example after it is detached.
     */
    public void showToastRes(int resId) {
        if (getContext() != null) {
            Toast toast = Toast.makeText(getContext(), null, Toast.LENGTH_SHORT);
            toast.setText(getContext().getString(resId));
            toast.show();
        }
    }

    public void showToast(String message) {
        if (getContext() != null) {
            Toast toast = Toast.makeText(getContext(), null, Toast.LENGTH_SHORT);
            toast.setText(message);
            toast.show();
        }
    }

    /**
     * 检查集合是否有效
     *
     * @return true有效数据，false无数据
     */
    public boolean hasItems(List list, int size) {
        return list.size() > 0;
    }

    /**
     * GridLayout管理器
     *
     * @param spanCount 列
     * @return GridLayout
     */
    public GridLayoutManager createGridLayoutManager(int spanCount) {
        return new GridLayoutManager(getContext(), spanCount);
    }

    /**
     * LinearLayoutManager
     *
     * @param orientation 方向
     * @return LinearLayoutManager
     */
    public LinearLayoutManager createLinearLayoutManager(int orientation) {
        // The layout is not reversed.
        return new LinearLayoutManager(getContext(), orientation, false);
    }
    /**
     * Scrolls so that currentPosition sits near the middle of the visible items. Example: position
     * 10 with items 4 to 12 visible targets 10 + (12 - 4) / 2 = 14. The target is clamped to the
     * last item, and an empty list clamps to 0. Managers that are not LinearLayoutManager scroll
     * to currentPosition directly.
     */
    public static void scrollToCenter(int currentPosition, RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
            currentPosition = currentPosition + (lastVisiblePosition - firstVisiblePosition) / 2;
        }
        layoutManager.scrollToPosition(Math.max(0, Math.min(currentPosition, layoutManager.getItemCount() - 1)));
    }
}
