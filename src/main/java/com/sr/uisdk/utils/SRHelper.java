/*
 * Lazily creates a single shared instance that holds the started and paused recording flags, both
 * false at first; callers set and read each flag independently.
 */
package com.sr.uisdk.utils;

public class SRHelper {

  public static SRHelper instance;
  public boolean started = false;
  public boolean paused = false;

  public static SRHelper getInstance() {
    if (instance == null) {
      instance = new SRHelper();
    }

    return instance;
  }

  public boolean getStarted() {
    return started;
  }

  public boolean getPaused() {
    return paused;
  }

  public void setStarted(boolean started) {
    this.started = started;
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
  }
}
