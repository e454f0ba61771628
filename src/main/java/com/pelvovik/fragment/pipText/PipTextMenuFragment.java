/*
 * Shows the pip-text button row and sends each button click to a Callback. initClickListeners
 * converts the button width and gap from dp to pixels and reads the screen width;
 * computeItemLayout uses these values, so it must run before setMenuMode. setMenuMode either hides
 * every button except add and cancel, or shows them all. It then turns the mode number into a
 * spacing and first-button offset, and writes them into each button's left margin.
 */
package com.pelvovik.fragment.pipText;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.CoreUtils;

public class PipTextMenuFragment extends BaseFragment {
    /**
     * 回调
     */
    public Callback callback;

    /**
     * 屏幕宽度
     */
    public int screenWidth;
    /**
     * 间距
     */
    public int itemGap = 20;

    /**
     * 按钮宽度
     */
    public int itemWidth = 0;

    /**
     * 设置按钮的左边距
     */
    private void setViewMarginLeft(int resId, int marginLeft) {
        // Ids that are not found are skipped quietly.
        View view = findView(resId);
        if (view != null) {
            // Expects the button's parent to be a LinearLayout. Only the left margin is kept; the
            // top, right and bottom margins are set to 0.
            ViewGroup.MarginLayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.setMargins(marginLeft, 0, 0, 0);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * 等距计算
     *
     * @param number     可见View数量
     * @param itemWidth  单个View的宽度
     * @param itemGap    第一个View的左边距
     * @param minItemGap 最小item间距值
     */
    private int calcSpacing(int number, int itemWidth, int itemGap, int minItemGap) {
        return Utils.calculateGridGap(number, itemWidth, itemGap, minItemGap);
    }

    public static PipTextMenuFragment newInstance() {

        Bundle args = new Bundle();
        PipTextMenuFragment fragment = new PipTextMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 初始化controller
     */
    public void initClickListeners() {
        // Pixel sizes and screen width are stored here for computeItemLayout, so this must run
        // before setMenuMode.
        itemWidth = CoreUtils.dip2px(getContext(), 52);
        itemGap = CoreUtils.dip2px(getContext(), 4);
        screenWidth = CoreUtils.getMetrics(getContext()).widthPixels;
        // callback is used without a null check, so setCallback must be called before the user can
        // click.
        findView(R.id.rb_cancel_2).setOnClickListener(v -> {
            callback.onSure();
        });
        findView(R.id.btn_text_edit).setOnClickListener(v -> {
            callback.onEdit();
        });
        findView(R.id.btn_new_text_add).setOnClickListener(v -> {
            callback.onAddText();
        });
        findView(R.id.btn_text_color).setOnClickListener(v -> {
            callback.onColor();
        });
        findView(R.id.btn_text_copy).setOnClickListener(v -> {
            callback.onCopy();
        });
        findView(R.id.btn_text_level).setOnClickListener(v -> {
            callback.onLevel();
        });
        findView(R.id.btn_text_delete).setOnClickListener(v -> {
            callback.onDelete2();
        });
        // Shown here, but setMenuMode(1) in onCreateView hides it again right away.
        findView(R.id.btn_text_bubble).setVisibility(View.VISIBLE);
        findView(R.id.btn_text_bubble).setOnClickListener(v -> {
            callback.onBubble();
        });
        findView(R.id.btn_text_flower).setOnClickListener(v -> {
            callback.onFlower();
        });
        findView(R.id.btn_text_align).setOnClickListener(v -> {
            callback.onAlign();
        });
    }


    /**
     * 通过菜单数量算出间距和第一个按钮的位置
     *
     * @param visibleNum 可见数量
     * @return 0-间距 1-第一个位置
     */
    public final int[] computeItemLayout(int visibleNum) {
        //headWidth 第一个View 距离左边
        int headWidth = CoreUtils.dip2px(getContext(), 30);
        //总宽度
        int totalWidth = screenWidth - headWidth;
        //按钮间距
        int spcing = 0;
        // Example at 3 px per dp on a 1080 px screen: headWidth 90, totalWidth 990, itemWidth 156.
        int firstLeft = 0;
        // Zero or one item centers the button: spacing (990-156)/2 = 417, so firstLeft = 90+417 =
        // 507.
        if (visibleNum <= 1) {
            spcing = (totalWidth - itemWidth) / 2;
            firstLeft = headWidth + spcing;
        } else if (visibleNum <= 2) {
            // For two items a fixed inset of 90dp (270 px) is kept on each side, giving spacing
            // (990-312-540)/1 = 138 and firstLeft 360.
            firstLeft = CoreUtils.dip2px(getContext(), 90);
            spcing = (totalWidth - itemWidth * visibleNum - firstLeft * 2) / (visibleNum - 1);
            firstLeft += headWidth;
        } else if (visibleNum <= 3) {
            firstLeft = CoreUtils.dip2px(getContext(), 70);
            spcing = (totalWidth - itemWidth * visibleNum - firstLeft * 2) / (visibleNum - 1);
            firstLeft += headWidth;
        } else {
            // Four or more items get equal gaps, with an outer gap at each end. Nine buttons give
            // (990-1404)/10 = -41, which is raised to itemGap (12 px) before Utils refines it.
            spcing = (totalWidth - itemWidth * visibleNum) / (visibleNum + 1);
            spcing = Math.max(itemGap, spcing);
            firstLeft = headWidth + spcing;
            spcing = calcSpacing(visibleNum, itemWidth, firstLeft, spcing);
        }
        return new int[]{spcing, firstLeft};
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 设置菜单模式，1 时只显示新增按钮
     */
    public void setMenuMode(int index) {
        // Mode 1 hides everything but the add and cancel buttons; any other value shows them all.
        findView(R.id.btn_text_bubble).setVisibility(index == 1 ? View.GONE : View.VISIBLE);
        findView(R.id.btn_text_edit).setVisibility(index == 1 ? View.GONE : View.VISIBLE);
        findView(R.id.btn_text_copy).setVisibility(index == 1 ? View.GONE : View.VISIBLE);
        findView(R.id.btn_text_color).setVisibility(index == 1 ? View.GONE : View.VISIBLE);
        findView(R.id.btn_text_level).setVisibility(index == 1 ? View.GONE : View.VISIBLE);
        findView(R.id.btn_text_flower).setVisibility(index == 1 ? View.GONE : View.VISIBLE);
        findView(R.id.btn_text_align).setVisibility(index == 1 ? View.GONE : View.VISIBLE);
        findView(R.id.btn_text_delete).setVisibility(index == 1 ? View.GONE : View.VISIBLE);
        // The mode value also serves as the visible-item count, so mode 1 takes the single
        // centered-button branch.
        int[] layouts = computeItemLayout(index);
        // The add button gets the offset from the left edge; every other button gets the gap
        // between buttons.
        setViewMarginLeft(R.id.btn_new_text_add, layouts[1]);
        setViewMarginLeft(R.id.btn_text_bubble, layouts[0]);
        setViewMarginLeft(R.id.btn_text_copy, layouts[0]);
        setViewMarginLeft(R.id.btn_text_level, layouts[0]);
        setViewMarginLeft(R.id.btn_text_color, layouts[0]);
        setViewMarginLeft(R.id.btn_text_flower, layouts[0]);
        setViewMarginLeft(R.id.btn_text_align, layouts[0]);
        setViewMarginLeft(R.id.btn_text_delete, layouts[0]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_pip_text_menu_layout, container, false);
        initClickListeners();
        // The menu opens in mode 1, showing only the add button.
        setMenuMode(1);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference to the destroyed view hierarchy so that it is not held past
        // onDestroyView.
        rootView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Closes any dialog left open by SysAlertDialog once the menu's view exists.
        SysAlertDialog.dismissDialog();
    }

    /**
     * Each button calls exactly one method; the rb_cancel_2 button calls onSure.
     */
    public interface Callback {
        void onBubble();

        void onEdit();

        void onDelete2();

        void onCopy();

        void onAddText();

        void onLevel();

        void onSure();

        void onFlower();

        void onAlign();

        void onColor();
    }
}
