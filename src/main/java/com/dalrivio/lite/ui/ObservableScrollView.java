/*
 * ScrollView that hands every scroll position change, after the base class has handled it, to at
 * most one listener.
 */
package com.dalrivio.lite.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    public ScrollViewListener scrollListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs,
                                int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // Null means no listener; setScrollViewListener replaces any earlier one.
        if(scrollListener!=null){
            scrollListener.onScrolled(this,x, y, oldx, oldy);
        }
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
       this.scrollListener = scrollViewListener;
    }

    /**
     * Receives the new and previous scroll offsets as the base onScrollChanged supplies them, plus
     * the view that scrolled.
     */
    public interface ScrollViewListener {

        void onScrolled(ObservableScrollView scrollView, int x, int y,
                        int oldx, int oldy);
    }
}
