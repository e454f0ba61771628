package com.mylhyl.circledialog.view.listener;

import com.mylhyl.circledialog.CircleViewHolder;

/** Stand-in (CircleDialog library): binds the inflated body view. */
public interface OnCreateBodyViewListener {
    void onCreateBodyView(CircleViewHolder holder);
}
