/*
 * Gallery screen contract: receives the flattened media list after loading.
 */
package com.dalrivio.publik.mvp.view;

import com.dalrivio.publik.base.BaseView;

import java.util.List;

public interface IGalleryView extends BaseView {
    void showMediaList(List mediaList);
}
