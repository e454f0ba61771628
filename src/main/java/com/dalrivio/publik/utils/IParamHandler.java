package com.dalrivio.publik.utils;

/**
 * A screen that keeps the edit's settings (sound levels, music, MV, proportion...) for the tool
 * fragments it hosts.
 */
public interface IParamHandler {

    IParamData getParamData();
}
