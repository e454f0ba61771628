package com.altavan.sportdv.player;

import cn.jzvd.Jzvd;

/**
 * ijk player engine for the newer Mstar cameras' live stream; it plays the source the same way as JZMediaV77IjkLive2.
 */
public class JZMediaIjkMstartLive2 extends JZMediaV77IjkLive2 {

    public JZMediaIjkMstartLive2(Jzvd jzvd) {
        super(jzvd);
    }
}
