/*
 * An ImageView that shows either one idle drawable or cycles through an array of drawables on a
 * timer. startAnimating and idle set the state, cancel any running Animator, and then either post
 * a new one or show the idle image. The Animator runs on the Handler built in init, advances one
 * frame and reposts itself every duration milliseconds while the state stays animating. The
 * offScreen flag lets frames keep advancing without touching the view, and the current image is
 * pushed again when the view comes back on screen.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AnimatingIcon extends ImageView {
    public static final int STATE_IDLE = 0;
    public static final int STATE_ANIMATING = 1;

    private int _state = STATE_IDLE;

    /**
     * The one live frame runnable, or null when nothing is scheduled; getAnimator builds a fresh
     * one after each cancel.
     */
    private Animator animator = null;
    /**
     * Delay in milliseconds between frames; it is read on every repost, so a change takes effect
     * at the next frame.
     */
    private long duration = 1000;
    private Handler handler = null;
    private int resource = 0;
    /**
     * While true, only forced setImage calls reach the view.
     */
    private boolean offScreen = false;
    private int idleResource = 0;
    /**
     * Starts as one entry of 0, so animating before setAnimatingResources shows resource 0.
     */
    private int[] animatingResources = new int[1];
    /**
     * Index of the frame shown last.
     */
    private int step = 0;

    public AnimatingIcon(Context context) {
        super(context);
        init();
    }

    public AnimatingIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimatingIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        // Handler() binds to the looper of the constructing thread, so frames are stepped on that
        // thread.
        handler = new Handler();
    }

    public AnimatingIcon idle() {
        _state = STATE_IDLE;
        removeCallbacks();
        stepIdle();
        return this;
    }

    public AnimatingIcon startAnimating() {
        _state = STATE_ANIMATING;
        // Cancelling first keeps a second start call from leaving two runnables reposting side by
        // side.
        removeCallbacks();
        handler.post(getAnimator());
        return this;
    }

    public int getState() {
        return _state;
    }

    public boolean isAnimating() {
        return (_state == STATE_ANIMATING);
    }

    public void stepIdle() {
        this.resource = idleResource;
        setImage();
    }

    /**
     * The index moves before it is read and wraps at the end. With three frames and step at 0,
     * successive calls show indexes 1, 2, 0, 1. An empty array shows resource 0.
     */
    public void stepAnimating() {
        if (animatingResources.length == 0) {
            this.resource = 0;
        } else {
            if (animatingResources.length <= step + 1)
                step = 0;
            else
                step++;
            this.resource = animatingResources[step];
        }
        setImage();
    }

    private void removeCallbacks() {
        if (animator == null)
            return;
        // The flag makes a run that was already dequeued return without stepping, and
        // removeCallbacks drops one still in the queue.
        animator.cancel();
        handler.removeCallbacks(animator);
        animator = null;
    }

    private Runnable getAnimator() {
        if (animator == null)
            animator = new Animator();
        return animator;
    }

    public AnimatingIcon setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public void setIdleResource(int resource) {
        this.idleResource = resource;
        this.resource = idleResource;
        // Forced, so the new idle image appears even while the view is off screen.
        setImage(true);
    }

    public void setAnimatingResources(int[] resources) {
        // Resetting keeps step from pointing past the end of a shorter new array.
        resetStep();
        this.animatingResources = resources;
    }

    public void resetStep() {
        this.step = 0;
    }

    public void setOffScreen(boolean offScreen) {
        this.offScreen = offScreen;
        // Coming back on screen pushes the current frame, which may have advanced while hidden.
        if (offScreen != true) {
            setImage(true);
        }
    }

    public void setOffScreen() {
        setOffScreen(true);
    }

    private void setImage(boolean force) {
        if (offScreen != true || force == true) {
            setImageResource(resource);
        }
    }

    private void setImage() {
        setImage(false);
    }

    private final class Animator implements Runnable {
        private boolean cancelled = false;

        @Override
        public void run() {
            // A cancelled run neither steps nor reposts, which ends the chain.
            if (isCancelled()) return;

            if (isAnimating()) {
                stepAnimating();
                handler.postDelayed(this, duration);
            } else {
                // If the state is idle, the idle image is shown once and no repost follows.
                stepIdle();
            }
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }
}
