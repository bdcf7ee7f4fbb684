/*
 * A square-cropped image that turns continuously about its center while it is attached and
 * visible. init builds one RotateAnimation that every start reuses. The spinning flag decides
 * whether attaching to the window or becoming visible restarts the rotation; detaching or hiding
 * cancels it. stopSpinning does not clear spinning, so a later attach or setVisibility(VISIBLE)
 * starts the rotation again.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import ir.tortezo.app.R;

public class SpinnerProgress extends ImageView {

    private Animation anim;
    /**
     * Starts true, so a newly created view spins as soon as it is attached, with no startSpinning
     * call needed.
     */
    private boolean spinning = true;

    public SpinnerProgress(Context context) {
        super(context);
        init();
    }

    public SpinnerProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpinnerProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setAdjustViewBounds(true);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        setImageResource(R.mipmap.loading);
        // The pivot is 0.5 of the view's own width and height, so the image turns in place around
        // its center.
        anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        // One full 0 to 360 degree turn every 1900 ms; the linear interpolator keeps the speed
        // constant.
        anim.setDuration(1900);
        anim.setFillBefore(true);
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        // Integer.MAX_VALUE repeats make the rotation effectively endless. The fill settings keep
        // the animation's transformation applied before it starts and after it ends.
        anim.setRepeatCount(Integer.MAX_VALUE);
    }

    public void startSpinning() {
        startAnimation(anim);
        spinning = true;
    }

    private void _startSpinning(){
        startAnimation(anim);
        spinning = true;
    }

    public void stopSpinning() {
        anim.cancel();
        clearAnimation();
    }

    private void _stopSpinning(){
        anim.cancel();
        clearAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (spinning)
            _startSpinning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (spinning)
            _stopSpinning();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Super runs first, so the visibility change applies either way. Both INVISIBLE and GONE
        // cancel the rotation.
        if (visibility != View.VISIBLE)
        {
            if (spinning)
                _stopSpinning();
        }
        else
        {
            if (spinning)
                _startSpinning();
        }
    }
}
