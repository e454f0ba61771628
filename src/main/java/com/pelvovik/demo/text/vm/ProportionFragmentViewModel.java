/*
 * Maps the integer ratio code held in ratioLiveData to a width-over-height float, as used by
 * TextAnimActivityViewModel, where height = width / aspectRatio. The default code -2 gives 9:16
 * portrait, -1 gives 16:9, and 0, 1 or any unlisted code falls back to 9/16.
 */
package com.pelvovik.demo.text.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ProportionFragmentViewModel extends ViewModel {

    private MutableLiveData<Integer> ratioLiveData = new MutableLiveData<>(-2);

    public MutableLiveData<Integer> getRatioLiveData() {
        return ratioLiveData;
    }

    public float getAspectRatio() {
        // The value is unboxed, so it must never be set to null or this line throws a
        // NullPointerException.
        int ratio = (int) ratioLiveData.getValue();
        float aspectRatio;
        if (ratio == -2) {
            aspectRatio = (9 / 16f);
        } else if (ratio == -1) {
            aspectRatio = (16 / 9f);
        } else if (ratio == 2) {
            aspectRatio = 1.0f;
        } else if (ratio == 5) {
            aspectRatio = (6 / 7f);
        } else if (ratio == 6) {
            aspectRatio = (4f / 5);
        } else if (ratio == 3) {
            // Width over height, so code 3 gives about 1.333 (wider than tall) and code 4 gives
            // 0.75.
            aspectRatio = (4f / 3);
        } else if (ratio == 4) {
            aspectRatio = (3f / 4);
        } else if (ratio == 7) {
            aspectRatio = (1.85f);
        } else if (ratio == 8) {
            aspectRatio = 2.0f;
        } else if (ratio == 9) {
            aspectRatio = 2 / 3f;
        } else if (ratio == 10) {
            aspectRatio = 2.35f;
        } else if (ratio == 11) {
            aspectRatio = 3 / 2f;
        } else if (ratio == 12) {
            aspectRatio = 3 / 5f;
        } else if (ratio == 13) {
            aspectRatio = 5 / 7f;
        } else if (ratio == 14) {
            aspectRatio = 5 / 8f;
        } else {
            aspectRatio = 9 / 16f;
        }

        return aspectRatio;
    }
}
