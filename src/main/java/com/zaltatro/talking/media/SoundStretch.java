/*
 * Java side of a native audio stretcher. The constructor sets up native state and passes a weak
 * reference to this object, so the native side can point back without keeping it alive, and
 * finalize frees that state. native_setupProcessData sets the processing values before sample
 * arrays go through native_process_short.
 */
package com.zaltatro.talking.media;

import java.lang.ref.WeakReference;

public class SoundStretch {
  private final int DEFAULT_AUDIO_QUEUE_SIZE = 20;

  public SoundStretch() {
    native_init();
    setDebuggle(mDebuggle);
    native_setup(new WeakReference<SoundStretch>(this));
  }

  /**
   * Changes the flag for objects created later and also passes it to native code right away.
   */
  public static void setIsDebuggle(boolean isDebuggle) {
    mDebuggle = isDebuggle;
    setDebuggle(mDebuggle);
  }

  @Override
  protected void finalize() {
    native_finalize();
  }

  public native void native_process(String src, String get, float tempo, float pitch, float rate);

  public native void native_setupProcessData(int sampleRate, int channel, float tempo, float pitch, float rate);

  public native byte[] native_process(byte[] data);

  public native short[] native_process_short(short[] data);

  private static native void setDebuggle(boolean isDebuggle);

  private final native void native_setup(Object weak_this);

  private static final native void native_init();

  private final native void native_finalize();

  private int mNativeContext;

  private static boolean mDebuggle = true;

}
