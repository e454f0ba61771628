/*
 * Checks that ChangeLanguageHelper applies the language stored in preferences. choose writes the
 * value and reloads it, wrapContext builds a context in that language, and LanguageUtils then
 * reports it. The device runs in fr-FR, so following the system is told apart from both choices.
 */
package com.altavan.commlib;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.altavan.commlib.utils.ChangeLanguageHelper;
import com.altavan.commlib.utils.LanguageUtils;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The language chosen in settings (1 Chinese, 2 English, else the system's) is what the app's
 * context shows after wrapContext, as the application's attachBaseContext applies it, and what
 * LanguageUtils reports to the servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "fr-rFR")
public class LanguageSettingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * commit writes synchronously, so loadLanguageSetting reads the new value rather than the old
     * one.
     */
    private void choose(int language) {
        app.getSharedPreferences("veLanguageConfig", Context.MODE_PRIVATE).edit()
                .putInt("custom_language_pref_key", language).commit();
        ChangeLanguageHelper.loadLanguageSetting(app);
    }

    @After
    public void followSystem() {
        // Resets the choice to 0 after each test, so a following test starts from the system
        // language.
        choose(0);
    }

    @Test
    public void chosenLanguageIsApplied() {
        choose(1);
        Context wrapped = ChangeLanguageHelper.wrapContext(app, ChangeLanguageHelper.getLanguageSetting(app));
        assertEquals("zh", LanguageUtils.getLanguage(wrapped));
        assertEquals("zh", LanguageUtils.getLanguageCode(LanguageUtils.getCurrentLanguage()));
        // Choice 1 yields language only, so the tag's region after the bar is empty.
        assertEquals("zh|", ChangeLanguageHelper.getCurrentLocaleTag(wrapped));

        choose(2);
        wrapped = ChangeLanguageHelper.wrapContext(app, ChangeLanguageHelper.getLanguageSetting(app));
        // Locale.ENGLISH has no country, so choice 2 sets a bare language.
        assertEquals(Locale.ENGLISH, wrapped.getResources().getConfiguration().getLocales().get(0));
        assertEquals("en", LanguageUtils.toServerLanguage(LanguageUtils.getCurrentLocale()));
    }

    @Test
    public void noChoiceFollowsTheSystem() {
        choose(0);
        Context wrapped = ChangeLanguageHelper.wrapContext(app, ChangeLanguageHelper.getLanguageSetting(app));
        assertEquals("fr", LanguageUtils.getLanguage(wrapped));
        // The region comes from the fr-rFR qualifier, as no choice overrides it.
        assertEquals("fr-FR", LanguageUtils.toLanguageCode(LanguageUtils.getCurrentLocale()));
    }
}
