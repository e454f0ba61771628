package com.altavan.sportdv.player;

import cn.jzvd.Jzvd;

/**
 * ijk player engine for the V77 cameras' live stream; it plays the source the same way as JZMediaV77IjkLive2.
 */
public class JZMediaV77IjkLive extends JZMediaV77IjkLive2 {

    public JZMediaV77IjkLive(Jzvd jzvd) {
        super(jzvd);
    }
}
