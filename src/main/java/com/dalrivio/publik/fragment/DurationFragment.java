/*
 * Bottom panel that lets the user pick a scene's display duration on a ruler seekbar. onCreateView
 * inflates the layout, wires the views through initViews and then copies the scene's duration. A
 * runnable posted to the seekbar later shows that value and moves the thumb to it. The seek
 * listener maps progress linearly to seconds for live display and stores the value only when a
 * drag ends. scene must be assigned before onCreateView.
 */
package com.dalrivio.publik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvaza.models.Scene;
import com.dalrivio.publik.R;
import com.pelvovik.ui.RulerSeekbar;

import java.text.DecimalFormat;

public class DurationFragment extends BaseFragment {

	public String tag5 = "DurationFragment";

	public final float minDuration = 0.1f;
	public final float maxDuration = 7.9f;

	public TextView durationText;
	public RulerSeekbar seekbar;
	public CheckBox applyToAllCheckBox;
	public ImageView cancelButton;
	public ImageView sureButton;
	public boolean flag = false;
	public float duration;
	public Scene scene;
	public TextView titleText;

	/**
	 * Every callback converts with toDuration, but only onSeekEnd writes the duration field, so
	 * mid-drag values are shown and not kept.
	 */
	public RulerSeekbar.OnSeekListener seekListener = new RulerSeekbar.OnSeekListener() {
		@Override
		public void onSeekEnd(float progress, int threshold) {
			duration = toDuration(progress, threshold);
		}

		@Override
		public void onSeeking(float progress, int threshold) {
			showDuration(toDuration(progress, threshold));
		}

		@Override
		public void onSeekStart(float progress, int threshold) {
			showDuration(toDuration(progress, threshold));
		}
	};
	private void initViews() {
		applyToAllCheckBox = (CheckBox) getChildView(R.id.cbDurationApplyToAll);
		durationText = (TextView) getChildView(R.id.tvCurDuration);
		seekbar = (RulerSeekbar) getChildView(R.id.dragViewDuration);
		seekbar.setOnSeekListener(seekListener);
		seekbar.setMax(100);
		// Runs after layout and after onCreateView has read the scene's duration, so it sees that
		// value even though initViews runs first.
		seekbar.post(new Runnable() {
			@Override
			public void run() {
				showDuration(duration);
				seekbar.setProgress(toProgress(duration, seekbar.getMax()));
			}
		});

		titleText = (TextView) getChildView(R.id.tvBottomTitle);
		titleText.setText(R.string.photo_duration);
		cancelButton = (ImageView) getChildView(R.id.ivCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		});
		sureButton = (ImageView) getChildView(R.id.ivSure);
		sureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}
	/**
	 * 将进度转换为具体的时长值
	 *
	 * @param progress  当前进度值
	 * @param threshold 进度阙值：最大值；最小值没有
	 */
	public final float toDuration(float progress, int threshold) {
		// Linear map from progress 0..threshold to 0.1..8.0 seconds: progress 50 with threshold
		// 100 gives 50*7.9/100+0.1 = 4.05.
		return progress * maxDuration / threshold + minDuration;
	}
	/**
	 * 将时长值转换为进度值
	 *
	 * @param duration  当前具体时长
	 * @param threshold 时长阙值：最大值；最小值没有
	 */
	public final float toProgress(float duration, int threshold) {
		// Inverse of toDuration: 4.05 seconds with threshold 100 gives (4.05-0.1)*100/7.9 = 50.
		return (duration - minDuration) * threshold / maxDuration;
	}


	public final DecimalFormat format = new DecimalFormat("##0.00");

	public final void showDuration(float duration) {
		// Two decimals are always shown, so 0.1 prints as 0.10, followed by a fixed unit suffix.
		durationText.setText(format.format(duration) + "\u79d2");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.vepub_fragment_duration, container, false);
		initViews();
		duration = scene.getDuration();
		return rootView;
	}




	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view,savedInstanceState);
	}
}
