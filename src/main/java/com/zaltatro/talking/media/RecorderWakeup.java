/*
 * The effect thread calls this after it drains the record queue, and it wakes recordLoop, which
 * waits on the recorder's waitLock.
 */
package com.zaltatro.talking.media;

class RecorderWakeup implements VoiceEffectProcessor.EffectListener {

  final AudioRecorder recorder;

  RecorderWakeup(AudioRecorder recorder) {
    this.recorder = recorder;
  }
  @Override
  public void onEffectDone() {
    synchronized (recorder.waitLock) {
      recorder.waitLock.notifyAll();
    }
  }

}
