/*
 * Lets the user set a scale from 1 down to 0.85 with a seek bar and choose a color, passing both
 * to the hosting activity through ISpliceHandler. onAttach casts the activity to the handler and
 * onCreateView finds the views. onViewCreated then reads the current scale from
 * handler.getEndTime, turns it into seek bar progress, and installs the listeners. The handler
 * must therefore be attached before the view is created.
 */
package com.dalrivio.lite.splice;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.dalrivio.lite.R;
import com.dalrivio.lite.utils.ISpliceHandler;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.ui.ColorDragScrollViewNew;
import com.dalrivio.publik.ui.ColorPicker;

/**边框/背景*/
public class SpliceBorderFragment extends BaseFragment {
    private ISpliceHandler handler;
    private SeekBar borderSeekBar;
    private ColorDragScrollViewNew colorScroll;
    /**
     * The scale reached at progress 100. It is shared by the forward mapping in the listener and
     * the inverse mapping in onViewCreated, so both must stay in step.
     */
    private final float minScale = 0.85f;
    /**
     * Only user drags are forwarded, so the programmatic setProgress in onViewCreated does not
     * echo back to the handler. For example, progress 50 gives 1 - 50 * 0.15 / 100 = 0.925.
     */
    protected SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
            if (fromUser) {
                //进度0~100对应缩放1~minScale
                handler.setVolume(1 - i * (1 - minScale) / 100f);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };


    /**
     * Attaches an empty argument Bundle, and nothing in this class reads it.
     */
    public static SpliceBorderFragment newInstance() {
        Bundle args = new Bundle();
        SpliceBorderFragment fragment = new SpliceBorderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement ISpliceHandler, or this cast throws
        // ClassCastException.
        handler = (ISpliceHandler) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.veliteuisdk_fragment_splice_border_layout, container, false);
        borderSeekBar = (SeekBar) findViewById(R.id.sbBorder);
        colorScroll = (ColorDragScrollViewNew) findViewById(R.id.scrollColorPicker);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        float endScale = handler.getEndTime();//取end time
        // This inverts the listener's mapping. For example, a scale of 0.925 gives (1 - 0.075 /
        // 0.15) * 100 = 50. The int cast truncates toward zero, and a scale outside 0.85..1 gives
        // progress outside 0..100.
        int p = (int) ((1 - (endScale - minScale) / (1 - minScale)) * 100);
        borderSeekBar.setProgress(p);
        // The listener is attached after the initial progress is set, and its fromUser check also
        // ignores that programmatic change.
        borderSeekBar.setOnSeekBarChangeListener(seekBarListener);

        colorScroll.setColorChangedListener(new ColorPicker.IColorListener() {

            @Override
            public void getColor(int color, int viewId) {
                // The picked color value goes to setSelectedIndex unchanged, along with the
                // picker's view id, which is ignored.
                handler.setSelectedIndex(color);
            }
        });
        // The value from getSpliceMode marks which color is shown as checked at start.
        colorScroll.setChecked(handler.getSpliceMode());
        findViewById(R.id.ivColorDefault).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resets to white and updates both the picker and the handler, because setChecked
                // alone does not notify the handler here.
                int color = Color.parseColor("#FFFFFF");
                colorScroll.setChecked(color);
                handler.setSelectedIndex(color);
            }
        });
    }
}
