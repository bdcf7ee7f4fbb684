/*
 * A horizontal header bar built in code: a weighted column holding a title and an optional status
 * line, followed by an optional circular icon. The status and icon setters hide their view when
 * given null or 0 and reveal it again when given a value, so callers can toggle these parts
 * without tracking visibility. All sizes in init are scaled by the display density.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class BaseActionBar extends LinearLayout {
    protected TextView title, status;
    protected CircleImageView icon;
    protected ImageButton more;

    public BaseActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseActionBar(Context context) {
        super(context);
        init();
    }

    public void init() {
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);
        // Density is truncated to an int. On a 1.5 screen the padding is 8 px and the icon 35 px;
        // on a 3.0 screen they are 24 px and 105 px.
        final int density = (int) getResources().getDisplayMetrics().density;
        final int padding = density * 8;
        setPadding(padding, padding, padding, padding);

        icon = new CircleImageView(getContext());
        final int size = 35 * density;
        icon.setLayoutParams(new LayoutParams(size, size));
        icon.setVisibility(GONE);

        LinearLayout text = new LinearLayout(getContext());
        // A right padding of twice the base padding separates the text from the icon that follows
        // it.
        text.setPadding(0, 0, padding * 2, 0);
        text.setOrientation(LinearLayout.VERTICAL);
        text.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // Zero width with weight 1 lets the text column take all the space the icon leaves.
        text.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        title = new TextView(getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        title.setGravity(Gravity.RIGHT);
        text.addView(title);
        status = new TextView(getContext());
        status.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        status.setGravity(Gravity.RIGHT);
        status.setVisibility(GONE);
        text.addView(status);
        addView(text);

        // Added after the text, so the icon sits at the end of the row.
        addView(icon);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setStatus(String status) {
        // Null hides the status line, but the previous text stays in the view.
        if (status == null) {
            this.status.setVisibility(GONE);
            return;
        }
        if (this.status.getVisibility() == GONE)
            this.status.setVisibility(VISIBLE);
        this.status.setText(status);
    }

    public void setStatusTextColor(int color) {
        this.status.setTextColor(color);
    }

    public void setIconDrawable(Drawable drawable) {
        // Null hides the icon and clears its image, so the old picture isn't kept.
        if (drawable == null) {
            icon.setVisibility(GONE);
            icon.setImageBitmap(null);
            return;
        }
        if (icon.getVisibility() == GONE)
            icon.setVisibility(VISIBLE);
        icon.setImageDrawable(drawable);
    }

    public void setIconResource(int resource) {
        // Resource id 0 is treated as no icon.
        if (resource == 0) {
            icon.setVisibility(GONE);
            icon.setImageBitmap(null);
            return;
        }

        if (icon.getVisibility() == GONE)
            icon.setVisibility(VISIBLE);
        icon.setImageResource(resource);
    }

    public void setIconBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            icon.setVisibility(GONE);
            icon.setImageDrawable(null);
            return;
        }
        if (icon.getVisibility() == GONE)
            icon.setVisibility(VISIBLE);
        icon.setImageBitmap(bitmap);
    }

    /**
     * Puts the drawable at the right side of the text. With null, the compound padding is set to
     * zero so no gap remains.
     */
    public void setDrawable(TextView tv, Drawable d) {
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        if (d == null)
            tv.setCompoundDrawablePadding(0);
    }

    public void setDrawable(TextView tv, int id) {
        setDrawable(tv, getResources().getDrawable(id));
    }
}
