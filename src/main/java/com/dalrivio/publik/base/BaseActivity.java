/*
 * Adds layout setup on top of AbsActivity. onCreate sets the subclass's getLayoutId layout after
 * the language has been read, and created stays true from then until onDestroy.
 */
package com.dalrivio.publik.base;

import android.os.Bundle;
import android.view.View;

public abstract class BaseActivity extends AbsActivity {
    public boolean created = false;

    public abstract int getLayoutId();

    public View findView(int id) {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        created = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        created = false;
    }
}
