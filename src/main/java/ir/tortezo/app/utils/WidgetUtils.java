package ir.tortezo.app.utils;

import android.view.View;
import android.view.animation.Animation;

public class WidgetUtils {

    /**
     * Plays anim on v and sets v GONE when it ends, so the view stays drawn while it animates out.
     */
    public static final void takeOut(final View v, Animation anim) {
        AnimationUtils.stopPreviousAnimation(v);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(anim);
    }
}
