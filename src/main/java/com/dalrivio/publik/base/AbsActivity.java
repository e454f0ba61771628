/*
 * Base activity that reads whether the app language is English at creation, keeps the answer in
 * isEnglish and hands it to ModeDataUtils. Subclasses that call super.onCreate first see both set
 * before they build their views.
 */
package com.dalrivio.publik.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.dalrivio.api.manager.ChangeLanguageHelper;
import com.dalrivio.listener.ILanguage;
import com.dalrivio.publik.utils.ModeDataUtils;

public abstract class AbsActivity extends FragmentActivity implements ILanguage {
    public boolean isEnglish = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isEnglish = ChangeLanguageHelper.isEn(this);
        ModeDataUtils.setLanguage(isEnglish);
    }
}
