/*
 * Plays the queued PCM chunks from AudioPipeline through one streaming AudioTrack (8000 Hz mono
 * 16-bit) and tells a PlayListener when each pass starts and ends.
 */
package com.zaltatro.talking.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlayer {
  public interface PlayListener {
    void onPlayStart();
    void onPlayEnd();
  }

  private PlayListener listener;
  private AudioPipeline pipeline;
  private AudioTrack track;
  private short[] buffer;
  private boolean stopRequested;

  /**
   * trackBufferSize sizes the AudioTrack buffer. bufferSize is the sample count written per frame
   * and should match the recorder frame length.
   */
  public AudioPlayer(AudioPipeline pipeline, int trackBufferSize, int bufferSize) {
    // The one AudioTrack is made here and reused for every play pass.
    this.pipeline = pipeline;
    track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
        AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, trackBufferSize, AudioTrack.MODE_STREAM);
    buffer = new short[bufferSize];
  }

  public void setListener(PlayListener s) {
    this.listener = s;
  }

  /**
   * Runs on the AudioPipeline worker thread until the play queue is empty or requestStop sets the
   * flag. The flag is cleared on entry, so a stop requested before play() begins has no effect on
   * this pass.
   */
  public void play() {
    this.stopRequested = false;
    try {
      track.play();
      if (listener != null) listener.onPlayStart();
      for (; !stopRequested && !pipeline.isPlayEmpty(); ) {
        short[] chunk = pipeline.pollPlay();
        if (chunk != null) {
          // Each chunk is copied to the start of the fixed buffer and the whole buffer length is
          // written. A chunk longer than the buffer throws, and the catch ends the pass.
          System.arraycopy(chunk, 0, buffer, 0, chunk.length);
          track.write(this.buffer, 0, this.buffer.length);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // onPlayEnd runs even when a write failed, and the nested finally stops the track even if
      // the listener throws.
      try {
        if (listener != null) listener.onPlayEnd();
      } catch (Exception e) {
      } finally {
        try {
          track.stop();
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Only sets a flag, which the loop sees before it takes the next chunk.
   */
  public void requestStop() {
    this.stopRequested = true;
  }

}
