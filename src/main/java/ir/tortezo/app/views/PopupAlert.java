/*
 * Shows a colored in-app banner by adding a custom row view to a given container, or to a Window's
 * decor view, and sliding it in and out with R.anim.alert_in and R.anim.alert_out. The static
 * makeAlert factories build the AlertView, set its text and optional icon, and apply a style.
 * Chained setters can adjust the alert before show is called. show posts its work to the target
 * view's queue, adds the banner once at the requested gravity and restarts the slide-in. dismiss
 * plays the slide-out and removes the banner when it ends.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import ir.tortezo.app.R;
import ir.tortezo.app.utils.Utils;

public class PopupAlert {

    /**
     * Style codes read by setStyle. Any other value leaves the background unchanged and sets white
     * text.
     */
    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_PRIMARY = 1;
    public static final int STYLE_DANGER = 2;
    public static final int STYLE_WARNING = 3;
    public static final int STYLE_SUCCESS = 4;
    public static final int STYLE_INFO = 5;

    private static final int COLOR_PRIMARY = Color.parseColor("#428bca");
    private static final int COLOR_SUCCESS = Color.parseColor("#5cb85c");
    private static final int COLOR_INFO = Color.parseColor("#5bc0de");
    private static final int COLOR_DANGER = Color.parseColor("#d9534f");
    private static final int COLOR_DEFAULT = Color.parseColor("#f9f9f9");
    private static final int COLOR_WARNING = Color.parseColor("#ff9800");
    private static final Drawable BACK_DRAWABLE = new BitmapDrawable();

    /**
     * The banner view itself, despite the field's name. It is always an AlertView, which setStyle
     * relies on when it casts.
     */
    private View window = null;

    /**
     * An icon of 0 hides the icon, as setIconResource shows. The alert comes back in the light
     * default style with black text.
     */
    public static PopupAlert makeAlert(Context context, String hint, int icon) {
        final AlertView view = new AlertView(context);
        final PopupAlert alert = new PopupAlert();
        alert.window = view;
        view.setText(hint);
        view.setIconResource(icon);
        return alert.setStyle(STYLE_DEFAULT).setAnimationStyle(R.style.alert_animation);
    }

    public static PopupAlert makeAlert(Context context, String hint) {
        return makeAlert(context, hint, 0);
    }

    /**
     * Uses the connection_error string resource as the banner text.
     */
    public static final PopupAlert makeNetErrorAlert(Context context) {
        return makeNetErrorAlert(context, context.getResources().getString(R.string.connection_error));
    }

    /**
     * The listener is set on the whole banner, so a tap anywhere on it fires. It returns this for
     * chaining.
     */
    public final PopupAlert onClick(final View.OnClickListener listener) {
        window.setOnClickListener(listener);
        return this;
    }

    /**
     * Builds the alert with the pill icon, then restyles it to STYLE_DANGER, which swaps the
     * background and turns the text white.
     */
    public static final PopupAlert makeNetErrorAlert(Context context, String hint) {
        final PopupAlert alert = PopupAlert.makeAlert(context, hint, R.mipmap.pill);
        alert.setStyle(STYLE_DANGER);
        return alert;
    }

    /**
     * Text color starts as white, and only STYLE_DEFAULT, with its light COLOR_DEFAULT background,
     * switches it to black. Example: setStyle(STYLE_DANGER) gives a COLOR_DANGER background with
     * white text.
     */
    public PopupAlert setStyle(int style) {
        int color = Color.WHITE;
        switch (style) {
            case STYLE_INFO:
                window.setBackgroundColor(COLOR_INFO);
                break;
            case STYLE_DANGER:
                window.setBackgroundColor(COLOR_DANGER);
                break;
            case STYLE_DEFAULT:
                window.setBackgroundColor(COLOR_DEFAULT);
                color = Color.BLACK;
                break;
            case STYLE_PRIMARY:
                window.setBackgroundColor(COLOR_PRIMARY);
                break;
            case STYLE_WARNING:
                window.setBackgroundColor(COLOR_WARNING);
                break;
            case STYLE_SUCCESS:
                window.setBackgroundColor(COLOR_SUCCESS);
                break;
        }
        ((AlertView) window).setTextColor(color);
        return this;
    }

    /**
     * Anchors the banner to the window's decor view at the bottom left.
     */
    public void show(Window activity) {
        show(activity.getDecorView(), Gravity.BOTTOM | Gravity.LEFT);
    }

    public void show(Window activity, int gravity) {
        show(activity.getDecorView(), gravity);
    }

    public void show(View view) {
        show(view, Gravity.BOTTOM | Gravity.LEFT);
    }

    /**
     * Removal waits for onAnimationEnd, so the banner stays attached while it slides out. If show
     * runs first, it detaches this listener before cancelling, and the banner is kept.
     */
    public void dismiss() {
        final Animation slide = AnimationUtils.loadAnimation(window.getContext(), R.anim.alert_out);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (window.getParent() != null) {
                    ((ViewGroup) (window.getParent())).removeView(window);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        window.startAnimation(slide);
    }

    /**
     * v is cast to ViewGroup, so it must be one. The work runs later from v's message queue. A
     * banner that already has a parent stays where it is, and the new gravity is not applied to
     * it.
     */
    public void show(final View v, final int gravity) {
        v.post(new Runnable() {
            @Override
            public void run() {
                final Animation slide = AnimationUtils.loadAnimation(window.getContext(), R.anim.alert_in);
                // Adding only while detached lets repeated show calls reuse the same banner
                // instead of adding it twice. The FrameLayout params carry the requested gravity.
                if (window.getParent() == null) {
                    ((ViewGroup) v).addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
                }
                // Any running in or out animation has its listener detached and is cancelled before
                // the slide-in restarts, so a cancelled slide-out does not remove the alert.
                final Animation animation = window.getAnimation();
                if (animation != null) {
                    animation.setAnimationListener(null);
                    animation.cancel();
                }
                window.clearAnimation();
                window.startAnimation(slide);
            }
        });
    }

    public PopupAlert setAnimationStyle(int animationStyle) {
        return this;
    }

    /**
     * A horizontal row with the text added before the icon, so the icon follows it at the end. The
     * text takes all remaining width through weight 1 and is right-aligned.
     */
    private static final class AlertView extends LinearLayout {

        private ImageView icon = null;
        private TextView txt = null;

        public AlertView(Context context) {
            super(context);
            init();
        }

        private void init() {
            setGravity(Gravity.CENTER_VERTICAL);
            setOrientation(HORIZONTAL);
            int padding = (int) Utils.dp(8);
            // The row gets 8dp on the left, top and bottom and 16dp on the right, and
            // the text repeats the same padding inside.
            setPadding(padding, padding, padding * 2, padding);

            this.icon = new ImageView(getContext());
            this.icon.setLayoutParams(new LayoutParams((int) Utils.dp(30), (int) Utils.dp(30)));
            this.txt = new TextView(getContext());
            this.txt.setGravity(Gravity.RIGHT);
            this.txt.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            this.txt.setPadding(padding, padding, padding * 2, padding);
            this.txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            addView(this.txt);
            addView(this.icon);
        }

        public void setText(String txt) {
            this.txt.setText(txt);
        }

        /**
         * Resource 0 hides the icon and is still passed on to setImageResource; any other id makes
         * the icon visible before it is set.
         */
        public void setIconResource(int res) {
            if (res == 0) {
                if (icon.getVisibility() != GONE) {
                    icon.setVisibility(GONE);
                }
            } else {
                if (icon.getVisibility() != VISIBLE) {
                    icon.setVisibility(VISIBLE);
                }
            }
            this.icon.setImageResource(res);
        }

        public void setTextColor(int c) {
            this.txt.setTextColor(c);
        }
    }

    private static final class PopupAlertWindow extends PopupWindow {

    }
}
