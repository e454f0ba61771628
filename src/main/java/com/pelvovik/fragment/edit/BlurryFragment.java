/*
 * Provides the blur editing panel for one media object, either the first media of the current
 * scene or the media inside a collage. The radio group picks one of three blur styles and shows
 * that style's seek bars. Each seek bar turns its progress into a 0..1 fraction, writes it into
 * the media's BlurConfig, and stores the result as a keyframe. An undo step is recorded with mode
 * 1 or 5 when the panel opens. When it closes, it saves a draft in that same mode, or checkpoints
 * the undo if nothing was changed. The state shared between methods is mediaObject, collageInfo,
 * mode and userChanged.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.handler.edit.EditKeyframeHandler;
import com.pelvovik.listener.OnMultiClickListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.alvaza.models.BlurKeyframe;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;

public class BlurryFragment extends BaseFragment{

	/**
	 * Set from the host context in onAttach, and used for the param handler, scene access and
	 * closing the panel.
	 */
	public VideoHandlerListener  editListener;

	public static BlurryFragment newInstance(){
		return new BlurryFragment();
	}

	public enum MODE{
		EDGES,GAUSSIAN,RADIAL
	}

	/**
	 * Blur style whose controls are visible. The radio group listener and syncModeFromConfig keep
	 * it in step with the checked button.
	 */
	public MODE mode = MODE.EDGES;


	/**
	 * Set only by user drags and clearBlur. onBackPressed uses it to choose between saving a draft
	 * and checkpointing the undo.
	 */
	public boolean userChanged = false;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement VideoHandlerListener, otherwise this cast throws
		// ClassCastException.
		editListener = (VideoHandlerListener) context;
	}

	public boolean isPad = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Tablets get their own layout. The top menu height is adjusted only for the phone layout.
		isPad = SdkEntry.getSdkService().getUIConfig().isPad();
		if(isPad){
			rootView = inflater.inflate(R.layout.fragment_edit_pad_blurry,container,false);
		}else{
			rootView = inflater.inflate(R.layout.fragment_edit_blurry,container,false);
			applyTopMenuHeight();
		}

		// Must be created before the controls are wired, because every apply call ends in
		// applyKeyframe, which uses this handler.
		keyframeHandler = new EditKeyframeHandler(editListener);


		findView(R.id.btnSure).setOnClickListener((view)->{
			onBackPressed();
		});
		((TextView)findView(R.id.tvTitle)).setText(R.string.vemultitrack_blurry);

		initControls();

		initParams();

		return rootView;
	}

	private void initControls() {
		TextView btn = (TextView) findView(R.id.btnApplyAll);
		btn.setText(getString(R.string.reset));
		btn.setVisibility(View.VISIBLE);
        // Bounds must be set by hand because setCompoundDrawables, unlike its intrinsic-bounds
        // variant, draws nothing without them.
        Drawable draw = ContextCompat.getDrawable(getContext(), R.drawable.ic_phone_reset);
		if(draw != null){
			draw.setBounds(0,0,draw.getIntrinsicWidth(),draw.getIntrinsicHeight());
		}
		btn.setCompoundDrawables(draw, null, null, null);
        btn.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                clearBlur();
            }
        });

		radialLayout = (LinearLayout) findView(R.id.ll_radial);
		edgesLayout = (LinearLayout) findView(R.id.ll_edges);
		gaussianLayout = (LinearLayout) findView(R.id.ll_gaussian);

		gaussianSeekBar = (ExtSeekBar2) findView(R.id.sb_gaussian);
		gaussianSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags write to the media. Programmatic setProgress calls from
				// updateControls and clearBlur arrive with fromUser false, so they do not feed
				// back into the config.
				if(fromUser){
					userChanged = true;
					// Progress becomes a fraction of the bar's max, for example 30 of 100 gives
					// 0.3.
					applyGaussianConfig(mediaObject,progress*1.0f/seekBar.getMax() *1.0f);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		edgesInnerRadiusBar = (ExtSeekBar2) findView(R.id.sb_edges_innerRadius);
		edgesStrengthBar = (ExtSeekBar2) findView(R.id.sb_edges_strength);
		edgesCenterXBar = (ExtSeekBar2) findView(R.id.sb_edges_center_x);
		edgesCenterYBar = (ExtSeekBar2) findView(R.id.sb_edges_center_y);


		edgesInnerRadiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(fromUser){

					userChanged = true;
					// A -1 tells applyEdgesConfig to keep the config's current value for that
					// parameter, so only the inner radius changes here.
					applyEdgesConfig(mediaObject,progress*1.0f/seekBar.getMax()*1.0f,-1,-1,-1);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		edgesStrengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(fromUser){
					userChanged = true;
					// Only the strength changes; the other three parameters pass -1 so they keep
					// their current values.
					applyEdgesConfig(mediaObject,-1,progress*1.0f/seekBar.getMax()*1.0f,-1,-1);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		edgesCenterXBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(fromUser){

					userChanged = true;
					applyEdgesConfig(mediaObject,-1,-1,progress*1.0f/seekBar.getMax()*1.0f,-1);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		edgesCenterYBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(fromUser){

					userChanged = true;
					applyEdgesConfig(mediaObject,-1,-1,-1,progress*1.0f/seekBar.getMax()*1.0f);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		radialStrengthBar = (ExtSeekBar2) findView(R.id.sb_radial_strength);
		radialCenterXBar = (ExtSeekBar2) findView(R.id.sb_redial_center_x);
		radialCenterYBar = (ExtSeekBar2) findView(R.id.sb_redial_center_y);

		radialStrengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(fromUser){

					userChanged = true;
					// Only the strength changes; both centre coordinates pass -1 and stay as they
					// are.
					applyRadialConfig(mediaObject,progress*1.0f/seekBar.getMax()*1.0f,-1,-1);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});


		radialCenterXBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(fromUser){

					userChanged = true;

					applyRadialConfig(mediaObject,-1,progress*1.0f/seekBar.getMax()*1.0f,-1);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});


		radialCenterYBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(fromUser){

					userChanged = true;

					applyRadialConfig(mediaObject,-1,-1,progress*1.0f/seekBar.getMax()*1.0f);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		modeGroup = (RadioGroup) findView(R.id.rgMenu);

		// Choosing a tab also rewrites the blur. The current values of that style's bars are
		// applied, which replaces a config of another type with a new one of this type. This also
		// runs for programmatic check() calls, but it does not set userChanged.
		modeGroup.setOnCheckedChangeListener((group, checkedId) -> {
			if (checkedId == R.id.btn_edges) {
				mode = MODE.EDGES;

				float innerRadius = edgesInnerRadiusBar.getProgress() * 1.0f / edgesInnerRadiusBar.getMax();

				float strength = edgesStrengthBar.getProgress() * 1.0f / edgesStrengthBar.getMax();

				float x = edgesCenterXBar.getProgress() * 1.0f / edgesCenterXBar.getMax();

				float y = edgesCenterYBar.getProgress() * 1.0f / edgesCenterYBar.getMax();

				applyEdgesConfig(mediaObject,innerRadius,strength,x,y);

			} else if (checkedId == R.id.btn_gaussian) {
				mode = MODE.GAUSSIAN;
				float value = gaussianSeekBar.getProgress() * 1.0f / gaussianSeekBar.getMax();

				applyGaussianConfig(mediaObject,value);

			} else if (checkedId == R.id.btn_radial) {
				mode = MODE.RADIAL;

				float strength = radialStrengthBar.getProgress() * 1.0f / radialStrengthBar.getMax();

				float x = radialCenterXBar.getProgress() * 1.0f / radialCenterXBar.getMax();

				float y = radialCenterYBar.getProgress() * 1.0f / radialCenterYBar.getMax();

				applyRadialConfig(mediaObject,strength,x,y);
			}

			// Passing false switches only which layout is visible and leaves the bar positions
			// alone.
			updateControls(false);
		});



	}

	private void initParams() {

		// Display mode 1 loads the scene's first media through refreshView. Mode 5 relies on
		// mediaObject having been set by setCollageInfo, and only records the undo step.
		if(editListener.getParamHandler().getDisplayMode() == 1) {
			refreshView();
		}else if(editListener.getParamHandler().getDisplayMode() == 5){
			if(editListener != null) {
				editListener.getParamHandler().recordUndoWithMode(getString(R.string.vemultitrack_blurry), 5);

			}
		}

		syncModeFromConfig();
	}


	public LinearLayout edgesLayout;

	public LinearLayout gaussianLayout;

	public LinearLayout radialLayout;

	public ExtSeekBar2 gaussianSeekBar;

	public ExtSeekBar2 edgesInnerRadiusBar;

	public ExtSeekBar2 edgesCenterXBar;

	public ExtSeekBar2 edgesStrengthBar;

	public ExtSeekBar2 edgesCenterYBar;


	public ExtSeekBar2 radialStrengthBar;

	public ExtSeekBar2 radialCenterXBar;

	public ExtSeekBar2 radialCenterYBar;

	public MediaObject mediaObject;

	public CollageInfo collageInfo;

	public RadioGroup modeGroup;

	public EditKeyframeHandler keyframeHandler;

	/**
	 * Without a media object there is nothing to reflect, and the bars keep their last positions.
	 */
	private void syncModeFromConfig() {
		if(mediaObject==null)
			return;
		// Posted, so the check and the listener it fires run after updateControls(true) below has
		// already loaded the bars from the config. The listener then re-applies those loaded
		// values.
		modeGroup.post(() -> {
			VisualFilterConfig.BlurConfig config = mediaObject.getBlurConfig();
			if (config != null) {
				if (config.getBlurType() == VisualFilterConfig.BlurConfig.BlurType.RADIAL) {
					mode = MODE.RADIAL;
					modeGroup.check(R.id.btn_radial);
				} else if (config.getBlurType() == VisualFilterConfig.BlurConfig.BlurType.EDGES) {
					mode = MODE.EDGES;
					modeGroup.check(R.id.btn_edges);
				} else {
					mode = MODE.GAUSSIAN;
					modeGroup.check(R.id.btn_gaussian);
				}
			} else {
				// A media without a blur opens on the edges tab.
				mode = MODE.EDGES;
				modeGroup.check(R.id.btn_edges);
			}
		});

		updateControls(true);


	}

	/**
	 * Loads bar positions from the media's config only when updateConfigUI is true. It always
	 * updates which of the three layouts is visible.
	 */
	public final void updateControls(boolean updateConfigUI){
		// The layouts are bound in initControls, so calls before the view exists do nothing.
		if(edgesLayout == null)
			return;
		if(mediaObject !=null && updateConfigUI){
			VisualFilterConfig.BlurConfig config = mediaObject.getBlurConfig();
			if(config != null){
				if(config.getBlurType() == VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN){
					// This reverses the fraction mapping with truncation, for example intensity
					// 0.42 with max 100 gives progress 42.
					gaussianSeekBar.setProgress((int) (config.getIntensity() / 1.0f * gaussianSeekBar.getMax()));
				}else if(config.getBlurType() == VisualFilterConfig.BlurConfig.BlurType.RADIAL){
					radialStrengthBar.setProgress((int) (config.getIntensity() / 1.0f * radialStrengthBar.getMax()));
					radialCenterXBar.setProgress((int) (config.getCenterPointF().x / 1.0f * radialCenterXBar.getMax()));
					radialCenterYBar.setProgress((int) (config.getCenterPointF().y / 1.0f * radialCenterYBar.getMax()));
				}else{
					edgesStrengthBar.setProgress((int) (config.getIntensity() / 1.0f * radialStrengthBar.getMax()));
					edgesInnerRadiusBar.setProgress((int) (config.getInnerRadius() / 1.0f * edgesInnerRadiusBar.getMax()));
					edgesCenterXBar.setProgress((int) (config.getCenterPointF().x / 1.0f * radialCenterXBar.getMax()));
					edgesCenterYBar.setProgress((int) (config.getCenterPointF().y / 1.0f * radialCenterYBar.getMax()));
				}
			}else{
				// With no config, every style's bars go to these fixed starting positions, so the
				// next tab switch applies these values.
				gaussianSeekBar.setProgress(0);

				radialStrengthBar.setProgress(0);
				radialCenterXBar.setProgress(50);
				radialCenterYBar.setProgress(50);

				edgesStrengthBar.setProgress(0);
				edgesInnerRadiusBar.setProgress(50);
				edgesCenterXBar.setProgress(50);
				edgesCenterYBar.setProgress(50);
			}
		}

		if(mode == MODE.EDGES){
			edgesLayout.setVisibility(View.VISIBLE);
			gaussianLayout.setVisibility(View.GONE);
			radialLayout.setVisibility(View.GONE);
		}else if(mode == MODE.GAUSSIAN){
			edgesLayout.setVisibility(View.GONE);
			gaussianLayout.setVisibility(View.VISIBLE);
			radialLayout.setVisibility(View.GONE);
		}else if(mode == MODE.RADIAL){
			edgesLayout.setVisibility(View.GONE);
			gaussianLayout.setVisibility(View.GONE);
			radialLayout.setVisibility(View.VISIBLE);
		}else{
			edgesLayout.setVisibility(View.VISIBLE);
			gaussianLayout.setVisibility(View.GONE);
			radialLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public int onBackPressed() {

		// The draft mode matches the mode recorded with recordUndoWithMode: 5 for a collage, 1 for
		// a scene media.
		if(userChanged){
			if (collageInfo != null) {
				editListener.getParamHandler().saveDraft(5);
			} else {
				editListener.getParamHandler().saveDraft(1);
			}
		}else{
			editListener.getParamHandler().checkpointUndo();
		}

		// References are dropped so that a later reuse of the panel must set a media again through
		// refreshView or setCollageInfo.
		mediaObject = null;
		collageInfo = null;
		editListener.onSure(false);
		return -1;
	}

	@Override
	public void refreshView() {
		super.refreshView();
		if(editListener !=null) {
			collageInfo = null;
			userChanged = false;
			// Records the undo step before anything can change, and resets collage context and
			// userChanged for a new editing session.
			editListener.getParamHandler().recordUndoWithMode(getString(R.string.vemultitrack_blurry),1);
			mediaObject = editListener.getCurrentScene().getAllMedia().get(0);
			syncModeFromConfig();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			// The panel can be reshown after the media's blur changed elsewhere, so the controls
			// are re-synced each time it becomes visible.
			syncModeFromConfig();
		}
	}

	/**
	 * 将模糊配置写入关键帧（collageInfo 不为空时写入 collageInfo）；config=null 即清除当前帧
	 */
	public final void applyKeyframe(MediaObject media, VisualFilterConfig.BlurConfig config) {
		if (config == null) {
			if (collageInfo != null) {
				keyframeHandler.refreshCollageBlurKeyFrame(collageInfo, null);
			} else {
				keyframeHandler.refreshMediaKeyFrame(media, null, editListener.getCurrentSceneRange());
			}
			return;
		}
		// The keyframe copies the type, intensity, inner radius and centre from the config as they
		// are at this moment.
		BlurKeyframe keyframe = new BlurKeyframe(config.getBlurType());
		keyframe.setIntensity(config.getIntensity());
		keyframe.setInnerRadius(config.getInnerRadius());
		keyframe.setCenterPointF(config.getCenterPointF());
		if (collageInfo != null) {
			keyframeHandler.refreshCollageBlurKeyFrame(collageInfo, keyframe);
		} else {
			keyframeHandler.refreshMediaKeyFrame(media, keyframe, editListener.getCurrentSceneRange());
		}
	}

	/**
	 * A negative argument means keep the existing value, and all four negative clears the blur.
	 * For example, (m, -1, -1, 0.3, -1) on an EDGES config changes only the centre x. On a RADIAL
	 * or missing config it starts a new EDGES config, so earlier values of the other type are
	 * lost.
	 */
	public final void applyEdgesConfig(MediaObject mediaObject, float innerRadius, float intensity, float centerPointX, float centerPointY) {
		if(mediaObject == null)
			return;

		VisualFilterConfig.BlurConfig config = null;

		if (intensity < 0 && innerRadius < 0 && centerPointX < 0 && centerPointY < 0) {
			mediaObject.setBlurConfig(null);
		}else {
			config = mediaObject.getBlurConfig();
			if (config == null || config.getBlurType() != VisualFilterConfig.BlurConfig.BlurType.EDGES) {
				config = new VisualFilterConfig.BlurConfig(VisualFilterConfig.BlurConfig.BlurType.EDGES);
			}
			if (intensity >= 0) {
				config.setIntensity(intensity);
			}

			if (innerRadius >= 0) {
				config.setInnerRadius(innerRadius);
			}

			if (centerPointX >= 0) {
				// X and y are set together, so each axis update reads the other coordinate back to
				// keep it.
				config.setCenterPointF(centerPointX, config.getCenterPointF().y);
			}

			if (centerPointY >= 0) {
				config.setCenterPointF(config.getCenterPointF().x, centerPointY);
			}
			mediaObject.setBlurConfig(config);
		}
		// Runs in both branches; a null config clears the keyframe at the current position.
		applyKeyframe(mediaObject, config);
	}

	public final void applyGaussianConfig(MediaObject mediaObject, float intensity){
		if(mediaObject == null)
			return;

		VisualFilterConfig.BlurConfig config = null;

		// Gaussian blur has only one parameter, so a negative intensity clears the blur instead of
		// keeping the old value.
		if (intensity < 0) {
			mediaObject.setBlurConfig(null);
		}else {
			config = mediaObject.getBlurConfig();
			if (config == null || config.getBlurType() != VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN) {
				config = new VisualFilterConfig.BlurConfig(VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN);
			}
			config.setIntensity(intensity);
			mediaObject.setBlurConfig(config);
		}
		applyKeyframe(mediaObject, config);
	}

	/**
	 * Same keep-if-negative rule as applyEdgesConfig, without an inner radius. If the existing
	 * config is not RADIAL, a new RADIAL config is built.
	 */
	public final void applyRadialConfig(MediaObject mediaObject, float intensity, float centerPointX, float centerPointY) {
		if (mediaObject == null)
			return;

		VisualFilterConfig.BlurConfig config = null;

		if (intensity < 0 && centerPointX < 0 && centerPointY < 0) {
			mediaObject.setBlurConfig(null);
		}else {
			config = mediaObject.getBlurConfig();
			if (config == null || config.getBlurType() != VisualFilterConfig.BlurConfig.BlurType.RADIAL) {
				config = new VisualFilterConfig.BlurConfig(VisualFilterConfig.BlurConfig.BlurType.RADIAL);
			}
			if (intensity >= 0) {
				config.setIntensity(intensity);
			}

			if (centerPointX >= 0) {
				config.setCenterPointF(centerPointX, config.getCenterPointF().y);
			}

			if (centerPointY >= 0) {
				config.setCenterPointF(config.getCenterPointF().x, centerPointY);
			}
			mediaObject.setBlurConfig(config);
		}
		applyKeyframe(mediaObject, config);
	}

	/**
	 * Removes the blur and its keyframe, then resets only the visible style's bars. The other
	 * styles' bars keep their positions until the next updateControls(true).
	 */
	public final void clearBlur(){
		if(mediaObject != null){
			userChanged = true;
			mediaObject.setBlurConfig(null);
		}
		applyKeyframe(mediaObject, null);

		updateControls(false);

		if(mode == MODE.GAUSSIAN){
			// setProgress here is programmatic, so the listeners ignore it and the config stays
			// cleared.
			gaussianSeekBar.setProgress(0);
		}else if(mode == MODE.RADIAL){
			radialStrengthBar.setProgress(0);
			radialCenterXBar.setProgress(50);
			radialCenterYBar.setProgress(50);
		}else if(mode == MODE.EDGES){
			edgesStrengthBar.setProgress(0);
			edgesInnerRadiusBar.setProgress(50);
			edgesCenterXBar.setProgress(50);
			edgesCenterYBar.setProgress(50);
		}

	}

	/**
	 * A null argument only clears the collage reference and leaves mediaObject and userChanged
	 * untouched.
	 */
	public void setCollageInfo(CollageInfo collageInfo) {
		this.collageInfo = collageInfo;
		if (collageInfo != null) {
			userChanged = false;
			if (editListener != null) {
				// Mode 5 pairs with saveDraft(5) in onBackPressed.
				editListener.getParamHandler().recordUndoWithMode(getString(R.string.vemultitrack_blurry), 5);
			}
			mediaObject = collageInfo.getMediaObject();
		}
	}
}
