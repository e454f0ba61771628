package com.altavan.sportdv.player;

import cn.jzvd.Jzvd;

/**
 * ijk player engine for playing a HiSilicon camera's file over HTTP; it plays the source the same way as JZMediaV77IjkLive2.
 */
public class JZMediaIjkHisi3 extends JZMediaV77IjkLive2 {

    public JZMediaIjkHisi3(Jzvd jzvd) {
        super(jzvd);
    }
}
