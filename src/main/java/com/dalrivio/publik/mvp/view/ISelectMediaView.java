/*
 * Selection screen contract: receives the media list the model produced.
 */
package com.dalrivio.publik.mvp.view;

import com.dalrivio.publik.base.BaseView;

import java.util.List;

public interface ISelectMediaView extends BaseView {
    void showMediaList(List mediaList);
}
