package com.altavan.sportdv.player;

import cn.jzvd.Jzvd;

/**
 * ijk player engine for the Novatek cameras' live stream; it plays the source the same way as JZMediaV77IjkLive2.
 */
public class JZMediaNovatekIjkLive extends JZMediaV77IjkLive2 {

    public JZMediaNovatekIjkLive(Jzvd jzvd) {
        super(jzvd);
    }
}
