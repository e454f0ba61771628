/*
 * Base for UI activities: it wraps each activity's base context with the language from
 * ChangeLanguageHelper and adds short-toast and view-lookup helpers.
 */
package com.sr.uisdk;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.sr.uisdk.api.ChangeLanguageHelper;

public abstract class BaseActivity extends FragmentActivity {
    public <T extends View> T findView(int resId) {
        return findViewById(resId);
    }

    public void showToastRes(int resId) {
        Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
    }

    public void showToastText(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The wrapping must happen before super.attachBaseContext, because the context passed to
        // super becomes the activity's base for resource lookups.
        newBase = ChangeLanguageHelper.wrapContext(newBase, ChangeLanguageHelper.getLanguage(newBase));
        super.attachBaseContext(newBase);
    }
}
