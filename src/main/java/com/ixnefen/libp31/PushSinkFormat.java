/*
 * A concrete SinkFormatValue whose constructor passes all thirteen values straight up. Its one
 * override derives a copy that differs only in the push URL.
 */
package com.ixnefen.libp31;

final class PushSinkFormat extends SinkFormatValue {
  PushSinkFormat(int id, int type, int outputWidth, int outputHeight, int bitRate, int bitRateMaxPercent, int bitRateMinPercent, int maxDelayThreshold, int audioEncodeBitrate, int audioEncoderType, String pushUrl, String localRecordPath, int localRecordResetSize) {
    super(id, type, outputWidth, outputHeight, bitRate, bitRateMaxPercent, bitRateMinPercent, maxDelayThreshold, audioEncodeBitrate, audioEncoderType, pushUrl, localRecordPath, localRecordResetSize);
  }

  /**
   * Rebuilds from the receiver's own accessors with only pushUrl replaced. The caller gets a new
   * PushSinkFormat, and this method leaves the receiver unchanged.
   */
  @Override
  final TranscoderConfigV2.SinkFormat withPushUrl(String newPushUrl) {
    return new PushSinkFormat(id(), type(), outputWidth(), outputHeight(), bitRate(), bitRateMaxPercent(), bitRateMinPercent(), maxDelayThreshold(), audioEncodeBitrate(), audioEncoderType(), newPushUrl, localRecordPath(), localRecordResetSize());
  }
}
