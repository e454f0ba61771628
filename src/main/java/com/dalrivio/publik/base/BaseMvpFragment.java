/*
 * Fragment base that ties a presenter to the view lifecycle. A new presenter is made and attached
 * each time the view is created, and it is detached in onDestroyView.
 */
package com.dalrivio.publik.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrivio.publik.mvp.persenter.BasePresenter;

public abstract class BaseMvpFragment<T extends BasePresenter> extends BaseFragment {
    public BasePresenter presenter;

    public abstract BasePresenter createPresenter();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is already inflated and initView has already run at this point, so initView
        // cannot use presenter yet.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        presenter = createPresenter();
        if (null != presenter) {
            presenter.attachView(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != presenter) {
            presenter.detachView();
        }
    }
}
