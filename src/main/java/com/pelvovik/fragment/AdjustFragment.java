/*
 * Shows a list of adjust menu items supplied by an OnAdjustListener and passes value changes,
 * reset and confirm back to that listener, which owns the items and their state. The fragment is
 * created through newInstance, whose "_is_main" argument picks one of two layouts. The listener
 * should be set before the view is built, because loadData shows nothing without it. updateHeight
 * records a height that applyHeight writes onto the root view; it is reapplied at view creation
 * for the main menu and each time the fragment is shown.
 */
package com.pelvovik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.AdjustAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.AdjustMenu;
import com.pelvovik.utils.helper.EffectAdjustHelper;

import java.util.ArrayList;

public class AdjustFragment extends BaseFragment implements AdjustAdapter.AdjustListener {

    public OnAdjustListener listener;
    public AdjustAdapter adapter;
    public EffectAdjustHelper effectHelper;
    public int height;
    public RecyclerView recyclerView;
    public boolean isMainMenu = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is used without a null check, so the fragment must come from newInstance
        // or otherwise carry arguments; a missing key selects the non-main layout.
        isMainMenu = getArguments().getBoolean("_is_main", false);
        rootView = inflater.inflate(isMainMenu ? R.layout.fragment_edit_adjust_main : R.layout.fragment_edit_adjust, container, false);

        initViews();
        return rootView;
    }

    /**
     * 初始化视图组件
     * 完成数据加载和监听器绑定
     */
    private void initViews() {
        // 设置控制按钮的点击事件
        // 重置按钮：重置效果并刷新适配器数据
        findView(R.id.btnReset).setOnClickListener(v -> {
            // Reset lets the listener restore its values first, then re-reads the items so the
            // adapter shows the reset state; without a listener the button does nothing.
            if (listener != null) {
                listener.onReset();
                adapter.setItems(listener.getItems());
            }
        });
        // 确认按钮：执行当前显示内容的确认
        findView(R.id.btnSure).setOnClickListener(v -> {
            // Confirm shares the back path, so onSure is called whenever a listener is set.
            onBackPressed();
        });
        // 初始化主要视图区域
        recyclerView = (RecyclerView) findView(R.id.rvData);
        adapter = new AdjustAdapter(this);
        recyclerView.setAdapter(adapter);

        // 加载初始数据
        loadData();
    }

    public static AdjustFragment newInstance(boolean isMain) {
        Bundle args = new Bundle();
        args.putBoolean("_is_main", isMain);
        AdjustFragment fragment = new AdjustFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int onBackPressed() {
        // With a listener the confirm is handled here and -1 is returned instead of BaseFragment's
        // result.
        if (listener != null) {
            listener.onSure();
            return -1;
        }
        return super.onBackPressed();
    }

    public EffectAdjustHelper getEffectHelper() {
        return effectHelper;
    }

    public void refreshAdapter() {
        // No reload while hidden; onHiddenChanged reloads the items when the fragment is shown
        // again.
        if (isHidden()) {
            return;
        }
        if (adapter != null) {
            loadData();
        }
    }

    public void setEffectHelper(EffectAdjustHelper effectHelper) {
        this.effectHelper = effectHelper;
    }
    @Override
    public void onValueChanged(AdjustMenu adjustMenu, boolean isDrag) {
        // isDrag is passed through unchanged, so the listener can tell a value still being dragged
        // from a final one.
        if (listener != null) {
            listener.onMenuChanged(adjustMenu, isDrag);
        }
    }

    public void setListener(OnAdjustListener listener) {
        this.listener = listener;
    }

    public void updateHeight(int height) {
        // Only a smaller height replaces the stored one, except the first nonzero value: 0 then
        // 800 gives 800, then 600 gives 600, then 900 is ignored. Before the view exists the value
        // is only stored and applied later.
        if (height < this.height || this.height == 0) {
            this.height = height;
            if (rootView != null) {
                applyHeight();
            }
        }
    }

    public final void loadData() {
        if (listener != null) {
            // Needs the adapter from initViews; the raw ArrayList from the listener is handed over
            // as is.
            adapter.setItems(listener.getItems());
        }
    }

    public final void applyHeight() {
        // Reuses the root view's existing layout params and changes only their height.
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        layoutParams.height = height;
        rootView.setLayoutParams(layoutParams);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Fragment显示时
            if (rootView != null) {
                applyHeight();
            }
            // 重新加载数据以确保状态同步
            if (listener != null && adapter != null) {
                adapter.setItems(listener.getItems());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the main-menu layout gets the stored height at creation; the other layout gets it
        // when shown through onHiddenChanged.
        if (isMainMenu) {
            applyHeight();
        }
    }

    public interface OnAdjustListener {
        ArrayList getItems();

        void onMenuChanged(AdjustMenu menu, boolean isDrag);

        void onSure();

        void onReset();
    }
}
