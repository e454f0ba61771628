/*
 * Holds screen recorder settings as static fields that mirror the "sr_config" SharedPreferences
 * file. load must run first, because it stores the context that every setter uses, then fills each
 * field from its stored value or a default. Each setter updates its field at once and queues an
 * asynchronous write with apply; the osd, audio source, orientation and quality setters clamp the
 * value first. The bitrate, frame rate and resolution getters turn stored indices into concrete
 * values.
 */
package com.sr.uisdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SRConfig {

  //SCREEN RECORDER CONFIG VARIABLES
  public static int orientation;
  /**
   * Value used before load runs; load also falls back to 2 when nothing is stored.
   */
  public static int quality = 2;
  /**
   * Before load this is -1, but load falls back to 0 when no value is stored; setAudioSource
   * accepts -1 to 2.
   */
  public static int audioSource = -1;
  public static int osd;
  public static int effect;
  public static int effectApp;
  public static int noiseSuppression;

  public static boolean muted;

  public static boolean removeBorder;

  /**
   * Null until load runs, so calling any setter earlier throws a NullPointerException.
   */
  public static Context appContext;

  public static int defaultLevelHigh = 50;
  public static int defaultLevelLow = 50;

  /**
   * An index, not a pixel size; getResolution maps it to pixels.
   */
  public static int minWh;
  public static int frameIndex;
  public static int bitIndex;

  public static void setRemoveBorder(boolean removeBorder) {
    SharedPreferences.Editor editor = appContext.getSharedPreferences("sr_config", Context.MODE_PRIVATE).edit();
    SRConfig.removeBorder = removeBorder;
    editor.putBoolean("_remove_border", removeBorder);
    editor.apply();
  }

  public static void setOsd(int osd) {
    // Clamps to 0 or 1, so 5 becomes 1 and -3 becomes 0 before it is saved.
    SRConfig.osd = Math.min(1, Math.max(0, osd));

    SharedPreferences.Editor editor = appContext.getSharedPreferences("sr_config", Context.MODE_PRIVATE).edit();
    editor.putInt("osd", SRConfig.osd);
    editor.apply();
  }

  public static int getAudioSource() {
    return audioSource;
  }

  // Maps the stored bitrate index to its bitrate value
  public static int getBitrate() {
    // Index n from 0 to 14 returns (n+1)*1000/1000 with integer division, so it returns n+1; for
    // example, bitIndex 3 gives 4000/1000 = 4.
    if (bitIndex == 0) {
      return 1000 / 1000;
    }
    if (bitIndex == 1) {
      return 2000 / 1000;
    }
    if (bitIndex == 2) {
      return 3000 / 1000;
    }
    if (bitIndex == 3) {
      return 4000 / 1000;
    }
    if (bitIndex == 4) {
      return 5000 / 1000;
    }
    if (bitIndex == 5) {
      return 6000 / 1000;
    }
    if (bitIndex == 6) {
      return 7000 / 1000;
    }
    if (bitIndex == 7) {
      return 8000 / 1000;
    }
    if (bitIndex == 8) {
      return 9000 / 1000;
    }
    if (bitIndex == 9) {
      return 10000 / 1000;
    }
    if (bitIndex == 10) {
      return 11000 / 1000;
    }
    if (bitIndex == 11) {
      return 12000 / 1000;
    }
    if (bitIndex == 12) {
      return 13000 / 1000;
    }
    if (bitIndex == 13) {
      return 14000 / 1000;
    }
    if (bitIndex == 14) {
      return 15000 / 1000;
    }
    // Any other index, including negative values, returns 16.
    return 16000 / 1000;
  }

  public static int getBitIndex() {
    return bitIndex;
  }

  // Maps the stored frame rate index to frames per second
  public static int getFrameRate() {

    if (frameIndex == 0) {
      return 15;
    }

    if (frameIndex == 1) {
      return 20;
    }

    if (frameIndex == 2) {
      return 24;
    }

    if (frameIndex == 3) {
      return 25;
    }

    if (frameIndex == 4) {
      return 30;
    }

    // Any index outside 0 to 4 returns 60; the default index 2 from load gives 24.
    return 60;
  }

  public static int getFrameIndex() {
    return frameIndex;
  }

  public static int getOsd() {
    return osd;
  }

  // Maps the stored resolution index to the smaller side in pixels
  public static int getResolution() {
    if (minWh == 0) {
      return 1080;
    }
    if (minWh == 1) {
      return 720;
    }

    // Index 2, the load default, and every other unmatched value give 480.
    return 480;
  }

  public static int getMinWh() {
    return minWh;
  }

  public static int getEffect() {
    return effect;
  }

  public static int getEffectApp() {
    return effectApp;
  }

  public static int getNoiseSuppression() {
    return noiseSuppression;
  }

  public static int getOrientation() {
    return orientation;
  }

  public static int getQuality() {
    return quality;
  }


  /**
   * Keys here must match the setters exactly, for example "audio__Source" and "mMuted". The
   * defaults minwh 2, frame 2 and bit 3 resolve to 480 pixels, 24 fps and a bitrate of 4.
   */
  public static void load(Context context) {
    appContext = context;
    SharedPreferences prefs = context.getSharedPreferences("sr_config", Context.MODE_PRIVATE);
    orientation = prefs.getInt("orientation", 0);
    quality = prefs.getInt("quality", 2);
    audioSource = prefs.getInt("audio__Source", 0);
    osd = prefs.getInt("osd", 0);
    effect = prefs.getInt("effect", 0);
    effectApp = prefs.getInt("effect_app", 0);
    noiseSuppression = prefs.getInt("ns", 0);
    muted = prefs.getBoolean("mMuted", false);
    // The key "_remove_border" is shared with setRemoveBorder.
    removeBorder = prefs.getBoolean("_remove_border", false);
    minWh = prefs.getInt("minwh", 2);
    frameIndex = prefs.getInt("frame", 2);
    bitIndex = prefs.getInt("bit", 3);
  }

  public static boolean getMuted() {
    return muted;
  }

  public static boolean getRemoveBorder() {
    return removeBorder;
  }

  public static void setAudioSource(int audioSource) {
    // Clamps to the range -1 to 2, so 5 is stored as 2 and -4 as -1; the clamped value is what
    // gets persisted.
    SRConfig.audioSource = Math.min(2, Math.max(-1, audioSource));

    SharedPreferences.Editor editor = appContext.getSharedPreferences("sr_config", Context.MODE_PRIVATE).edit();
    editor.putInt("audio__Source", SRConfig.audioSource);
    editor.apply();
  }

  public static void setBitIndex(int value) {
    // The value is not clamped; an out-of-range value is stored as it is, and getBitrate maps it
    // to 16.
    bitIndex = value;
    SharedPreferences.Editor editor = appContext.getSharedPreferences("sr_config", Context.MODE_PRIVATE).edit();
    editor.putInt("bit", bitIndex);
    editor.apply();
  }

  public static void setFrameIndex(int value) {
    // The value is not clamped; getFrameRate maps any unknown index to 60.
    frameIndex = value;
    SharedPreferences.Editor editor = appContext.getSharedPreferences("sr_config", Context.MODE_PRIVATE).edit();
    editor.putInt("frame", frameIndex);
    editor.apply();
  }

  public static void setMinWh(int value) {
    // The value is not clamped; getResolution maps any unknown index to 480.
    minWh = value;
    SharedPreferences.Editor editor = appContext.getSharedPreferences("sr_config", Context.MODE_PRIVATE).edit();
    editor.putInt("minwh", minWh);
    editor.apply();
  }

  public static void setEffect(int effect) {
    SharedPreferences.Editor editor = appContext.getSharedPreferences("sr_config", Context.MODE_PRIVATE).edit();
    SRConfig.effect = effect;
    editor.putInt("effect", effect);
    editor.apply();
  }

  public static void setEffectApp(int effectApp) {
    SharedPreferences.Editor editor = appContext.getSharedPreferences("sr_config", Context.MODE_PRIVATE).edit();
    SRConfig.effectApp = effectApp;
    editor.putInt("effect_app", effectApp);
    editor.apply();
  }

  public static void setMuted(boolean muted) {
    SharedPreferences.Editor editor = appContext.getSharedPreferences("sr_config", Context.MODE_PRIVATE).edit();
    SRConfig.muted = muted;
    editor.putBoolean("mMuted", muted);
    editor.apply();
  }

  public static void setNoiseSuppression(int noiseSuppression) {
    SharedPreferences.Editor editor = appContext.getSharedPreferences("sr_config", Context.MODE_PRIVATE).edit();
    SRConfig.noiseSuppression = noiseSuppression;
    editor.putInt("ns", noiseSuppression);
    editor.apply();
  }

  public static void setOrientation(int orientation) {
    // Clamps to the range 0 to 2 before saving, so the stored value never leaves that range.
    SRConfig.orientation = Math.min(2, Math.max(0, orientation));

    SharedPreferences.Editor editor = appContext.getSharedPreferences("sr_config", Context.MODE_PRIVATE).edit();
    editor.putInt("orientation", SRConfig.orientation);
    editor.apply();
  }

  public static void setQuality(int quality) {
    // Clamps to the range 0 to 3; for example, 7 is stored as 3.
    SRConfig.quality = Math.min(3, Math.max(0, quality));

    SharedPreferences.Editor editor = appContext.getSharedPreferences("sr_config", Context.MODE_PRIVATE).edit();
    editor.putInt("quality", SRConfig.quality);
    editor.apply();
  }
}
