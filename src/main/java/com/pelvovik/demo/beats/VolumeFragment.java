/*
 * Lets the user set a volume with a seek bar and reports it live to a VolumeListener. The listener
 * is taken from the host in onAttach or set with setVolumeListener. updateUi loads the listener's
 * volume into the bar and remembers it for cancel; a negative volume makes the mask view visible
 * instead. Both buttons end in getDefaultLayoutId, which calls onSure.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.beats.listener.VolumeListener;
import com.pelvovik.ui.ExtSeekBar2;

/**
 * 音乐音量片段
 *
 */
public class VolumeFragment extends BaseFragment {
    public ExtSeekBar2 seekBar; // 音量滑动条
    /**
     * Volume read at the last updateUi, written back when the user cancels.
     */
    public int currentVolume; // 当前音量
    public VolumeListener volumeListener; // 音量监听器
    public View maskView; // 遮罩视图

    /**
     * 创建实例.
     *
     * @return VolumeFragment
     */
    public static VolumeFragment newInstance() {
        return new VolumeFragment();
    }

    /**
     * 初始化。
     *
     * @param rootView 根视图
     */
    @Override
    public void initView(View rootView) {
        initViews();
        updateUi();
    }
    /**
     * 获取布局资源ID
     * @return 布局资源ID
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_volume_new;
    }
    /**
     * 返回时通知监听器确认
     * 
     * @return 0
     */
    @Override
    public int getDefaultLayoutId() {
        // Calls onSure when a listener exists; the sure button calls this method too.
        if (null != volumeListener) {
            volumeListener.onSure();
        }
        return 0;
    }
    /**
     * 将上下文附加到VolumeFragment
     * 
     * @param context 上下文
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Adopts the host only when no listener was set earlier.
        if (null == volumeListener && context instanceof VolumeListener) {
            volumeListener = (VolumeListener) context;
        }
    }
    /**
     * 刷新音量控制UI
     */
    public void updateUi() {
        // 如果音量滑动条不为空，则根据音量监听器的当前音量来更新UI
        if (null != seekBar) {
            seekBar.setProportion(1);
            // 如果音量监听器为空，则隐藏遮罩视图
            if (null == volumeListener) {
                // With no listener there is nothing to read, so the mask is hidden and the bar
                // keeps its position.
                maskView.setVisibility(View.GONE);
                return;
            }
            currentVolume = volumeListener.getVolume();
            // 如果当前音量小于0，则显示遮罩视图
            if (currentVolume < 0) {
                // A negative volume leaves the bar untouched and shows the mask.
                maskView.setVisibility(View.VISIBLE);
                return;
            }
            // The stored volume goes straight into setProgress, while user changes are scaled by
            // getMax. The two therefore agree when the bar's max is 100.
            seekBar.setProgress(currentVolume);
            maskView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化视图。
     */
    private void initViews() {
        // 确定
        findViewById(R.id.btnSure).setOnClickListener(v ->
            getDefaultLayoutId());
        // 取消
        findViewById(R.id.ivClose).setOnClickListener(v -> {
            // Cancel restores the volume read at the last updateUi, then still fires onSure
            // through getDefaultLayoutId (the back handling). The restore is skipped when no listener is set.
            if (null != volumeListener) {
                volumeListener.setVolume(currentVolume);
            }
            getDefaultLayoutId();
        });

        ((TextView)findViewById(R.id.tvTitle)).setText(R.string.edit_menu_volume);

        seekBar = (ExtSeekBar2) findViewById(R.id.sb_volume);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the volume, so setProgress in updateUi does not send the
                // value back to the listener.
                if (fromUser) {
                    if (volumeListener != null) {
                        // Progress becomes a percentage of the bar's max, truncated. For example,
                        // progress 50 of max 200 gives 0.25 and a volume of 25.
                        float cur = progress * 1.0f / seekBar.getMax();
                        int curProgress = (int) (cur * 100);
                        volumeListener.setVolume(curProgress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        maskView = findViewById(R.id.mask);

    }

    /**
     * 设置音量监听器。
     *
     * @param volumeListener 音量监听器。
     */
    public void setVolumeListener(VolumeListener volumeListener) {
        this.volumeListener = volumeListener;
    }
}
