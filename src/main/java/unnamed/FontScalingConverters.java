/*
 * Converts between dp floats and sp TextUnits for a FontScaling receiver.
 * FontScaleConverterFactory's nonlinear converter is used when it is active for the current font
 * scale; otherwise plain division or multiplication by the scale is used. toSp turns a dp float
 * into a packed sp long, and toPx turns an sp TextUnit into a Dp-wrapped float. The Compat methods
 * forward unchanged.
 */
package unnamed;

import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.FontScaling;
import androidx.compose.ui.unit.InlineClassHelperKt;
import androidx.compose.ui.unit.TextUnit;
import androidx.compose.ui.unit.TextUnitKt;
import androidx.compose.ui.unit.TextUnitType;
import androidx.compose.ui.unit.fontscaling.FontScaleConverter;
import androidx.compose.ui.unit.fontscaling.FontScaleConverterFactory;

public abstract class FontScalingConverters {
    public static long toSp(FontScaling _this, float f) {
        FontScaleConverterFactory fontScaleConverterFactory = FontScaleConverterFactory.INSTANCE;
        FontScaleConverter forScale;
        if (!fontScaleConverterFactory.isNonLinearFontScalingActive(_this.getFontScale())) {
            // In the linear case sp = dp / fontScale; for example, 20f at scale 2.0 gives 10 sp.
            return TextUnitKt.getSp(f / _this.getFontScale());
        }
        forScale = fontScaleConverterFactory.forScale(_this.getFontScale());
        // If the factory has no converter for this scale, the linear division is used as a
        // fallback.
        return TextUnitKt.getSp(forScale != null ? forScale.convertDpToSp(f) : f / _this.getFontScale());
    }

    public static float toPx(FontScaling _this, long j) {
        boolean equals_impl0 = TextUnitType.equals_impl0(TextUnit.getType_UIouoOA(j), TextUnitType.Companion.getSp_UIouoOA());
        // Units other than Sp are reported through throwIllegalStateException before any
        // conversion.
        if (!equals_impl0) {
            InlineClassHelperKt.throwIllegalStateException("Only Sp can convert to Px");
        }
        FontScaleConverterFactory fontScaleConverterFactory = FontScaleConverterFactory.INSTANCE;
        if (!fontScaleConverterFactory.isNonLinearFontScalingActive(_this.getFontScale())) {
            // In the linear case the result is value × fontScale; for example, 10 sp at scale 1.5
            // gives 15.
            return Dp.constructor_impl(TextUnit.getValue_impl(j) * _this.getFontScale());
        }
        FontScaleConverter forScale = fontScaleConverterFactory.forScale(_this.getFontScale());
        // A null converter falls back to the same linear multiplication; otherwise the converter's
        // convertSpToDp supplies the value.
        return forScale == null ? Dp.constructor_impl(TextUnit.getValue_impl(j) * _this.getFontScale()) : Dp.constructor_impl(forScale.convertSpToDp(TextUnit.getValue_impl(j)));
    }

    public static long toSpCompat(FontScaling _this, float f) {
        return toSp(_this, f);
    }

    public static float toPxCompat(FontScaling _this, long j) {
        return toPx(_this, j);
    }
}
