/*
 * Keeps seven audio settings in one int array, each at a fixed position constant, with getters and
 * setters reading and writing single slots. The default constructor fills the recommended values,
 * while the array constructor copies a caller's array instead. getConfiguration returns the live
 * array, so writing into it changes this object.
 */
package com.alvaza.internal.editor.modal;

import java.util.Locale;

/**
 * 音频配置
 */
public class AudioConfiguration {
  private final static int IN_SAMPLERATE_POSITION = 0;
  private final static int NUM_CHANNELS_POSITION = 1;
  private final static int QUALITY_POSITION = 2;
  private final static int MODE_POSITION = 3;
  private final static int BITRATE_POSITION = 4;
  private final static int BIT_PER_SAMPLE_POSITION = 5;
  private final static int FRAME_SIZE_PER_BUFFER = 6;
  private static final int SIZE = 7;
  /**
   * Slots stay 0 unless a constructor or setter fills them.
   */
  private int[] configuration = new int[SIZE];

  /**
   * 构造函数,保证配置不为0
   */
  public AudioConfiguration() {
    setDefaultConfiguration();
  }

  /**
   * copy 配置自定义的配置
   *
   * @param conf 配置
   */
  public AudioConfiguration(int[] conf) {
    // Copies conf.length values, so a shorter array leaves the remaining slots at 0 and one longer
    // than 7 throws.
    System.arraycopy(conf, 0, configuration, 0, conf.length);
  }

  /**
   * 判断两个配置相等
   *
   * @param other 另一个配置
   */
  public boolean equals(AudioConfiguration other) {
    // Compares only sample rate, channel count and frame size, ignoring bitrate, quality, mode and
    // bit depth. Because it takes AudioConfiguration rather than Object, it overloads equals, so
    // collections still use identity.
    return getInSamplerate() == other.getInSamplerate()
        && getNumChannels() == other.getNumChannels()
        && getFrameSizePerBuffer() == other.getFrameSizePerBuffer();
  }

  /**
   * 获取采样深度
   */
  public int getBitPerSample() {
    return configuration[BIT_PER_SAMPLE_POSITION];
  }

  /**
   * 获取编码码率值
   *
   * @return bitrate
   **/
  public int getBitrate() {
    return configuration[BITRATE_POSITION];
  }

  /**
   * 获取AudioConfiguration
   */
  public int[] getConfiguration() {
    return configuration;
  }

  /** 获取帧长度 */

  public int getFrameSizePerBuffer() {
    return configuration[FRAME_SIZE_PER_BUFFER];
  }

  /**
   * 获取音频采样率<br>
   *
   * @return sample_rate
   **/
  public int getInSamplerate() {
    return configuration[IN_SAMPLERATE_POSITION];
  }

  public int getMode() {
    return configuration[MODE_POSITION];
  }

  public int getNumChannels() {
    return configuration[NUM_CHANNELS_POSITION];
  }

  public int getQuality() {
    return configuration[QUALITY_POSITION];
  }

  /** 判断是否有效 */

  public boolean isValid() {
    // setInvalidConfig zeroes exactly these three fields, so isValid is false right after it.
    return getNumChannels() > 0 && getInSamplerate() > 0 && getBitrate() > 0;
  }

  // value 表示bit depth位深度，即每个采样点用多少bit来表示
  public void setBitPerSample(int value) {
    configuration[BIT_PER_SAMPLE_POSITION] = value;
  }

  public void setBitrate(int bitrate) {
    configuration[BITRATE_POSITION] = bitrate;
  }

  /**
   * 设置默认配置，推荐用法
   */
  public void setDefaultConfiguration() {
    setInSamplerate(44100);// 音频采用率
    setBitrate(131072);// 码率
    setQuality(100);//声音质量
    setNumChannels(2);//双声道
    setBitPerSample(16);// 音频采样深度
    setMode(0);
    setFrameSizePerBuffer(192);

  }

  public void setFrameSizePerBuffer(int value) {
    configuration[FRAME_SIZE_PER_BUFFER] = value;
  }

  public void setInSamplerate(int value) {
    configuration[IN_SAMPLERATE_POSITION] = value;
  }


  /**
   * 设置为无效配置,声道数、采样率和码率都设置为0
   */
  public void setInvalidConfig() {
    configuration[NUM_CHANNELS_POSITION] = 0;
    configuration[IN_SAMPLERATE_POSITION] = 0;
    configuration[BITRATE_POSITION] = 0;
  }

  public void setMode(int value) {
    configuration[MODE_POSITION] = value;
  }

  public void setNumChannels(int value) {
    // Zero or negative counts are ignored and the old value stays.
    if (value > 0)
      configuration[NUM_CHANNELS_POSITION] = value;
  }

  public void setQuality(int value) {
    configuration[QUALITY_POSITION] = value;
  }


  @Override
  public String toString() {
    // Formats numbers with the default locale.
    return String.format(Locale.getDefault(), "bitrate:%d,sample rate:%d,channels:%d",
        getBitrate(), getInSamplerate(), getNumChannels());
  }
}
