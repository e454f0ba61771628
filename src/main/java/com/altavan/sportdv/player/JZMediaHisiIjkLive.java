package com.altavan.sportdv.player;

import cn.jzvd.Jzvd;

/**
 * ijk player engine for the HiSilicon cameras' live stream; it plays the source the same way as JZMediaV77IjkLive2.
 */
public class JZMediaHisiIjkLive extends JZMediaV77IjkLive2 {

    public JZMediaHisiIjkLive(Jzvd jzvd) {
        super(jzvd);
    }
}
