package com.altavan.sportdv.player;

import cn.jzvd.Jzvd;

/**
 * ijk player engine for the Mstar 8816 cameras' live stream; it plays the source the same way as JZMediaV77IjkLive2.
 */
public class JZMediaIjkMstart8816Live extends JZMediaV77IjkLive2 {

    public JZMediaIjkMstart8816Live(Jzvd jzvd) {
        super(jzvd);
    }
}
