/*
 * Runs its own thread, which moves recorded frames from AudioPipeline's record queue to its play
 * queue. Each frame may be pitch-shifted by SoundStretch and always goes through
 * AudioUtil.applyGain. The thread parks while mode is 2. startProcessing switches to mode 1 and
 * wakes it; stopProcessing makes it finish the frames already queued, call onEffectDone and park
 * again.
 */
package com.zaltatro.talking.media;

import com.zaltatro.talking.app.TalkingApplication;
import com.zaltatro.talking.module.setting.SettingsPrefs;
import com.zaltatro.talking.util.Logger;

final class VoiceEffectProcessor implements Runnable {

  private boolean quit;
  private volatile boolean flushRequested;
  private Thread worker;
  private volatile int mode = 2;
  private Object lock = new Object();
  private AudioPipeline pipeline;
  private EffectListener listener;

  private SoundStretch stretcher;

  public VoiceEffectProcessor(AudioPipeline pipeline) {
    this.pipeline = pipeline;
    this.stretcher = new SoundStretch();
    // Sample rate 8000 and one channel match the recorder. Tempo and rate are 0, and pitch comes
    // from settings, which updateStretchParams reads again.
    this.stretcher.native_setupProcessData(8000, 1, 0f, SettingsPrefs.getPitch(TalkingApplication.getContext()), 0);
    this.worker = new Thread(this);
    this.worker.start();
  }

  public void updateStretchParams() {
    Logger.log("xhc", "setupProcessData " + SettingsPrefs.getPitch(TalkingApplication.getContext()));
    stretcher.native_setupProcessData(8000, 1, 0f, SettingsPrefs.getPitch(TalkingApplication.getContext()), 0);
  }

  public void setListener(EffectListener listener) {
    this.listener = listener;
  }

  public void run() {
    short[] chunk;
    while (!quit) {
      if (mode == 1) {
        // Play chunks left from an earlier session are dropped before new ones are added.
        pipeline.clearPlay();
        while (true) {
          // The loop ends only after stopProcessing, and only once the record queue is empty, so
          // every frame queued before the stop is still processed.
          if (flushRequested) {
            if (pipeline.isRecordQueueEmpty()) break;
          }
          chunk = pipeline.pollRecord();
          if (chunk != null) {
            // The pitch switch is read for each frame, so turning it on or off takes effect during
            // a session.
            if (SettingsPrefs.isSwitchPitchEnabled(TalkingApplication.getContext())) {
              short[] playChunks = this.stretcher.native_process_short(chunk);
              AudioUtil.applyGain(playChunks, 0, playChunks.length, 3);
              pipeline.enqueuePlay(playChunks);
            } else {
              AudioUtil.applyGain(chunk, 0, chunk.length, 3);
              pipeline.enqueuePlay(chunk);
            }
          } else {
            // While no frame is waiting, checks again every 50 ms instead of blocking.
            try {
              Thread.sleep(50);
            } catch (InterruptedException e) {
            }
          }
        }
        if (listener != null) this.listener.onEffectDone();
      } else if (mode == 2) {
        synchronized (lock) {
          try {
            // startProcessing may have come between the mode check and this lock.
            if (mode == 2) lock.wait();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Throws once quit is set. Clears flushRequested, so the previous stop does not cut the new
   * session short.
   */
  public void startProcessing() {
    if (quit) throw new IllegalStateException("变声线程已停止");
    mode = 1;
    this.flushRequested = false;
    synchronized (lock) {
      lock.notifyAll();
    }
  }

  public void stopProcessing() {
    mode = 2;
    flushRequested = true;
    synchronized (lock) {
      lock.notifyAll();
    }
  }

  public boolean isProcessing() {
    return mode == 1;
  }

  public interface EffectListener {
    void onEffectDone();
  }

}
