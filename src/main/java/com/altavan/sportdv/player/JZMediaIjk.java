package com.altavan.sportdv.player;

import cn.jzvd.Jzvd;

/**
 * ijk player engine for playing a camera file over HTTP; it plays the source the same way as JZMediaV77IjkLive2.
 */
public class JZMediaIjk extends JZMediaV77IjkLive2 {

    public JZMediaIjk(Jzvd jzvd) {
        super(jzvd);
    }
}
