package com.altavan.sportdv.bean;

import java.util.List;

/**
 * The device tab's service guide banner: its items (image and link).
 */
public class GuideServiceBean {
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {
        private String imgUrl;
        private String detailPath;

        public String getImgUrl() {
            return imgUrl;
        }

        public String getDetailPath() {
            return detailPath;
        }
    }
}
