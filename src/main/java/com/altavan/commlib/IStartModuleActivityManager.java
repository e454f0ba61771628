package com.altavan.commlib;

import android.app.Activity;
import android.content.Context;

import com.altavan.commlib.bean.SelectAddress;

/**
 * Screens of the app that the library parts open without knowing their classes; the app
 * implements it and hands it on through dependency injection.
 */
public interface IStartModuleActivityManager {

    /** Opens the main screen on the given page. */
    void startModule(Context activity, int page);

    void startSelectAddress(Activity activity, SelectAddress selectAddress, int type);

    void startWebModule(Activity activity, String title, String url);

    void startModuleWithParams(Context activity, String title, String url);

    /** Opens the sign-in screen; type names where the request came from. */
    void startModuleByName(Context activity, String type);

    /** Opens the sign-in screen for a result. */
    void startModuleFromActivity(Activity activity, String type);

    /** Opens the user's profile. */
    void startHomeModule(Context context);
}
