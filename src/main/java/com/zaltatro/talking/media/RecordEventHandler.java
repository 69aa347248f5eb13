/*
 * Passes AudioRecorder callbacks on to the pipeline and the user: speech start plays the ting
 * animation, a record end without error moves the pipeline to playback, and a recorder error shows
 * one toast per process.
 */
package com.zaltatro.talking.media;

import com.zaltatro.talking.app.TalkingApplication;
import com.zaltatro.talking.util.AnimationFactory;

class RecordEventHandler implements AudioRecorder.RecordListener {

  final AudioPipeline pipeline;

  RecordEventHandler(AudioPipeline pipeline) {
    this.pipeline = pipeline;
  }

  @Override
  public void onSpeechStart() {
    if (pipeline.isActive()) {
      pipeline.controller.play(AnimationFactory.createTingAnimation());
    }
  }

  @Override
  public void onRecordEnd(boolean isError) {
    // Skipped after stop(), so a stopped pipeline does not begin playback again.
    if (!isError && pipeline.isActive()) {
      pipeline.startPlay();
    }
  }

  @Override
  public void onRecordError() {
    if (!AudioPipeline.errorShown) {
      AudioPipeline.errorShown = true;
      TalkingApplication.showToast("录音机出错。可能由同时开启其他录音软件导致，请检查后再试。");
    }
  }

}
