package com.altavan.sportdv.player;

import cn.jzvd.Jzvd;

/**
 * ijk player engine for the GO9 cameras' live stream; it plays the source the same way as JZMediaV77IjkLive2.
 */
public class JZMediaIjkMstartGO9Live extends JZMediaV77IjkLive2 {

    public JZMediaIjkMstartGO9Live(Jzvd jzvd) {
        super(jzvd);
    }
}
