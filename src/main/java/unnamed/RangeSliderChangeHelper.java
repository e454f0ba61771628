/*
 * Forwards a value change to a RangeSlider.OnChangeListener after casting the untyped slider to
 * RangeSlider. An argument of any other type throws ClassCastException.
 */
package unnamed;

import com.google.android.material.slider.RangeSlider;

public abstract class RangeSliderChangeHelper {
    public static void notifyValueChange(RangeSlider.OnChangeListener $self, Object slider, float value, boolean fromUser) {
        $self.onValueChange((RangeSlider) slider, value, fromUser);
    }
}
