/*
 * Subclass of the library CenterLayoutManager with the same name in this package. Each of its
 * three constructors passes every argument to the matching parent constructor unchanged and adds
 * no behavior.
 */
package com.dalrivio.camera.manager.layoutmanager;

import android.content.Context;
import android.util.AttributeSet;

public class CenterLayoutManager extends com.dalrivio.layoutmanager.CenterLayoutManager {
    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout, boolean isStandard) {
        super(context, orientation, reverseLayout, isStandard);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
