package com.altavan.picture;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.altavan.commlib.base.BaseActivity;

/**
 * Base of the picker and editor screens: the app's base activity (layout, initView, initData,
 * setListeners, immersive status bar, loading dialog) with the screen as the context its helpers
 * use. Once the screen has found its views (after its onCreate), the title is set and the
 * permissions that the screen needs are asked for.
 */
public abstract class PictureBaseImmersiveActivity extends BaseActivity {

    public Context getContext() {
        return this;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        updateTitle();
        requestPermission();
    }

    /** Sets the screen's title and binds its views; nothing by default. */
    public void updateTitle() {
    }

    /** Asks for the permissions the screen needs and loads its data; nothing by default. */
    public void requestPermission() {
    }
}
