package com.altavan.sportdv.player;

import cn.jzvd.Jzvd;

/**
 * ijk player engine for the Mstar cameras' live stream; it plays the source the same way as JZMediaV77IjkLive2.
 */
public class JZMediaIjkMstartLive extends JZMediaV77IjkLive2 {

    public JZMediaIjkMstartLive(Jzvd jzvd) {
        super(jzvd);
    }
}
