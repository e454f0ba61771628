/*
 * Copies colour-toning values into keyframes and builds the list of filter configs that describes
 * a clip's adjustments. The apply and reset methods write onto an existing keyframe;
 * applyMediaParams and resetToningValues both route through applyToningValues. buildFilterConfigs
 * assembles the full list in a fixed order from an IMediaParamImp. It uses createToningConfig for
 * the basic values and createDefaultValueConfig for the default-value filter, and adds the HSL,
 * highlight/shadow and RGB configs only when present and valid.
 */
package com.pelvovik.utils.helper.filter;

import android.graphics.RectF;

import com.pelvovik.utils.IMediaParamImp;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfigKeyFrame;

import java.util.ArrayList;
import java.util.List;

public class ToningHelper {

	/**
	 * 应用高光/阴影
	 */
	public static void applyHighLightShadow(VisualFilterConfigKeyFrame kf, VisualFilterConfig.HighLightShadow highLightShadow) {
		// A null source leaves the keyframe unchanged.
		if (highLightShadow != null) {
			kf.setLightMode(highLightShadow.getLightMode());
			kf.setLightValue(highLightShadow.getLightValue());
			kf.setShadowMode(highLightShadow.getShadowMode());
			kf.setShadowValue(highLightShadow.getShadowValue());
		}
	}

	/**
	 * 应用 HSL 调节
	 */
	public static void applyHsl(VisualFilterConfigKeyFrame kf, VisualFilterConfig.Hsl hsl) {
		if (hsl != null) {
			// Each colour's RectF holds three values in left, top and right; bottom is not read.
			RectF rect;
			rect = hsl.getRed();
			kf.setHslRed(rect.left, rect.top, rect.right);
			rect = hsl.getOrange();
			kf.setHslOrange(rect.left, rect.top, rect.right);
			rect = hsl.getYellow();
			kf.setHslYellow(rect.left, rect.top, rect.right);
			rect = hsl.getGreen();
			kf.setHslGreen(rect.left, rect.top, rect.right);
			rect = hsl.getCYan();
			kf.setHslCYan(rect.left, rect.top, rect.right);
			rect = hsl.getBlue();
			kf.setHslBlue(rect.left, rect.top, rect.right);
			rect = hsl.getMagenta();
			kf.setHslMagenta(rect.left, rect.top, rect.right);
			rect = hsl.getPurple();
			kf.setHslPurple(rect.left, rect.top, rect.right);
		}
	}

	/**
	 * 应用基本调色参数
	 */
	public static void applyToningValues(VisualFilterConfigKeyFrame kf, float brightness,
	                                      float contrast, float saturation, float sharpen,
	                                      float temperature, float tint, float highlights,
	                                      float shadows, float graininess, float lightSensation,
	                                      float fade, float exposure) {
		// Sets exactly these twelve basic values; HSL and highlight/shadow fields on the keyframe
		// are not touched.
		kf.setBrightness(brightness);
		kf.setContrast(contrast);
		kf.setSaturation(saturation);
		kf.setSharpen(sharpen);
		kf.setTemperature(temperature);
		kf.setTint(tint);
		kf.setHighlights(highlights);
		kf.setShadows(shadows);
		kf.setGraininess(graininess);
		kf.setLightSensation(lightSensation);
		kf.setFade(fade);
		kf.setExposure(exposure);
	}

	/**
	 * 应用 IMediaParamImp 的调色参数
	 */
	public static void applyMediaParams(VisualFilterConfigKeyFrame kf, IMediaParamImp params) {
		// Getters are read in the same order as applyToningValues' parameters, so each value lands
		// on its matching setter.
		applyToningValues(kf,
				params.getBrightness(),
				params.getContrast(),
				params.getSaturation(),
				params.getSharpen(),
				params.getTemperature(),
				params.getTint(),
				params.getHighlights(),
				params.getShadows(),
				params.getGraininess(),
				params.getLightSensation(),
				params.getFade(),
				params.getExposure());
	}

	/**
	 * 重置为默认参数
	 */
	public static void resetToningValues(VisualFilterConfigKeyFrame kf) {
		// All twelve basic values become 0; HSL and highlight/shadow settings stay as they were.
		applyToningValues(kf,
				0,   // brightness
				0,   // contrast
				0,   // saturation
				0,   // sharpen
				0,   // temperature
				0,   // tint
				0,   // highlights
				0,   // shadows
				0,   // graininess
				0,   // light sensation
				0,   // fade
				0    // exposure
		);
	}


	/**
	 * 创建基础调色配置 (Toning Config)
	 */
	public static VisualFilterConfig createToningConfig(IMediaParamImp param) {
		// A config with id 0 that carries only the twelve basic values from param.
		VisualFilterConfig config = new VisualFilterConfig(0);
		config.setBrightness(param.getBrightness());
		config.setContrast(param.getContrast());
		config.setSaturation(param.getSaturation());
		config.setSharpen(param.getSharpen());
		config.setTemperature(param.getTemperature());
		config.setTint(param.getTint());
		config.setHighlights(param.getHighlights());
		config.setShadows(param.getShadows());
		config.setGraininess(param.getGraininess());
		config.setLightSensation(param.getLightSensation());
		config.setFade(param.getFade());
		config.setExposure(param.getExposure());
		return config;
	}

	/**
	 * 创建默认值滤镜配置
	 */
	public static VisualFilterConfig createDefaultValueConfig(float value) {
		// The config has a fixed id and only its default value set.
		VisualFilterConfig config = new VisualFilterConfig(65553);
		config.setDefaultValue(value);
		return config;
	}

	/**
	 * 构建整套调色配置列表
	 */
	public static List<VisualFilterConfig> buildFilterConfigs(IMediaParamImp param) {
		List<VisualFilterConfig> configList = new ArrayList<>();
		// A null param gives an empty list rather than null.
		if (param == null) return configList;

		// 主滤镜
		if (param.getConfig() != null) {
			// Order of the result: main filter, basic toning, default value, HSL,
			// highlight/shadow, RGB; the basic toning config is always added.
			configList.add(param.getConfig());
		}

		// 基础调色参数
		configList.add(createToningConfig(param));

		// 默认值滤镜
		if (param.getKind() != -1) {
			// The default-value config is added unless kind is -1.
			configList.add(createDefaultValueConfig(param.getDefaultValue()));
		}

		// HSL 调色
		if (param.getHsl() != null) {
			VisualFilterConfig.Hsl hsl = param.getHsl();
			// An HSL, highlight/shadow or RGB config that fails isValid is left out, like a null
			// one.
			if (hsl.isValid()) {
				configList.add(hsl);
			}
		}

		// 高光 / 阴影
		if (param.getHighLightShadow() != null) {
			VisualFilterConfig.HighLightShadow highLightShadow = param.getHighLightShadow();
			if (highLightShadow.isValid()) {
				configList.add(highLightShadow);
			}
		}

		// RGB 调色
		if (param.getRgb() != null) {
			VisualFilterConfig.RGB rgb = param.getRgb();
			if (rgb.isValid()) {
				configList.add(rgb);
			}
		}
		return configList;
	}
}
