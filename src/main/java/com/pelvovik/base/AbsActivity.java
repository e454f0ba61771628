package com.pelvovik.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.pelvovik.utils.ModeDataUtils;
import com.dalrivio.api.manager.ChangeLanguageHelper;
import com.dalrivio.listener.ILanguage;

public abstract class AbsActivity extends FragmentActivity implements ILanguage {

    public boolean isEnglish = false;

    /**
     * The language is read once per creation and given to ModeDataUtils (the camera's screens
     * read the same holder); a later change takes effect only after recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isEnglish = ChangeLanguageHelper.isEn(this);
        ModeDataUtils.setEnglish(isEnglish);
    }
}
