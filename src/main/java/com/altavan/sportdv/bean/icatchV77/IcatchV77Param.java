package com.altavan.sportdv.bean.icatchV77;

import java.util.List;

/**
 * A setting of an iCatch V77 camera: its options with the camera's index of each, the options the
 * camera has greyed out (by index), the index of the chosen one, and enable 1 when it can be
 * changed.
 */
public class IcatchV77Param {
    private List<String> items;
    private List<Integer> index;
    private List<Integer> items_disable;
    private int cur_index;
    private int enable;

    public List<String> getItems() {
        return items;
    }

    public List<Integer> getIndex() {
        return index;
    }

    public List<Integer> getItems_disable() {
        return items_disable;
    }

    public int getCur_index() {
        return cur_index;
    }

    public int getEnable() {
        return enable;
    }
}
