/*
 * Plays alpha and scale animations on a view, and each call first cancels whatever animation the
 * view already runs through stopPreviousAnimation, so calls can interrupt each other. The end
 * state is held only by fill-after drawing. The view's alpha, scale and visibility properties are
 * left as they were, which is why a faded-out view still counts as VISIBLE and can be faded back
 * in.
 */
package ir.tortezo.app.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

public class AnimationUtils {

    /**
     * Duration in milliseconds for the overloads that take no duration.
     */
    private final static int DEFAULT_DURATION = 1000;

    public static final void fadeOut(final View v) {
        fadeOut(v, DEFAULT_DURATION);
    }

    public static final void fadeIn(final View v) {
        fadeIn(v, DEFAULT_DURATION);
    }

    public static final void fadeOut(final View v, int duration) {
        // Views that are INVISIBLE or GONE are left alone, and so is any animation they are
        // running.
        if (v.getVisibility() != View.VISIBLE)
            return;
        stopPreviousAnimation(v);
        AlphaAnimation anim = new AlphaAnimation(v.getAlpha(), 0);
        anim.setDuration(duration);

        anim.setFillEnabled(true);
        // Fill-after keeps alpha 0 drawn once the animation ends, while getAlpha() keeps its old
        // value.
        anim.setFillAfter(true);
        anim.setFillBefore(true);
        v.clearAnimation();
        v.startAnimation(anim);
    }

    public static final void fadeIn(View v, int duration) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        // A fadeOut leaves the real alpha at 1 and only draws its end value, so the fade starts
        // from the alpha that the previous animation draws now.
        Transformation drawn = new Transformation();
        if (v.getAnimation() != null)
            v.getAnimation().getTransformation(android.view.animation.AnimationUtils.currentAnimationTimeMillis(), drawn);
        stopPreviousAnimation(v);

        AlphaAnimation anim = new AlphaAnimation(v.getAlpha() * drawn.getAlpha(), 1);
        anim.setDuration(duration);

        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        anim.setFillBefore(true);

        v.startAnimation(anim);
    }

    public static final void scaleTo(View v, float scale) {
        scaleTo(v, scale, DEFAULT_DURATION);
    }

    public static final void scaleTo(View v, float scale, int duration) {
        stopPreviousAnimation(v);
        // The pivot is at half the view's width and 1.3 times its height, below its bottom edge,
        // so scaling also shifts the content vertically. The animation starts from the scale
        // properties, not from a scale that an earlier scaleTo left drawn.
        ScaleAnimation anim = new ScaleAnimation(v.getScaleX(), scale, v.getScaleY(), scale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.3f);

        anim.setDuration(duration);

        anim.setFillEnabled(false);
        anim.setFillAfter(true);
        anim.setFillBefore(true);

        v.startAnimation(anim);
    }

    public static final void stopPreviousAnimation(View v) {
        Animation anim = v.getAnimation();
        if (anim != null) {
            anim.cancel();
            v.clearAnimation();
        }
    }

}
