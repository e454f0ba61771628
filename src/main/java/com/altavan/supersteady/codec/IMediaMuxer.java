/*
 * Describes a sink for encoded tracks: tracks are added, the muxer is started, and samples are
 * written under the index addTrack returned.
 */
package com.altavan.supersteady.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface IMediaMuxer {

  boolean isStarted();

  boolean isStreaming();

  int addTrack(MediaFormat mediaFormat);

  void writeSampleData(int trackIndex, ByteBuffer bufferIndex, MediaCodec.BufferInfo
      bufferInfo);

  boolean start();

  void stop();

}
