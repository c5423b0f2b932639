/*
 * Animates by posting itself a Runnable every 50 ms that swaps the image to the next frame,
 * keeping only a running flag, a frame index and a pass counter. startAnimation shows the first
 * frame and schedules the loop, showNextFrame advances it and ends it after the set number of
 * passes, and stopAnimation or reset cancel the pending post.
 */
package um.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import um.util.ImageResources;

/**
 * Plays a list of drawables frame by frame. Without frames of its own it plays the plane.
 */
public class FrameImageView extends ImageView {
    private static final long FRAME_MILLIS = 50;

    private int[] frames = ImageResources.getInstance().getPlaneFrames();
    /** Times to play again after the first; -1 repeats forever. */
    private int repeatCount;
    private int frame;
    private int played;
    private boolean running;
    private final Runnable nextFrame = this::showNextFrame;

    public FrameImageView(Context context) {
        super(context);
    }

    public FrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationFrames(int[] frames) {
        this.frames = frames;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void startAnimation() {
        // A second start while running is ignored, and with no frames nothing plays.
        if (running || frames == null || frames.length == 0) {
            return;
        }
        running = true;
        frame = 0;
        played = 0;
        setImageResource(frames[0]);
        postDelayed(nextFrame, FRAME_MILLIS);
    }

    public void stopAnimation() {
        running = false;
        removeCallbacks(nextFrame);
    }

    /** Stops and goes back to the first frame. */
    public void reset() {
        stopAnimation();
        frame = 0;
        if (frames != null && frames.length > 0) {
            setImageResource(frames[0]);
        }
    }

    private void showNextFrame() {
        if (!running) {
            return;
        }
        frame++;
        if (frame == frames.length) {
            frame = 0;
            played++;
            // Example with 3 frames and repeatCount 1: frames 0,1,2,0,1,2 show, then the second
            // wrap makes played 2, above 1, and the view stays on the last frame.
            if (repeatCount >= 0 && played > repeatCount) {
                running = false;
                return;
            }
        }
        setImageResource(frames[frame]);
        postDelayed(nextFrame, FRAME_MILLIS);
    }
}
