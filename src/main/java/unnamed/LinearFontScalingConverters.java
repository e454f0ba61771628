/*
 * Linear dp and sp conversion for a FontScalingLinear receiver: toSpLinear divides a dp float by
 * the font scale, and toPxLinear multiplies an sp value by it, returning a Dp-wrapped float. The
 * Compat methods forward unchanged.
 */
package unnamed;

import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.FontScalingLinear;
import androidx.compose.ui.unit.TextUnit;
import androidx.compose.ui.unit.TextUnitKt;
import androidx.compose.ui.unit.TextUnitType;

public abstract class LinearFontScalingConverters {
    public static long toSpLinearCompat(FontScalingLinear _this, float f) {
        return toSpLinear(_this, f);
    }

    public static float toPxLinearCompat(FontScalingLinear _this, long j) {
        return toPxLinear(_this, j);
    }

    public static long toSpLinear(FontScalingLinear _this, float f) {
        // For example, 24f at scale 1.5 gives 16 sp.
        return TextUnitKt.getSp(f / _this.getFontScale());
    }

    public static float toPxLinear(FontScalingLinear _this, long j) {
        // Non-Sp units such as Em throw IllegalStateException before any arithmetic.
        if (!TextUnitType.equals_impl0(TextUnit.getType_UIouoOA(j), TextUnitType.Companion.getSp_UIouoOA())) {
            throw new IllegalStateException("Only Sp can convert to Px");
        }
        return Dp.constructor_impl(TextUnit.getValue_impl(j) * _this.getFontScale());
    }
}
