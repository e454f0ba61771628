package com.dalrivio.publik.fragment.helper;

/**
 * The host of a tool fragment: told when the tool is left with the back key.
 */
public interface IFragmentHandler {

    void onBackPressed();
}
