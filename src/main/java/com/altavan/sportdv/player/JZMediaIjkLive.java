package com.altavan.sportdv.player;

import cn.jzvd.Jzvd;

/**
 * ijk player engine for an ijk live stream; it plays the source the same way as JZMediaV77IjkLive2.
 */
public class JZMediaIjkLive extends JZMediaV77IjkLive2 {

    public JZMediaIjkLive(Jzvd jzvd) {
        super(jzvd);
    }
}
