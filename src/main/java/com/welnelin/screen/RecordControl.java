/*
 * Recording controls for pausing, resuming and switching capture mode.
 */
package com.welnelin.screen;

public interface RecordControl {

      void pause();
      void resume();
      void setMode(int mode);
}
