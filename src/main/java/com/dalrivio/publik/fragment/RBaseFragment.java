/*
 * Base for screens with a title bar: once the view exists, it shows tag as the title and sends the
 * left and right buttons to the subclass's onLeftClick and onRightClick.
 */
package com.dalrivio.publik.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrivio.publik.R;

/**
 * 原型Fragment基类
 */
public abstract class RBaseFragment extends BaseFragment {

    public TextView titleView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain tvTitle, btnLeft and btnRight, and tag must be set before the
        // view is created.
        titleView = (TextView) getChildView(R.id.tvTitle);
        titleView.setText(tag);
        getChildView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });
        getChildView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
    }

    public abstract void onLeftClick();

    public abstract void onRightClick();
}
