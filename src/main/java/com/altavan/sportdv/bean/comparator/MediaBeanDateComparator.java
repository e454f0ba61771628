package com.altavan.sportdv.bean.comparator;

import com.altavan.sportdv.db.entity.MediaBean;

import java.util.Comparator;

/**
 * Orders camera media by date, newest first, for the album lists.
 */
public class MediaBeanDateComparator implements Comparator<MediaBean> {
    @Override
    public int compare(MediaBean o1, MediaBean o2) {
        return Long.compare(o2.getDate(), o1.getDate());
    }
}
