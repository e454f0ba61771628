/*
 * Base caption text style holding font, color, shadow, outline and alpha settings plus an optional
 * EffectConfig for rendering. Setters clamp the alpha values. setTextColor and setEffectConfig
 * keep textColor in step with the first entry of the effect's normal color list. refreshEffect
 * pushes the current shadow and outline settings into the EffectConfig, so it should run after
 * those setters when an effect is set. writeToParcel2 and readFromParcel share one field order,
 * and setValue chains them to copy another style into this one.
 */
package com.alvaza.models.caption;

import android.os.Parcel;

import com.alvaza.internal.editor.modal.LabelTextStyle;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCaptionTextStyle {
	/**
	 * Fields are package-private, so subclasses and classes in this package read and write them
	 * directly, bypassing the clamping setters.
	 */
	int textColor;
	float fontSize;
	String fontFile;
	boolean bold;
	boolean italic;
	boolean underline;
	boolean shadow;
	int shadowColor;
	float shadowRadius;
	float shadowDistance;
	float shadowAngle;
	/**
	 * Alpha values default to 1, so a fresh style draws shadow, text and outline fully opaque.
	 */
	float shadowAlpha = 1.0f;
	float alpha = 1.0f;
	float outLineAlpha = 1.0f;
	boolean outline;
	float outlineWidth;
	int outlineColor;
	EffectConfig effectConfig;

	/**
	 * Uses outLineAlpha when it lies in 0–1, otherwise the overall alpha. The alpha byte is
	 * truncated, not rounded: 0.5 gives (int) 127.5 = 127 = 0x7F, so 0xFF00FF00 becomes
	 * 0x7F00FF00. Since setOutLineAlpha clamps, out-of-range values arrive only through
	 * readFromParcel or direct field writes.
	 */
	public int getOutlineColorWithAlpha() {

		if (outLineAlpha >= 0 && outLineAlpha <= 1) {
			return (((int) (outLineAlpha * 255)) << 24) | (0xffffff & outlineColor);
		} else {
			return (((int) (alpha * 255)) << 24) | (0xffffff & outlineColor);
		}
	}

	/**
	 * Same alpha-byte replacement using shadowAlpha, with no fallback; refreshEffect uses it for
	 * the shadow layer.
	 */
	public int getShadowColorWithAlpha() {

		return (((int) (shadowAlpha * 255)) << 24) | (0xffffff & shadowColor);
	}

	/**
	 * 获取整体字体透明度
	 * 
	 * @return
	 */
	public float getAlpha() {
		return alpha;
	}

	public EffectConfig getEffectConfig() {
		return effectConfig;
	}

	/**
	 * 获取字体文件
	 * 
	 * @return
	 */
	public String getFontFile() {
		return fontFile;
	}

	public float getFontSize() {
		return fontSize;
	}

	/**
	 * 获取字体描边透明度
	 * 
	 * @return -1为跟整体字体透明度一致,否则为0~1
	 */
	public float getOutLineAlpha() {
		return outLineAlpha;
	}

	/**
	 * 获取字体描边颜色
	 * 
	 * @return
	 */
	public int getOutlineColor() {
		return outlineColor;
	}

	/**
	 * 获取字体描边宽度
	 * 
	 * @return
	 */
	public float getOutlineWidth() {
		return outlineWidth;
	}

	/**
	 * 获取阴影透明度
	 * 
	 * @return
	 */
	public float getShadowAlpha() {
		return shadowAlpha;
	}

	/**
	 * 获取阴影角度
	 * 
	 * @return
	 */
	public float getShadowAngle() {
		return shadowAngle;
	}

	/**
	 * 获取阴影颜色
	 * 
	 * @return
	 */
	public int getShadowColor() {
		return shadowColor;
	}

	/**
	 * 获取阴影分布距离
	 * 
	 * @return
	 */
	public float getShadowDistance() {
		return shadowDistance;
	}

	/**
	 * 获取阴影渲染半径
	 * 
	 * @return
	 */
	public float getShadowRadius() {
		return shadowRadius;
	}

	/**
	 * 获取字体颜色
	 * 
	 * @return
	 */
	public int getTextColor() {
		return textColor;
	}

	/**
	 * 字体是否为粗体
	 * 
	 * @return
	 */
	public boolean isBold() {
		return bold;
	}
	
	/**
	 * 字体是否为斜体
	 * 
	 * @return
	 */
	public boolean isItalic() {
		return italic;
	}

	/**
	 * 是否有文字描边
	 * 
	 * @return
	 */
	public boolean isOutline() {
		return outline;
	}

	/**
	 * 是否有文字阴影
	 * 
	 * @return
	 */
	public boolean isShadow() {
		return shadow;
	}

	/**
	 * 字体是否有下划线
	 * 
	 * @return
	 */
	public boolean isUnderline() {
		return underline;
	}

	/**
	 * Does nothing without an effectConfig. Rebuilds the normal colors with textColor at index 0,
	 * keeping that entry's factor, or using 1 when the list is empty. The gradient is set when
	 * more than one color remains.
	 */
	public void refreshEffect() {
		if (effectConfig != null) {
			List<LabelTextStyle.EffectColor> effectColors = new ArrayList<>();
			List<LabelTextStyle.EffectColor> colors = effectConfig.normal.colors;
			if (colors == null || colors.isEmpty()) {
				effectColors.add(new EffectColor(textColor, 1));
			} else {
				effectColors.addAll(colors);
				LabelTextStyle.EffectColor normal = colors.get(0);
				effectColors.set(0, new EffectColor(textColor, normal.factor));
				// The entries are copied before clearing because both lists share the same source;
				// clearing keeps the later addAll from duplicating them.
				effectConfig.normal.colors.clear();
			}
			effectConfig.normal.setGradient(effectColors.size() > 1);
			effectConfig.normal.colors.addAll(effectColors);
			// Builds a separate EffectConfig with the shadow color and shadowAlpha applied, gives
			// it the same radius, distance and angle, and attaches it to the main config's shadow
			// layer. A false shadow or outline flag leaves earlier layers in the config as they
			// were.
			if (shadow) {
				LabelTextStyle.EffectConfig effectShadow = new EffectConfig(
						getShadowColorWithAlpha());
				effectShadow.setShadowLayer(shadowRadius, shadowDistance,
						shadowAngle);
				effectConfig.setShadowLayer(shadowRadius, shadowDistance,
						shadowAngle, effectShadow);
			}
			// Replaces only the first outline entry with one built from outlineWidth and the
			// alpha-applied outline color, and keeps the remaining entries in order. The new entry
			// takes the old first entry's first-color factor, or 0.1 when no outlines exist.
			if (outline) {
				List<LabelTextStyle.EffectColorConfig> outLineColors = new ArrayList<>();
				if (effectConfig.outlines.isEmpty()) {
					LabelTextStyle.EffectColorConfig outline = new EffectColorConfig();
					outline.outlineWidth = outlineWidth;
					outline.setGradient(false);
					outline.colors.add(new EffectColor(
							getOutlineColorWithAlpha(), 0.1f));
					outLineColors.add(outline);
				} else {
					outLineColors.addAll(effectConfig.outlines);
					LabelTextStyle.EffectColorConfig outline = new EffectColorConfig();
					outline.setGradient(false);
					outline.outlineWidth = outlineWidth;
					outline.colors.add(new EffectColor(
							getOutlineColorWithAlpha(), effectConfig.outlines
									.get(0).colors.get(0).factor));
					outLineColors.set(0, outline);
					effectConfig.outlines.clear();

				}
				effectConfig.outlines.addAll(outLineColors);
			}

		}
	}

	/**
	 * 设置字体整体透明度，范围0~1
	 * 
	 * @param alpha
	 */
	public void setAlpha(float alpha) {
		this.alpha = Math.max(Math.min(alpha, 1), 0);
	}

	/**
	 * 设置字体是否为粗体
	 * 
	 * @param bold
	 */
	public void setBold(boolean bold) {
		this.bold = bold;
	}

	/**
	 * 设置效果配置
	 * 
	 * @param effectConfig
	 */
	public void setEffectConfig(EffectConfig effectConfig) {
		// Stores the config by reference and adopts its first normal color as textColor. A null
		// config or an empty list leaves textColor unchanged.
		this.effectConfig = effectConfig;
		if (effectConfig != null) {
			List<LabelTextStyle.EffectColor> colors = effectConfig.normal.colors;
			if (colors != null && !colors.isEmpty()) {
				this.textColor = colors.get(0).color;
			}
		}
	}

	/**
	 * 设置字体文件
	 * 
	 * @param fontFile
	 */
	public void setFontFile(String fontFile) {
		this.fontFile = fontFile;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * 设置字体为斜体
	 * 
	 * @param italic
	 */
	public void setItalic(boolean italic) {
		this.italic = italic;
	}

	/**
	 * 设置字体描边透明度。0~1
	 * 
	 * @param outLineAlpha
	 */
	public void setOutLineAlpha(float outLineAlpha) {
		this.outLineAlpha = Math.max(Math.min(outLineAlpha, 1), 0);
	}

	/**
	 * 设置字体是否描边
	 * 
	 * @param outline
	 */
	public void setOutline(boolean outline) {
		this.outline = outline;
	}

	/**
	 * 设置字体描边颜色
	 * 
	 * @param outlineColor
	 */
	public void setOutlineColor(int outlineColor) {
		this.outlineColor = outlineColor;
	}

	/**
	 * 设置字体描边宽度，0~ 1， 最大取值为1
	 * 
	 * @param outlineWidth
	 */
	public void setOutlineWidth(float outlineWidth) {
		// Caps only the upper end at 1; negative widths are stored as given.
		this.outlineWidth = Math.min(outlineWidth, 1);
	}

	/**
	 * 设置字体是否添加了阴影效果
	 * 
	 * @param shadow
	 */
	public void setShadow(boolean shadow) {
		this.shadow = shadow;
	}

	/**
	 * 设置阴影透明度， 0~1
	 * 
	 * @param shadowAlpha
	 */
	public void setShadowAlpha(float shadowAlpha) {
		this.shadowAlpha = Math.max(Math.min(shadowAlpha, 1), 0);
	}

	/**
	 * Turns shadow on and sets color and geometry in one call. shadowAlpha is left as it is, and
	 * the effect config sees the change only after refreshEffect.
	 */
	public void setShadow(int color, float shadowRadius, float shadowDistance,
			float shadowAngle) {
		this.shadow = true;
		this.shadowColor = color;
		this.shadowRadius = shadowRadius;
		this.shadowDistance = shadowDistance;
		this.shadowAngle = shadowAngle;
	}

	/**
	 * 设置字体颜色
	 * 
	 * @param textColor
	 */
	public void setTextColor(int textColor) {
		// Also overwrites the first normal effect color, keeping its factor. Unlike refreshEffect,
		// it leaves the gradient flag unchanged.
		this.textColor = textColor;

		if (effectConfig != null) {
			List<LabelTextStyle.EffectColor> effectColors = new ArrayList<>();
			List<LabelTextStyle.EffectColor> colors = effectConfig.normal.colors;
			if (colors == null || colors.isEmpty()) {
				effectColors.add(new EffectColor(
						textColor, 1));

			} else {
				effectColors.addAll(colors);
				effectColors.set(0, new EffectColor(
						textColor, colors.get(0).factor));
				effectConfig.normal.colors.clear();
			}
			effectConfig.normal.colors.addAll(effectColors);
		}
	}

	/**
	 * 设置是为字体下划线
	 * 
	 * @param underline
	 */
	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	@Override
	public String toString() {
		return "BaseCaptionTextStyle{" + "textColor=" + textColor
				+ ", fontSize=" + fontSize + ", fontFile='" + fontFile + '\''
				+ ", bold=" + bold + ", italic=" + italic + ", underline="
				+ underline + ", shadow=" + shadow + ", shadowColor="
				+ shadowColor + ", shadowRadius=" + shadowRadius
				+ ", shadowDistance=" + shadowDistance + ", shadowAngle="
				+ shadowAngle + ", shadowAlpha=" + shadowAlpha + ", alpha="
				+ alpha + ", outLineAlpha=" + outLineAlpha + ", outline="
				+ outline + ", outlineWidth=" + outlineWidth + ", outlineColor="
				+ outlineColor + ", effectConfig=" + effectConfig + '}';
	}

	/**
	 * Copies every field from style by writing with writeToParcel2 into a temporary Parcel,
	 * rewinding to 0 and reading back. effectConfig goes through Java serialization, so this style
	 * gets its own instance rather than sharing the one in style.
	 */
	public void setValue(final BaseCaptionTextStyle style) {
		Parcel temp = Parcel.obtain();
		style.writeToParcel2(temp, 0);
		temp.setDataPosition(0);
		readFromParcel(temp);
		temp.recycle();
	}

	/**
	 * Reads fields in exactly the order writeToParcel2 writes them, and any nonzero byte means
	 * true. A field added to one method must go at the same position in the other.
	 */
	public void readFromParcel(Parcel in) {
		this.textColor = in.readInt();
		this.fontSize = in.readFloat();
		this.fontFile = in.readString();
		this.bold = in.readByte() != 0;
		this.italic = in.readByte() != 0;
		this.underline = in.readByte() != 0;
		this.shadow = in.readByte() != 0;
		this.shadowColor = in.readInt();
		this.shadowRadius = in.readFloat();
		this.shadowDistance = in.readFloat();
		this.shadowAngle = in.readFloat();
		this.shadowAlpha = in.readFloat();
		this.alpha = in.readFloat();
		this.outLineAlpha = in.readFloat();
		this.outline = in.readByte() != 0;
		this.outlineWidth = in.readFloat();
		this.outlineColor = in.readInt();
		this.effectConfig = (EffectConfig) in.readSerializable();
	}

	public void writeToParcel2(Parcel dest, int flags) {
		dest.writeInt(this.textColor);
		dest.writeFloat(this.fontSize);
		dest.writeString(this.fontFile);
		dest.writeByte((byte) (this.bold ? 1 : 0));
		dest.writeByte((byte) (this.italic ? 1 : 0));
		dest.writeByte((byte) (this.underline ? 1 : 0));
		dest.writeByte((byte) (this.shadow ? 1 : 0));
		dest.writeInt(this.shadowColor);
		dest.writeFloat(this.shadowRadius);
		dest.writeFloat(this.shadowDistance);
		dest.writeFloat(this.shadowAngle);
		dest.writeFloat(this.shadowAlpha);
		dest.writeFloat(this.alpha);
		dest.writeFloat(this.outLineAlpha);
		dest.writeByte((byte) (this.outline ? 1 : 0));
		dest.writeFloat(this.outlineWidth);
		dest.writeInt(this.outlineColor);
		// effectConfig must be Serializable for this write; null is written and read back as null.
		dest.writeSerializable(this.effectConfig);
	}
}
