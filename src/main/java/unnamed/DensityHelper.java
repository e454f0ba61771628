/*
 * Static unit conversions over a Compose Density for pixel, dp and sp values, packed sizes and
 * rectangles. Scalar values go through the Density's own toPx, toDp and toSp members. A packed
 * long is split into two 32-bit float halves, and each half is converted on its own. The
 * unspecified-size sentinel is mapped to the target type's unspecified value rather than
 * converted. The later methods only forward their arguments, either to the converters above or to
 * FontScalingConverters.
 */
package unnamed;

import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.geometry.Size;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.DpKt;
import androidx.compose.ui.unit.DpRect;
import androidx.compose.ui.unit.DpSize;
import androidx.compose.ui.unit.InlineClassHelperKt;
import androidx.compose.ui.unit.TextUnit;
import androidx.compose.ui.unit.TextUnitType;

public abstract class DensityHelper {
    public static int roundToPxLong(Density $self, long sp) {
        // Converts with the Density's toPx overload for the packed long unit, then rounds to the
        // nearest int with Math.round(float), so 2.5 px becomes 3.
        return Math.round($self.toPx__R2X_6o(sp));
    }

    public static int roundToPxFloat(Density $self, float sp) {
        float px = $self.toPx_0680j_4(sp);
        // An infinite pixel value returns Integer.MAX_VALUE straight away. A finite value is
        // rounded to the nearest int, so 10.5f gives 11.
        if (Float.isInfinite(px)) {
            return Integer.MAX_VALUE;
        }
        return Math.round(px);
    }

    public static float pxToDp(Density $self, float pixels) {
        // Divides by the density factor. For example, 300 px at density 2.0 gives 150 dp.
        return Dp.constructor_impl(pixels / $self.getDensity());
    }

    public static float pxIntToDp(Density $self, int pixels) {
        // The int is widened to float before the division, so 3 px at density 2.0 gives 1.5 dp
        // rather than an integer quotient.
        return Dp.constructor_impl(pixels / $self.getDensity());
    }

    public static long toDpSize(Density $self, long size) {
        // 9205357640488583168L is the packed unspecified size; width is in the high 32 bits, height in the low 32 bits
        if (size != 9205357640488583168L) {
            // Each half is read back from its raw float bits and converted with toDp separately.
            // The mask keeps only the low 32 bits for the height, so the width bits can't leak
            // into it.
            return DpKt.DpSize_YgX7TsA($self.toDp_u2uoSUM_2(Float.intBitsToFloat((int) (size >> 32))),
                    $self.toDp_u2uoSUM_2(Float.intBitsToFloat((int) (size & 0xffffffffL))));
        }
        // The sentinel is mapped to DpSize's own unspecified value, because converting its bits as
        // two floats would give meaningless dp values.
        return DpSize.Companion.getUnspecified_MYxV2XQ();
    }

    public static float spToPx(Density $self, long sp) {
        // Only a TextUnit whose type is Sp passes; any other type goes to
        // throwIllegalStateException.
        if (!TextUnitType.equals_impl0(TextUnit.getType_UIouoOA(sp), TextUnitType.Companion.getSp_UIouoOA())) {
            InlineClassHelperKt.throwIllegalStateException("Only Sp can convert to Px");
        }
        // Two steps: the sp value becomes dp through this Density, and that dp value then becomes
        // px.
        return $self.toPx_0680j_4($self.toDp_GaN1DYA(sp));
    }

    public static float dpToPx(Density $self, float dp) {
        // A plain multiplication with no rounding. For example, 16 dp at density 2.5 gives 40 px.
        return $self.getDensity() * dp;
    }

    public static Rect toPxRect(Density $self, DpRect rect) {
        // Each edge is converted independently, and left, top, right and bottom keep their
        // positions in the new Rect.
        return new Rect($self.toPx_0680j_4(rect.getLeft_D9Ej5fM()), $self.toPx_0680j_4(rect.getTop_D9Ej5fM()), $self.toPx_0680j_4(rect.getRight_D9Ej5fM()), $self.toPx_0680j_4(rect.getBottom_D9Ej5fM()));
    }

    public static long toPxSize(Density $self, long size) {
        // Uses the same unspecified sentinel check as toDpSize. A specified size has its dp width
        // and height converted to px and then packed again.
        if (size != 9205357640488583168L) {
            float width = $self.toPx_0680j_4(DpSize.getWidth_D9Ej5fM(size));
            float height = $self.toPx_0680j_4(DpSize.getHeight_D9Ej5fM(size));
            // Packs width into the high 32 bits and height into the low 32 bits
            return Size.constructor_impl((long) Float.floatToRawIntBits(width) << 32
                    | Float.floatToRawIntBits(height) & 0xffffffffL);
        }
        // An unspecified input gives Size's unspecified value, not a converted pair of floats.
        return Size.Companion.getUnspecified_NH_jbRc();
    }

    public static long dpToSp(Density $self, float pixels) {
        // Converts the float pixel count to dp first, then turns that dp into an sp value returned
        // as a packed TextUnit long.
        return $self.toSp_0xMU5do($self.toDp_u2uoSUM_2(pixels));
    }

    public static long pxIntToSp(Density $self, int pixels) {
        // Same two steps as dpToSp, but it starts from the int overload of toDp.
        return $self.toSp_0xMU5do($self.toDp_u2uoSUM(pixels));
    }

    public static int roundToPxLongCompat(Density density, long j) {
        return roundToPxLong(density, j);
    }

    public static int roundToPxFloatCompat(Density density, float f) {
        return roundToPxFloat(density, f);
    }

    public static float spToPxDelegate(Density $self, long sp) {
        // Goes through FontScalingConverters instead of the Density-based spToPx above, so the two
        // may produce different results.
        return FontScalingConverters.toPx($self, sp);
    }

    public static float pxToDpCompat(Density density, float pixels) {
        return pxToDp(density, pixels);
    }

    public static float pxIntToDpCompat(Density density, int pixels) {
        return pxIntToDp(density, pixels);
    }

    public static long toDpSizeCompat(Density density, long size) {
        return toDpSize(density, size);
    }

    public static float spToPxCompat(Density density, long sp) {
        return spToPx(density, sp);
    }

    public static float dpToPxScaled(Density density, float dp) {
        return dpToPx(density, dp);
    }

    public static Rect toPxRectCompat(Density density, DpRect rect) {
        return toPxRect(density, rect);
    }

    public static long toPxSizeCompat(Density density, long size) {
        return toPxSize(density, size);
    }

    public static long dpToSpDelegate(Density $self, float sp) {
        return FontScalingConverters.toSp($self, sp);
    }

    public static long dpToSpCompat(Density density, float pixels) {
        return dpToSp(density, pixels);
    }

    public static long pxIntToSpCompat(Density density, int pixels) {
        return pxIntToSp(density, pixels);
    }
}
