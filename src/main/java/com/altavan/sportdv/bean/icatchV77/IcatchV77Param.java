package com.altavan.sportdv.bean.icatchV77;

import java.util.List;

/**
 * A setting of an iCatch V77 camera: its options, the index of the chosen one, and enable 1 when it
 * can be changed.
 */
public class IcatchV77Param {
    private List<String> items;
    private int cur_index;
    private int enable;

    public List<String> getItems() {
        return items;
    }

    public int getCur_index() {
        return cur_index;
    }

    public int getEnable() {
        return enable;
    }
}
