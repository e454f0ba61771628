/*
 * Shows a row of radio buttons that pick the output aspect ratio for the matting screen, and
 * passes the chosen value to the host's MattingHandler through setStrength. The handler is taken
 * from the attaching context, so the host must implement MattingHandler. The click listeners are
 * wired only once onViewCreated calls initViews.
 */
package com.dalrivio.lite.demo.matting.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.matting.MattingHandler;
import com.dalrivio.publik.fragment.BaseFragment;

public class KeyingProportionFragment extends BaseFragment {
    public RadioButton cropOriginalButton;
    public RadioButton proportion1x1Button;
    public RadioButton proportion169Button;
    public RadioButton proportion916Button;
    public RadioButton proportion43Button;
    public RadioButton proportion34Button;
    public RadioButton proportion67Button;
    public RadioButton proportion45Button;

    public MattingHandler mattingHandler;

    public KeyingProportionFragment() {
    }

    private void initViews() {
        cropOriginalButton = getChildView(R.id.rbCropOriginal);
        proportion1x1Button = getChildView(R.id.rbProportion1x1);
        proportion169Button = getChildView(R.id.rbProportion169);
        proportion916Button = getChildView(R.id.rbProportion916);
        proportion43Button = getChildView(R.id.rbProportion43);
        proportion34Button = getChildView(R.id.rbProportion34);
        proportion67Button = getChildView(R.id.rbProportion67);
        proportion45Button = getChildView(R.id.rbProportion45);

        // The original-crop button sends 0, which no ratio below can produce. Every other button
        // sends width divided by height, for example 16f / 9 ≈ 1.778 and 9f / 16 = 0.5625.
        cropOriginalButton.setOnClickListener(v -> mattingHandler.setStrength(0));
        proportion1x1Button.setOnClickListener(v -> mattingHandler.setStrength(1));
        // The f suffix forces float division. In integers, 16 / 9 would give 1 and match the 1:1
        // button, and 9 / 16 would give 0 and match original crop.
        proportion169Button.setOnClickListener(v -> mattingHandler.setStrength(16f / 9));
        proportion916Button.setOnClickListener(v -> mattingHandler.setStrength(9f / 16));
        proportion43Button.setOnClickListener(v -> mattingHandler.setStrength(4f / 3));
        proportion34Button.setOnClickListener(v -> mattingHandler.setStrength(3f / 4));
        proportion67Button.setOnClickListener(v -> mattingHandler.setStrength(6f / 7));
        proportion45Button.setOnClickListener(v -> mattingHandler.setStrength(4f / 5));
    }

    public static KeyingProportionFragment newInstance() {
        Bundle args = new Bundle();

        KeyingProportionFragment fragment = new KeyingProportionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement MattingHandler, and the click
        // listeners call it without a null check.
        mattingHandler = (MattingHandler) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.velite_keying_proportion_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();

    }
}
