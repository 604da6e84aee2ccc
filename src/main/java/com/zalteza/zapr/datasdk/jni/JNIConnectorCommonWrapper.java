/*
 * Wraps JNIConnectorCommon so that no exception or Error from the native layer reaches the caller.
 * Each failure is logged, and the method returns a fixed fallback value: null for arrays, -1 from
 * srcInitialize, 20 from getState and 5 from getVersion. All instances share one static connector,
 * so clear() on any wrapper affects every wrapper.
 */
package com.zalteza.zapr.datasdk.jni;

import com.zalteza.zapr.basesdk.Log;

public class JNIConnectorCommonWrapper {

  /**
   * This field is shared across all wrapper instances. The first constructor call creates it, and
   * later calls reuse it.
   */
  private static JNIConnectorCommon jniConnectorCommon = null;

  public JNIConnectorCommonWrapper() {
    if (jniConnectorCommon == null) {
      jniConnectorCommon = new JNIConnectorCommon();
    }
  }

  /**
   * Dropping the shared connector makes the next constructor build a new one. Until then, calls
   * that do not check for null fail inside their catch and return fallbacks.
   */
  public void clear() {
    try {
      jniConnectorCommon = null;
    } catch (Throwable e) {
      Log.printStackTrace(e);
    }
  }

  public void deInit(long sampleRate) {
    try {
      if (jniConnectorCommon != null) {
        jniConnectorCommon.deInit(sampleRate);
      }
    } catch (Exception | Error e) {
      Log.printStackTrace(e);
    }
  }

  /**
   * If the connector has been cleared, the NullPointerException is caught and 20 is returned.
   */
  public int getState(long sampleRate) {
    try {
      return jniConnectorCommon.getState(sampleRate);
    } catch (Exception | Error e) {
      Log.printStackTrace(e);
      return 20;
    }
  }

  public int[] getSupportedAlgos() {
    try {
      return jniConnectorCommon.getSupportedAlgos();
    } catch (Exception | Error e) {
      Log.printStackTrace(e);
    }
    return null;
  }

  public int getVersion() {
    try {
      return jniConnectorCommon.getVersion();
    } catch (Exception | Error e) {
      Log.printStackTrace(e);
    }
    return 5;
  }

  public void init(int nBitsPerSample, int nChannels, long sampleRate) {
    try {
      jniConnectorCommon.init(nBitsPerSample, nChannels, sampleRate);
    } catch (Exception | Error e) {
      Log.printStackTrace(e);
    }
  }

  public int[] process(int[] pFrameBuffer, int id, long sampleRate) {
    try {
      return jniConnectorCommon.process(pFrameBuffer, id, sampleRate);
    } catch (Exception | Error e) {
      Log.printStackTrace(e);
    }
    return null;
  }

  public void srcDeinitialize(long sampleRate) {
    try {
      if (jniConnectorCommon != null) {
        jniConnectorCommon.srcDeInitialize(sampleRate);
      }
    } catch (Exception | Error e) {
      Log.printStackTrace(e);
    }
  }

  /**
   * A value of -1 means the call threw. Any other value comes from the native layer as it is.
   */
  public int srcInitialize(int inputSampleRate, int Quality, int nChannels, long sampleRate) {
    try {
      return jniConnectorCommon.srcInitialize(inputSampleRate, Quality, nChannels, sampleRate);
    } catch (Exception | Error e) {
      Log.printStackTrace(e);
    }
    return -1;
  }

  public int[] srcProcess(int[] pFrameBuffer, int inputSamples, long sampleRate) {
    try {
      return jniConnectorCommon.srcProcess(pFrameBuffer, inputSamples, sampleRate);
    } catch (Exception | Error e) {
      Log.printStackTrace(e);
    }
    return null;
  }

}
