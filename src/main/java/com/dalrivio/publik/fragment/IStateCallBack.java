/*
 * A single yes-or-no query asking whether leaving is currently allowed.
 */
package com.dalrivio.publik.fragment;

public interface IStateCallBack {
    boolean canLeave();
}
