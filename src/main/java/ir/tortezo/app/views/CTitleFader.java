/*
 * A vertical LinearLayout that shows a bold, single-line, ellipsized title TextView above a
 * description TextView, and swaps their text through a fade. Each setter starts fadeOut on its
 * target view. The fadeOut end listener then sets the new text and starts fadeIn. Both 300 ms
 * fades and the two scale animations are built once in init and shared by both TextViews, so
 * fadeOut holds one listener at a time, the one set by the latest setter call. init must run
 * before any setter, as every constructor does, because the setters use the views and animations
 * it creates. CItem holds one title and description pair with an optional gravity.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CTitleFader extends LinearLayout {


    public TextView title;
    public TextView description;

    /**
     * setFillAfter keeps the final alpha, so a view faded out by fadeOut stays invisible until
     * fadeIn starts on it.
     */
    public AlphaAnimation fadeIn;
    public AlphaAnimation fadeOut;
    public ScaleAnimation scaleOut;
    public ScaleAnimation scaleIn;

    public CTitleFader(Context context) {
        super(context);
        init();
    }

    public CTitleFader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public void init(){

        fadeIn = new AlphaAnimation(0f , 1f);
        fadeIn.setFillAfter(true);
        fadeIn.setFillBefore(true);
        fadeIn.setDuration(300);

        fadeOut = new AlphaAnimation(1f , 0f);
        fadeOut.setFillAfter(true);
        fadeOut.setFillBefore(true);
        fadeOut.setDuration(300);

        // Shrinks from full size to nothing over 100 ms. The pivot fractions 0.5 and 1 of the
        // view's own size put the pivot at the horizontal centre of the bottom edge.
        scaleOut = new ScaleAnimation(1f , 0 ,1f , 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,1f);
        scaleOut.setFillAfter(true);
        scaleOut.setFillBefore(true);
        scaleOut.setDuration(100);

        // Grows from half size to full over 100 ms. The vertical pivot of -2 lies two view heights
        // above the top edge. At scale 0.5 the top sits at -2h + 0.5 × 2h = -h, one height above
        // its place, so the view slides down while it grows.
        scaleIn = new ScaleAnimation(0.5f , 1 ,0.5f , 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,-2f);
        scaleIn.setFillAfter(true);
        scaleIn.setFillBefore(true);
        scaleIn.setDuration(100);

        title = new TextView(getContext());

        title.setTextSize(TypedValue.COMPLEX_UNIT_SP , 25);
        title.setGravity(Gravity.CENTER);
        title.setLines(1);
        title.setSingleLine(true);
        title.setTypeface(null , Typeface.BOLD);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextColor(Color.parseColor("#2c547c"));
        title.setPadding(0 , 0,0,0);

        description = new TextView(getContext());

        if(getResources()
                .getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE) {
            setPortraitParams();
        }else {
            setPortraitParams();
        }

        // Children are added in this order, so in the vertical orientation the title sits above
        // the description.
        addView(title);
        addView(description);


    }

    /**
     * Gives title full width and height and stacks the children vertically. The description's
     * layout parameters are not changed here.
     */
    public void setPortraitParams(){
        title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
    }
    /**
     * Sets both views to width 0 with weight 1, so they split the row's width equally, side by
     * side.
     */
    public void setLandscapeParams(){
        title.setLayoutParams(new LinearLayout.LayoutParams(0 , LinearLayout.LayoutParams.MATCH_PARENT , 1.0f));
        description.setLayoutParams(new LinearLayout.LayoutParams(0 , LinearLayout.LayoutParams.MATCH_PARENT , 1.0f));
        setOrientation(LinearLayout.HORIZONTAL);
    }


    /**
     * Fades title out, then sets the text and fades it back in when fadeOut ends. The listener is
     * attached right after startAnimation, which still works because the end callback comes only
     * after the 300 ms run.
     */
    public void setTitle(final String text){
        title.startAnimation(fadeOut);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                title.setText(text);
                title.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    /**
     * Runs the same fade-out, set-text, fade-in sequence as setTitle, applied to description.
     */
    public void setDescription(final String text){
        description.startAnimation(fadeOut);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                description.setText(text);
                description.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Applies gravity at the end of fadeOut together with the text, so the old text keeps its
     * alignment while it fades out.
     */
    public void setDescription(final String text , final int gravity){
        description.startAnimation(fadeOut);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                description.setGravity(gravity);
                description.setText(text);
                description.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    /**
     * Changes the alignment at once, with no fade.
     */
    public void setDescriptionGravity(final  int gravity){
        description.setGravity(gravity);
    }


    /**
     * Plain holder for one title and description pair. The defaults are empty strings and
     * Gravity.NO_GRAVITY.
     */
    public static class CItem {
        public String title = "";
        public String description = "";
        public int gravity = Gravity.NO_GRAVITY;
        public CItem(){

        }
        public CItem(String title , String desc){
            this.title = title;
            this.description = desc;
        }

        public CItem(String title , String desc, int gravity){
            this.title = title;
            this.description = desc;
            this.gravity = gravity;
        }
    }

}
