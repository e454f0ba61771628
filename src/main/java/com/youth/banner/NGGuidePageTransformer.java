package com.youth.banner;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Page transformer of the login cover's background banner: the pages stay in place and the next
 * one fades in over the current one.
 */
public class NGGuidePageTransformer implements ViewPager2.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position <= -1f || position >= 1f) {
            page.setAlpha(0f);
            page.setTranslationX(0f);
        } else {
            page.setAlpha(1f - Math.abs(position));
            page.setTranslationX(-position * page.getWidth());
        }
    }
}
