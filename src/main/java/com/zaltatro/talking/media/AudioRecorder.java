/*
 * Captures microphone audio at 8000 Hz mono 16-bit in reads of samplesPerRead samples and detects
 * speech by peak level. After speech starts, the reads are collected into frames of 16 reads that
 * go to AudioPipeline's record queue, while VoiceEffectProcessor turns them into play chunks on
 * its own thread. A pass ends after quiet reads last longer than the silence timeout, on
 * requestStop, or when the play queue is full. It then waits for the effect thread to flush before
 * calling the listener, so playback starts after the flush.
 */
package com.zaltatro.talking.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.zaltatro.talking.app.TalkingApplication;
import com.zaltatro.talking.module.setting.SettingsPrefs;
import com.zaltatro.talking.util.Logger;

public class AudioRecorder {

  private int bufferSize;
  private AudioPipeline pipeline;
  private RecordListener listener;
  private AudioRecord audioRecord;
  private short[] readBuffer;
  private int samplesPerRead;
  /**
   * Samples per frame, samplesPerRead * 16. It is static, so all recorders share the value from
   * the latest constructor. Example: a min buffer of 1280 gives 640, which is capped to 512, so
   * the value is 8192.
   */
  public static int delayEstimate;

  private int filledChunks;
  /**
   * Reads per frame; frameBuffer holds exactly this many reads.
   */
  private final int maxChunks = 16;

  /**
   * Static, so every recorder uses the value from the latest refreshSilenceTimeout call.
   */
  private static long silenceTimeoutMs;
  private boolean stopRequested;
  private short[] frameBuffer;
  private VoiceEffectProcessor effects;

  public AudioRecorder(AudioPipeline pipeline, int bufferSize) {
    this.pipeline = pipeline;
    this.filledChunks = 0;
    // samplesPerRead is half the byte buffer size, because each sample takes two bytes, with a cap
    // of 512.
    if ((bufferSize / 2) > 512) {
      this.samplesPerRead = 512;
    } else {
      this.samplesPerRead = bufferSize / 2;
    }
    delayEstimate = samplesPerRead * maxChunks;
    readBuffer = new short[samplesPerRead];
    this.bufferSize = bufferSize;
    effects = new VoiceEffectProcessor(pipeline);
    effects.setListener(effectListener);
    refreshSilenceTimeout();
  }

  /**
   * 1000 ms when the listen-long setting is on, otherwise 250 ms. The value is read at each
   * silence check, so a change takes effect during a pass.
   */
  public void refreshSilenceTimeout() {
    if (SettingsPrefs.isListenLongEnabled(TalkingApplication.getContext())) {
      silenceTimeoutMs = 1000;
    } else {
      silenceTimeoutMs = 250;
    }
  }

  public void updateEffectParams() {
    effects.updateStretchParams();
  }

  /**
   * Field initializers run before the constructor body, so this already exists when the
   * constructor passes it to setListener.
   */
  private final VoiceEffectProcessor.EffectListener effectListener = new RecorderWakeup(this);

  public int getLatency() {
    return delayEstimate;
  }

  public void setListener(RecordListener s) {
    this.listener = s;
  }

  /**
   * Runs on the AudioPipeline worker thread. Each pass opens a new AudioRecord, and finally
   * releases it. The record and message queues are cleared first, so nothing from an earlier pass
   * gets mixed in.
   */
  public void recordLoop() {
    boolean error = false;
    stopRequested = false;
    boolean talking = false;
    long speechStartTime = 0;
    long silenceStartTime = 0;
    try {
      audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
          AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
          bufferSize);
      filledChunks = 0;
      // The queued array is read later by the effect thread, so every frame gets its own new
      // array.
      frameBuffer = new short[delayEstimate];
      pipeline.clearRecordQueue();
      pipeline.clearMessages();
      audioRecord.startRecording();
      silenceStartTime = System.currentTimeMillis();
      long silenceDuration = 0;
      while (!stopRequested && !pipeline.isPlayFull()) {
        audioRecord.read(readBuffer, 0, readBuffer.length);
        AudioUtil.attenuate(readBuffer, 0, readBuffer.length);
        int vol = AudioUtil.peakLevel(readBuffer, readBuffer.length);
        // While talking, every read goes into the frame whether it is loud or quiet.
        if (talking) {
          pipeline.enqueueMessage(AudioUtil.getImagePath(vol));
          this.filledChunks++;
          System.arraycopy(readBuffer, 0, frameBuffer, (filledChunks - 1) * readBuffer.length, readBuffer.length);
          boolean delivered = false;
          if (filledChunks == maxChunks) {
            Logger.log("111", "addRecordData-->");
            pipeline.enqueueRecord(frameBuffer);
            this.filledChunks = 0;
            frameBuffer = new short[delayEstimate];
            delivered = true;
          }
          // Reads above 7 restart the silence timer, so only quiet reads that last
          // silenceTimeoutMs end the pass. Example: with 250 ms and the last loud read at t=1000,
          // the first quiet read at or after t=1250 ends it.
          if (vol <= 7) {
            silenceDuration = System.currentTimeMillis() - silenceStartTime;
            if (silenceDuration >= silenceTimeoutMs) {
              // A frame already queued on this read is not queued again. Otherwise the partly
              // filled frame goes out, and its unfilled tail is zero from the new array.
              if (!delivered) {
                Logger.log("111", "addRecordData222-->");
                pipeline.enqueueRecord(frameBuffer);
                this.filledChunks = 0;
              }
              break;
            }
          } else {
            silenceStartTime = System.currentTimeMillis();
          }
        } else if (!talking && vol > 17) {
          speechStartTime = System.currentTimeMillis();
          pipeline.enqueueMessage(AudioUtil.getImagePath(vol));
          this.filledChunks++;
          System.arraycopy(readBuffer, 0, frameBuffer, (filledChunks - 1) * readBuffer.length, readBuffer.length);
          // Reset the timer
          silenceStartTime = System.currentTimeMillis();
          talking = true;
          effects.startProcessing();
          if (listener != null) listener.onSpeechStart();
        }
      }
    } catch (IllegalStateException e) {
      error = true;
      if (listener != null) listener.onRecordError();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        long recordEndMs = System.currentTimeMillis();
        // Computed once per process from the first session that heard speech: elapsed ms since
        // speech start divided by queued level messages, plus 20. E.g. 3000 ms / 48 + 20 = 82.
        if (AudioPipeline.latency == 0 && pipeline.messageCount() > 0) {
          AudioPipeline.latency = (int) ((recordEndMs - speechStartTime) / pipeline.messageCount()) + 20;
        }
        releaseRecord();
        // Waits until the effect thread drains the record queue and RecorderWakeup notifies. That
        // way playback starts only after every processed frame is queued. The stop is asked under
        // the lock, so the wakeup can't come before the wait.
        if (effects.isProcessing()) {
          synchronized (waitLock) {
            this.effects.stopProcessing();
            waitLock.wait();
          }
        }
      } catch (Exception e) {

      } finally {
        // Runs even after a failure, so the pipeline always learns that the pass ended.
        if (listener != null) listener.onRecordEnd(error);
      }
    }
  }

  /**
   * Shared with RecorderWakeup: recordLoop waits on it, and the effect thread's callback notifies
   * it.
   */
  Object waitLock = new Object();

  /**
   * Can be called from another thread. releaseRecord is synchronized and sets the field to null,
   * so this call and the one in recordLoop's finally release the recorder only once.
   */
  public void requestStop() {
    stopRequested = true;
    releaseRecord();
  }

  private synchronized void releaseRecord() {
    if (audioRecord != null) {
      try {
        audioRecord.stop();
        audioRecord.release();
      } catch (Exception e) {
      }
      audioRecord = null;
    }
  }

  public interface RecordListener {
    void onSpeechStart();

    void onRecordEnd(boolean error);

    void onRecordError();
  }

}
