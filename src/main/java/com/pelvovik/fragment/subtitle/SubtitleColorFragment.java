/*
 * Lets the user pick a subtitle color with a hue panel, a color-extract view, a preview swatch and
 * a text color list, keeping all four in step and reporting each live change through
 * OnSubtitleColorListener. The starting color comes in through the newInstance bundle, is read in
 * onAttach, and is applied after layout. The value -2 means no color and gives white. The Sure
 * button or a back press reports the swatch color together with the extract view's move flag.
 */
package com.pelvovik.fragment.subtitle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.ui.AndColorView;
import com.pelvovik.ui.ColorPickerHuePanelView;
import com.pelvovik.ui.ExtractColorView;
import com.pelvovik.ui.TextSelectView;

public class SubtitleColorFragment extends BaseFragment {
    public ColorPickerHuePanelView huePanel;
    public AndColorView addColorView;
    public ExtractColorView extractColorView;
    public TextSelectView textSelectView;
    /**
     * -2 is the int value of 0xfffffffe, which applyColor treats as no color and replaces with
     * white.
     */
    public int initialColor = -2; // 外部傳入的初始顏色。
    public OnSubtitleColorListener listener;

    /**
     * 接收初始屬性並建立 SubtitleColorFragment。
     *
     * @param color 初始顏色
     * @return 具有參數的全新 Fragment
     */
    public static SubtitleColorFragment newInstance(int color) {
        Bundle args = new Bundle();
        args.putInt("color", color);
        SubtitleColorFragment fragment = new SubtitleColorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            // A bundle without this key gives 0, which applyColor applies as a real color.
            initialColor = args.getInt("color");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_subtitle_color_layout, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int onBackPressed() {
        // A back press confirms the current color the same way the Sure button does.
        onSure();
        return -1;
    }

    public interface OnSubtitleColorListener {
        void onColorChanged(int color);

        void onColorConfirmed(boolean moved, int color);
    }

    public void setOnSubtitleColorListener(OnSubtitleColorListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化所有元件。
     */
    private void initViews() {
        huePanel = (ColorPickerHuePanelView) findView(R.id.colorHue);
        addColorView = (AndColorView) findView(R.id.add_color);
        extractColorView = (ExtractColorView) findView(R.id.extract_color_view);
        textSelectView = (TextSelectView) findView(R.id.text_select_view);

        // The swatch starts from the extract view's color; the handlers below call listener with
        // no null check, so setOnSubtitleColorListener must be called before the user interacts.
        addColorView.setColor(extractColorView.getColor());
        extractColorView.setOnColorChangedListener((color, move) -> {
            addColorView.setColor(color);
            listener.onColorChanged(color);
        });

        // Hue changes go through extractColorView first, and the swatch and the listener read the
        // color it produces.
        huePanel.setOnHueChangedListener(hue -> {
            extractColorView.setHue(hue);
            addColorView.setColor(extractColorView.getColor());
            listener.onColorChanged(extractColorView.getColor());
        });

        // Tapping the swatch puts the extract color into textSelectView and sets its index to 0.
        addColorView.setOnClickListener(v -> {
            textSelectView.setColor(extractColorView.getColor());
            textSelectView.setIndex(0);
            listener.onColorChanged(extractColorView.getColor());
        });

        // A color picked from the list is pushed into the hue panel, the extract view and the
        // swatch, so all three agree.
        textSelectView.setOnItemColorListener(color -> {
            huePanel.setColor(color);
            extractColorView.setColor(color);
            addColorView.setColor(color);
            listener.onColorChanged(color);
        });

        findView(R.id.tvSure).setOnClickListener(v -> onSure());

        // 延後至取色視圖處理完佈局後再套用初始顏色
        extractColorView.post(() -> applyColor(initialColor));
    }

    /**
     * 將外部提供的顏色套用至所有相關元件，並同步更新畫面。
     */
    public void applyColor(int color) {
        // Before initViews the views are null and the call does nothing.
        if (huePanel != null) {
            // 若傳入顏色，套用至色相面板與取色視圖
            if (color != 0xfffffffe) {
                huePanel.setColor(color);
                extractColorView.setColor(color);
                addColorView.setColor(color);
                extractColorView.setMove(true);
            } else {
                // 否則套用預設白色顏色
                int defaultColor = getResources().getColor(R.color.white);
                huePanel.setColor(defaultColor);
                extractColorView.setColor(defaultColor);
                addColorView.setColor(defaultColor);
                extractColorView.setMove(false);
            }
        }
    }

    private void onSure() {
        // Reports the swatch color, which every handler above keeps equal to the last chosen
        // color.
        listener.onColorConfirmed(extractColorView.isMove(), addColorView.getColor());
    }
}
