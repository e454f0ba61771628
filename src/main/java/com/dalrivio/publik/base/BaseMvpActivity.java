/*
 * Activity base that creates a presenter once the layout is set and attaches this activity to it.
 * onDestroy detaches it before the rest of onDestroy runs. A null from createPresenter means the
 * activity runs with no presenter.
 */
package com.dalrivio.publik.base;

import android.os.Bundle;

import com.dalrivio.publik.mvp.persenter.BasePresenter;

public abstract class BaseMvpActivity<T extends BasePresenter> extends BaseActivity {
    public BasePresenter presenter;
    public String tag = BaseActivity.class.getName();

    public abstract BasePresenter createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }
}
