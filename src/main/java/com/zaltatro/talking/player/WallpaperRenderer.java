/*
 * Plays frame sequences onto a SurfaceView on its own thread, one frame per playNext call. Under
 * this object's lock it picks the frame, advances the indices, starts the sound and fires
 * callbacks. Outside the lock it loads, scales and draws the frame, then sleeps out the delay.
 * setItem swaps items under the same lock, and stop and resume park and wake the thread through
 * this object's monitor.
 */
package com.zaltatro.talking.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.util.List;

class WallpaperRenderer implements Runnable {
    interface RenderCallback {
        void onItemStart(Playlist playlist);

        void onItemProgress(Playlist playlist, int progress);

        void onItemEnd(Playlist playlist);

        void onItemRecycle(Playlist playlist);
    }

    private RenderCallback renderCallback;

    private final int statePlaying = 1;

    private final int stateWaiting = 2;

    /**
     * In the playing state run() calls playNext back to back; in the waiting state it parks until
     * notified.
     */
    private int state = statePlaying;

    private BitmapLoader bitmapLoader;

    private SurfaceHolder surfaceHolder;

    /**
     * Playlist used by the last chosen frame; releaseLast stops its sound and reports it recycled.
     */
    private Playlist lastItem;

    private Playlist currentItem;

    private boolean stopped;

    /**
     * Child of a ShufflePlaylist now playing, 0 for plain items; itemIndex is the next frame
     * within it.
     */
    private int repeatIndex;

    private int itemIndex;

    /**
     * Set by reset, by the last frame of a plain item or of a full shuffle pass, and by setItem
     * from isEnabled. WallpaperController.play accepts items only while it is true.
     */
    private boolean finished = true;

    private int screenHeight;

    private boolean drawEnabled = true;

    private long frameStart;

    private long frameEnd;
    private int frameDelay;

    private Thread thread;

    private int screenWidth;

    private SoundEffectController soundEffect;

    private boolean inRepeat;

    private boolean loopItem;

    WallpaperRenderer(SurfaceView surface) {
        readScreenSize(surface.getContext());

        surfaceHolder = surface.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
        surfaceHolder.setFormat(PixelFormat.RGB_565);

        bitmapLoader = BitmapLoader.getInstance();

        soundEffect = new SoundEffectController(surface.getContext());

        thread = new Thread(this);
        thread.start();
    }

    void setItem(Playlist item) {
        // Cleared before taking the lock, so a frame the drawing thread is already loading is not
        // drawn over the swap.
        drawEnabled = false;
        synchronized (this) {
            // releaseLast must see the old item, and clearing the one-shot cache drops frames
            // decoded for it.
            releaseLast();
            reset();
            bitmapLoader.clearCache();
            currentItem = item;
            drawEnabled = true;
            if (currentItem != null) {
                finished = currentItem.isEnabled();
            }
        }
    }

    void setRenderCallback(RenderCallback callback) {
        this.renderCallback = callback;
    }

    void stop() {
        // Clears the item and parks the thread; notifyAll also ends the end-of-item pause early,
        // which then stays waiting as no item is set.
        setItem(null);
        state = stateWaiting;
        synchronized (this) {
            this.notifyAll();
        }
    }

    void resume() {
        if (state != statePlaying) {
            state = statePlaying;
            synchronized (this) {
                this.notifyAll();
            }
        }
    }

    boolean isWaiting() {
        return state == stateWaiting;
    }

    boolean isFinished() {
        return finished;
    }

    void setDrawEnabled(boolean enabled) {
        drawEnabled = enabled;
    }

    private void readScreenSize(Context context) {
        DisplayMetrics metrics = context.getApplicationContext().getResources()
                .getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    private void reset() {
        repeatIndex = 0;
        itemIndex = 0;
        inRepeat = false;
        finished = true;
    }

    private void releaseLast() {
        // Nothing is released until a frame has been chosen, nor on the first setItem after stop
        // cleared the item.
        if (currentItem != null && lastItem != null) {
            soundEffect.onSoundFinished(lastItem.getStreamId());
            if (renderCallback != null) {
                renderCallback.onItemRecycle(lastItem);
            }
        }
    }

    private void drawBitmap(Bitmap bitmap) {
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas != null) {
            float bmpWidth = bitmap.getWidth();
            float bmpHeight = bitmap.getHeight();
            // Each axis is scaled on its own to fill the screen: a 480x800 frame on 720x1280 gets
            // 1.5 and 1.6; an exact fit skips the matrix.
            float xPlace = screenWidth / bmpWidth;
            float yPlace = screenHeight / bmpHeight;
            if (xPlace == 1 && yPlace == 1) {
                canvas.drawBitmap(bitmap, 0, 0, null);
            } else {
                Matrix matrix = new Matrix();
                matrix.postScale(xPlace, yPlace);
                canvas.drawBitmap(bitmap, matrix, null);
            }
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    private Playlist nextItem() {
        // A ShufflePlaylist yields its child at repeatIndex, or null past the end; a plain item
        // yields itself and resets the shuffle position.
        if (currentItem == null) {
            return null;
        } else if (currentItem instanceof ShufflePlaylist) {
            inRepeat = true;
            ShufflePlaylist holder = (ShufflePlaylist) currentItem;
            return holder.getItem(repeatIndex);
        } else {
            inRepeat = false;
            repeatIndex = 0;
            return currentItem;
        }
    }

    public void run() {
        while (!stopped) {
            if (state == statePlaying) {
                playNext();
            } else if (state == stateWaiting) {
                synchronized (this) {
                    try {
                        // Parked until resume() or stop() notifies, unless resume() came before the
                        // lock. An interrupt just runs the loop again.
                        if (state == stateWaiting) this.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void playNext() {
        boolean prepared = false;
        frameStart = System.currentTimeMillis();
        // Default pace when there is nothing to play, so an empty renderer wakes about ten times a
        // second.
        frameDelay = 100;
        int totalCount = 0;
        int index = 0;
        Playlist next = null;
        synchronized (this) {
            next = nextItem();
            lastItem = next;
            // Saved before it may advance below, so the callbacks name the child just shown.
            int repeat = repeatIndex;

            if (next != null && next.getItems() != null
                    && next.getItems().size() > 0) {
                List items = next.getItems();
                totalCount = items.size();
                // After a plain item's last frame itemIndex equals the frame count; this wraps it
                // so the next call shows frame 0.
                if (itemIndex >= totalCount) {
                    itemIndex = 0;
                }
                frameDelay = next.getFrameDelay();
                loopItem = next.isLoop();
                index = itemIndex;
                itemIndex++;
                String path = (String) items.get(index);
                prepared = fileExists(path);
                if (prepared && index == next.getCallbackIndex()) {
                    soundEffect.play(next);
                }
                // Last frame: a shuffle moves to the next child from frame 0, and past the final
                // one wraps to child 0, sets finished and may reshuffle. With 3 children, ending
                // child 2 gives 3, then 0. A plain item is only marked finished.
                if (index + 1 == totalCount) {
                    if (inRepeat) {
                        repeatIndex++;
                        itemIndex = 0;
                        ShufflePlaylist holder = (ShufflePlaylist) currentItem;
                        if (repeatIndex >= holder.getSize()) {
                            repeatIndex = 0;
                            finished = true;
                        }
                        if (holder.isRepeat() && repeatIndex == 0) {
                            holder.shuffle();
                        }
                    } else {
                        finished = true;
                    }
                }
                if (renderCallback != null) {
                    // Plain item: frame 0 reports start, the last frame reports end, and others
                    // report progress with the frame index; a one-frame item only reports start.
                    if (!inRepeat) {
                        if (index == 0)
                            renderCallback.onItemStart(next);
                        else if (index + 1 == totalCount)
                            renderCallback.onItemEnd(next);
                        else
                            renderCallback.onItemProgress(next, index);
                    } else {
                        // Shuffle: start comes on frame 0 of child 0 and end on the last frame of
                        // the last child. Otherwise progress is reported with the child index,
                        // always naming the ShufflePlaylist.
                        if (repeat == 0 && index == 0)
                            renderCallback.onItemStart(currentItem);
                        else if (repeat + 1 == currentItem.getSize()
                                && index + 1 == totalCount)
                            renderCallback.onItemEnd(currentItem);
                        else
                            renderCallback.onItemProgress(currentItem, repeat);
                    }
                }
            }
        }

        if (prepared) {
            LoadedBitmap loadedBitmap = bitmapLoader.getBitmap(next, index);
            if (loadedBitmap != null) {
                boolean recycle = loadedBitmap.shouldRecycle();
                Bitmap bitmap = loadedBitmap.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    if (drawEnabled) {
                        drawBitmap(bitmap);
                    }
                    // One-shot frames are recycled even when drawing was off; kept frames are
                    // reused later.
                    if (recycle) {
                        bitmap.recycle();
                    }
                }
            }
        }

        frameEnd = System.currentTimeMillis();
        try {
            // A 100 ms delay with 30 ms already spent sleeps 70 ms; a frame that ran longer sleeps
            // 0.
            Thread.sleep(Math.max(0, frameDelay - (frameEnd - frameStart)));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // After the last frame of a non-looping item, pauses up to 200 ms; resume() ends the pause
        // early. Afterwards the same item plays again from frame 0 unless it was replaced, or
        // stop() cleared it, which leaves the renderer parked.
        if (!inRepeat && (index + 1) == totalCount && !loopItem
                && drawEnabled) {
            synchronized (this) {
                state = stateWaiting;
                try {
                    this.wait(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (currentItem != null) state = statePlaying;
            }
        }
    }

    /**
     * A null or empty path, or any error checking the file, counts as missing; the frame is
     * skipped but still timed and reported.
     */
    private boolean fileExists(String path) {
        boolean exists = false;
        if (!TextUtils.isEmpty(path)) {
            try {
                exists = new File(path).exists();
            } catch (Exception e) {
                exists = false;
            }
        }
        return exists;
    }

}
