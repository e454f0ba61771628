/*
 * Provides the app-side implementation of commlib's IStartModuleActivityManager, so code holding
 * that interface can open this app's screens. Each method forwards its arguments to one activity's
 * static launcher. The targets are the main screen at a page, city selection, a web page, an HTML
 * text page, login (plain or for a result), and the profile screen.
 */
package com.altavan.sportdv.utils;

import android.app.Activity;
import android.content.Context;

import com.altavan.commlib.IStartModuleActivityManager;
import com.altavan.commlib.bean.SelectAddress;
import com.altavan.community.ui.WebActivity;
import com.altavan.sportdv.ui.HtmlTextActivity;
import com.altavan.sportdv.ui.MainActivity;
import com.altavan.sportdv.ui.account.LoginHostActivity;
import com.altavan.sportdv.ui.profile.LocationCityActivity;
import com.altavan.sportdv.ui.profile.ProfileActivity;

public class StartModuleActivityManager implements IStartModuleActivityManager {

    @Override
    public void startModule(Context activity, int page) {
        MainActivity.startWithPage(activity,page);
    }

    @Override
    public void startSelectAddress(Activity activity, SelectAddress selectAddress,int type) {
        LocationCityActivity.start(activity,selectAddress,type);
    }

    @Override
    public void startWebModule(Activity activity, String title, String url) {
        WebActivity.Companion.start(activity,title,url);
    }

    @Override
    public void startModuleWithParams(Context activity, String title,String url) {
        HtmlTextActivity.launch(activity,title,url);
    }

    /**
     * startModuleByName and startModuleFromActivity both open LoginHostActivity, passing the type
     * string as its source.
     */
    @Override
    public void startModuleByName(Context activity, String type) {
        LoginHostActivity.startFromSource(activity,type);
    }

    @Override
    public void startModuleFromActivity(Activity activity,String type) {
        LoginHostActivity.startForResult(activity,true,type);
    }

    @Override
    public void startHomeModule(Context context) {
        // The home module maps to ProfileActivity, not MainActivity.
        ProfileActivity.start(context);
    }

}
