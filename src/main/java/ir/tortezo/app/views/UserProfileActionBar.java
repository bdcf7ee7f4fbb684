/*
 * A horizontal bar that shows a user's name and a status line beside a circular avatar. setUser
 * stores the user and fills both texts through initValues. While attached, the bar listens to
 * NotificationCenter for USER_UPDATED. An update whose user has the same userId reruns initValues
 * through post. The avatar starts with a fixed drawable and is public so callers can set its
 * image.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.tortezo.app.R;
import ir.tortezo.app.components.NotificationCenter;
import ir.tortezo.app.models.User;
import ir.tortezo.app.utils.TimeUtils;

public class UserProfileActionBar extends LinearLayout {

    public CircleImageView icon;
    private TextView name;
    private TextView status;
    private ImageButton more;
    private User user;
    private NotificationCenter.Delegate listener;

    private Runnable runnable = null;
    private Handler handler = null;

    public UserProfileActionBar(Context context) {
        super(context);
        init();
    }

    public UserProfileActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);
        // Density is cast to int before the multiply. At density 1.5 this gives 1 * 8 = 8px; at
        // 3.0 it gives 24px. The 35-unit avatar size below is computed the same way.
        int padding = (int) getResources().getDisplayMetrics().density * 8;
        setPadding(padding, padding, padding, padding);
        icon = new CircleImageView(getContext());
        icon.setImageResource(R.drawable.blury);
        icon.setLayoutParams(new LayoutParams((int) getResources().getDisplayMetrics().density * 35, (int) getResources().getDisplayMetrics().density * 35));
        LinearLayout holder = new LinearLayout(getContext());
        holder.setPadding(0, 0, padding * 2, 0);
        holder.setOrientation(LinearLayout.VERTICAL);
        holder.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // A zero-width column with weight 1 takes the width beside the avatar. Its texts are
        // right-aligned.
        holder.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        name = new TextView(getContext());
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        name.setGravity(Gravity.RIGHT);
        name.setTextColor(Color.WHITE);
        holder.addView(name);
        status = new TextView(getContext());
        status.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        status.setGravity(Gravity.RIGHT);
        status.setTextColor(Color.WHITE);
        holder.addView(status);
        addView(holder);
        // The avatar is added after the text column, so it is the bar's last child.
        addView(icon);
    }

    public void setName(String string) {
        name.setText(string);
    }

    public void setStatus(String string) {
        status.setText(string);
    }

    public void setStatusTextColor(int color) {
        status.setTextColor(color);
    }

    @Override
    protected void onAttachedToWindow() {
        // A new delegate is built on every attach and removed on detach, so each attach holds
        // exactly one registration.
        listener = new NotificationCenter.Delegate() {
            @Override
            public void onReceived(int id, final Object object) {
                if (id == NotificationCenter.USER_UPDATED) {
                    // Integer payloads are ignored. Any other payload is cast to User and compared
                    // by userId.
                    if (object instanceof Integer) return;
                    if (user == null) return;
                    if (((User) object).userId == user.userId) {
                        // Posted so initValues, which updates the TextViews, runs on the view's
                        // thread even if the notification arrives from another thread.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                initValues();
                            }
                        });
                    }
                }
            }
        };
        NotificationCenter.getInstance().addDelegate(listener, NotificationCenter.USER_UPDATED);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (listener != null)
            NotificationCenter.getInstance().removeDelegate(listener, NotificationCenter.USER_UPDATED);
        super.onDetachedFromWindow();
    }

    public void setUser(User user) {
        this.user = user;
        // user must be non-null, because initValues reads it without a check.
        initValues();
    }

    public void initValues() {
        // An online user comes first. Otherwise a positive status is formatted by
        // TimeUtils.getDate, and zero or a negative status falls back to a fixed text.
        if (user.isOnline())
            setStatus("آنلاین");
        else if (user.status > 0) {
            setStatus(TimeUtils.getDate(user.status, true));
        } else
            setStatus("اخیرا دیده شده");
        name.setText(user.getName());
    }

    public void setDrawable(TextView tv, Drawable drawable) {
        // Puts the drawable on the right side. A null drawable also resets the compound padding to
        // 0.
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        if (drawable == null)
            tv.setCompoundDrawablePadding(0);
    }

    public void setDrawable(TextView tv, int resId) {
        // Resolves the id with Resources.getDrawable, then delegates to the Drawable overload.
        setDrawable(tv, getResources().getDrawable(resId));
    }
}
