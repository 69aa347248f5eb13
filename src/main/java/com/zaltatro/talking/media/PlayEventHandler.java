/*
 * Passes AudioPlayer callbacks on to the scene. At playback start it plays the recording
 * animation, which is fed by the pipeline's message queue. At playback end it turns off drawing
 * and stops the scene. Both steps happen only while the pipeline is active.
 */
package com.zaltatro.talking.media;

import com.zaltatro.talking.util.AnimationFactory;

class PlayEventHandler implements AudioPlayer.PlayListener {

  final AudioPipeline pipeline;

  PlayEventHandler(AudioPipeline pipeline) {
    this.pipeline = pipeline;
  }

  @Override
  public void onPlayStart() {
    if (pipeline.isActive()) {
      pipeline.controller.play(AnimationFactory.createRecordingAnimation(pipeline.messageQueue));
    }
  }

  @Override
  public void onPlayEnd() {
    if (pipeline.isActive()) {
      pipeline.sceneAdapter.setDrawEnabled(false);
      pipeline.sceneAdapter.stop();
    }
  }

}
