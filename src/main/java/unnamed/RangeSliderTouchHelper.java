/*
 * Forwards the start and the stop of a touch-tracking gesture to a
 * RangeSlider.OnSliderTouchListener. The Object argument is cast to RangeSlider first, so any
 * other type fails with ClassCastException before the listener runs.
 */
package unnamed;

import com.google.android.material.slider.RangeSlider;

public abstract class RangeSliderTouchHelper {
    public static void startTrackingTouch(RangeSlider.OnSliderTouchListener $self, Object slider) {
        $self.onStartTrackingTouch((RangeSlider) slider);
    }

    public static void stopTrackingTouch(RangeSlider.OnSliderTouchListener listener, Object rangeSlider) {
        listener.onStopTrackingTouch((RangeSlider) rangeSlider);
    }
}
