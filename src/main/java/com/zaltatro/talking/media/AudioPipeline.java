/*
 * Records speech and plays it back on one worker thread whose state selects the action: 0 records
 * through AudioRecorder, 1 plays through AudioPlayer, and 2 parks on lock. Once speech starts,
 * recorded frames go into the record queue. VoiceEffectProcessor's thread turns them into chunks
 * in the play queue, and each microphone read adds a level string to the message queue for the
 * animation. Callers switch modes with start, startPlay and stop, and RecordEventHandler calls
 * startPlay when a recording ends, so playback follows speech on its own. The queue methods are
 * synchronized on the instance.
 */
package com.zaltatro.talking.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import com.zaltatro.talking.player.SceneAdapter;
import com.zaltatro.talking.player.WallpaperController;
import com.zaltatro.talking.util.AnimationFactory;

import java.util.concurrent.LinkedBlockingQueue;

public class AudioPipeline implements Runnable {

  private Object lock = new Object(); //同步解锁锁
  private Thread worker;  //音频流线程，负责录音和播放
  private boolean stopped; //是否停止标志
  private boolean needsSleep; //播放结束后再次录音前是否先等待一秒

  /**
   * Gets one AudioUtil.getImagePath string per microphone read while speech is captured.
   * PlayEventHandler hands this queue itself to the playback animation, and recordLoop clears it
   * at the start of each pass.
   */
  LinkedBlockingQueue messageQueue;
  private AudioRecorder recorder;  //录音包装类
  private AudioPlayer player;      //播放包装类

  /**
   * Set by AudioRecorder at the end of the first pass that queued messages, then kept for the life
   * of the process; 0 means not yet measured.
   */
  public static int latency;

  private LinkedBlockingQueue recordQueue;
  private LinkedBlockingQueue playQueue;

  private int state = 2; //0正在录音，1正在播放，2静止

  WallpaperController controller;
  SceneAdapter sceneAdapter;

  private AudioRecorder.RecordListener recordCallback;
  private AudioPlayer.PlayListener playCallback;

  private static AudioPipeline instance;

  /**
   * sceneAdapter is used only on the first call. Later calls ignore it and return the existing
   * instance.
   */
  public static synchronized AudioPipeline getInstance(SceneAdapter sceneAdapter) {
    if (instance == null) {
      instance = new AudioPipeline(sceneAdapter);
    }
    return instance;
  }

  /**
   * Both min-buffer queries use 8000 Hz mono 16-bit PCM, the format that AudioRecorder and
   * AudioPlayer open. The player frame length is the recorder's latency value, so each play write
   * holds as many samples as one recorded frame. The worker starts here, sees state 2 and parks
   * until start() or startPlay().
   */
  private AudioPipeline(SceneAdapter sceneAdapter) {
    this.recordCallback = new RecordEventHandler(this);
    this.playCallback = new PlayEventHandler(this);
    this.sceneAdapter = sceneAdapter;
    this.controller = sceneAdapter.getPlayer();
    this.recordQueue = new LinkedBlockingQueue();
    this.playQueue = new LinkedBlockingQueue();
    this.messageQueue = new LinkedBlockingQueue();
    int recSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
    int playSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
    recorder = new AudioRecorder(this, recSize);
    int frameSize = recorder.getLatency();
    player = new AudioPlayer(this, Math.max(frameSize, playSize), frameSize);
    recorder.setListener(this.recordCallback);
    player.setListener(this.playCallback);
    //Calculate the max chunks nums
    this.maxPlayChunks = 120000 / frameSize + 1;
    worker = new Thread(this);
    worker.start();
  }

  /**
   * Field initializers run before the constructor body, so the constructor always replaces this
   * 150.
   */
  private int maxPlayChunks = 150;

  public synchronized void enqueueRecord(short[] chunk) {
    try {
      // The queue has no capacity bound, so put does not block here in practice.
      recordQueue.put(chunk);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns null instead of waiting when the queue is empty; the effect thread then sleeps and
   * retries.
   */
  public synchronized short[] pollRecord() {
    return (short[]) recordQueue.poll();
  }

  public synchronized boolean isRecordQueueEmpty() {
    return this.recordQueue.size() == 0;
  }

  public synchronized void clearRecordQueue() {
    this.recordQueue.clear();
  }

  public synchronized void enqueuePlay(short[] chunk) {
    try {
      playQueue.put(chunk);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  public synchronized short[] pollPlay() {
    return (short[]) playQueue.poll();
  }

  /**
   * recordLoop checks this and ends the capture once this many chunks are waiting to play.
   */
  public synchronized boolean isPlayFull() {
    return playQueue.size() >= maxPlayChunks;
  }

  public synchronized boolean isPlayEmpty() {
    return playQueue.size() == 0;
  }

  public synchronized void clearPlay() {
    playQueue.clear();
  }

  public synchronized void enqueueMessage(String msg) {
    try {
      messageQueue.put(msg);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public synchronized int messageCount() {
    return messageQueue.size();
  }

  public synchronized void clearMessages() {
    messageQueue.clear();
  }

  /**
   * Each turn of the loop runs one whole record or play pass and then reads state again. The loop
   * ends only when stopped is set.
   */
  public void run() {
    while (!stopped) {
      if (state == 0) {
        // needsSleep is set after every play pass, so the first recording after playback starts
        // one second later. state is checked again after the sleep because stop() or startPlay()
        // may have run in the meantime.
        if (needsSleep) {
          needsSleep = false;
          try {
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        if (state == 0) {
          recorder.recordLoop();
        }
      } else if (state == 1) {
        // Returns when the play queue is empty or requestStop is called, and state stays at 1, so
        // the next change has to come from a callback or a caller.
        player.play();
        needsSleep = true;
      } else if (state == 2) {
        synchronized (lock) {
          try {
            // stop() does not notify. The worker finishes its current record or play pass and then
            // parks here until start() or startPlay(), unless one of them came before the lock.
            if (state == 2) lock.wait();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  public boolean isRecording() {
    return state == 0;
  }

  public boolean isIdle() {
    return state == 2;
  }

  /**
   * state is set before the player is stopped, so when play() returns the worker goes straight to
   * recording. The thread is recreated only if it has ended, and notifyAll wakes it if it is
   * parked in state 2.
   */
  public void start() {
    setState(0);
    player.requestStop();
    controller.play(AnimationFactory.createRandomAnimation());
    synchronized (lock) {
      try {
        if (!worker.isAlive()) {
          stopped = false;
          worker = new Thread(this);
          worker.start();
        }
      } catch (Exception e) {

      }
      lock.notifyAll();
    }
  }

  /**
   * The recorder is stopped after state becomes 1, so when recordLoop returns the worker moves on
   * to playback. RecordEventHandler calls this on the worker thread itself at the end of a
   * recording, and then the notify finds no waiter.
   */
  public void startPlay() {
    setState(1);
    recorder.requestStop();
    synchronized (lock) {
      lock.notifyAll();
    }
  }

  /**
   * Does nothing when already idle. It sets state before stopping the recorder and player, so
   * their end callbacks see isActive() false and start no playback or animation. forceStop runs
   * even when idle and stops both before setting state 2.
   */
  public void stop() {
    if (state != 2) {
      setState(2);
      recorder.requestStop();
      player.requestStop();
    }
  }

  public void forceStop() {
    this.recorder.requestStop();
    this.player.requestStop();
    setState(2);
  }

  private synchronized void setState(int s) {
    this.state = s;
  }

  /**
   * The event handlers check this so they can ignore callbacks that arrive after a stop.
   */
  final boolean isActive() {
    return this.state != 2;
  }

  /**
   * Lets RecordEventHandler show the recorder error toast at most once per process.
   */
  static boolean errorShown = false;

  //Reload the silence settings
  public void reloadSettings() {
    recorder.refreshSilenceTimeout();
  }

  public void updateEffects() {
    this.recorder.updateEffectParams();
  }

}
