/*
 * A contact row that shows a user's name and presence. A weighted, right-aligned column holds the
 * name, a status line and a 1 dp divider, and a 45 dp circular avatar follows it. setUser stores
 * the user and calls initValues, which fills the texts. While the row is attached, it registers a
 * NotificationCenter delegate for USER_UPDATED and reruns initValues when an update has the same
 * userId. It removes that delegate on detach.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.tortezo.app.R;
import ir.tortezo.app.components.NotificationCenter;
import ir.tortezo.app.models.User;
import ir.tortezo.app.utils.TimeUtils;
import ir.tortezo.app.utils.Utils;

public class ContactListItem extends LinearLayout {

    private User  user = null;
    private CircleImageView icon;
    private TextView title;
    private TextView text;
    private int pad = 0;
    private NotificationCenter.Delegate delegate = null;

    public ContactListItem(Context context) {
        super(context);
        init();
    }

    public void init(){

        // pad is 8 dp converted to pixels. The row gets 8 dp left and top padding, 16 dp right
        // padding and no bottom padding.
        this.pad = (int)Utils.dp(8);
        setPadding(pad , pad , pad * 2 ,0);
        setGravity(Gravity.CENTER_VERTICAL);

        icon = new CircleImageView(getContext());
        icon.setImageResource(R.drawable.blury);
        icon.setLayoutParams(new LinearLayout.LayoutParams((int)Utils.dp(45) , (int)Utils.dp(45)));

        LinearLayout infoLayout = new LinearLayout(getContext());
        infoLayout.setPadding(0 , 0, pad , 0);
        infoLayout.setOrientation(VERTICAL);
        infoLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // Width 0 with weight 1 lets the text column take all the width the avatar leaves.
        infoLayout.setLayoutParams(new LayoutParams(0 , ViewGroup.LayoutParams.WRAP_CONTENT , 1.0f));

        title = new TextView(getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP , 16);
        title.setGravity(Gravity.RIGHT);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setMaxLines(1);
        title.setPadding(0 , 0 , 0 , pad);
        title.setTypeface(null , Typeface.BOLD);
        infoLayout.addView(title);

        text = new TextView(getContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP , 13);
        text.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        text.setMaxLines(1);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP , 12);
        text.setPadding(0 , 0 , 0 , pad);
        text.setEllipsize(TextUtils.TruncateAt.END);

        View splitter = new View(getContext());
        splitter.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)Utils.dp(1)));
        splitter.setBackgroundColor(Color.parseColor("#eaeaea"));

        infoLayout.addView(text);

        infoLayout.addView(splitter);

        // infoLayout is added before icon, so the avatar comes after the text column in child
        // order.
        addView(infoLayout);
        addView(icon);
        initValues();
        title.setText("nice");

    }
    /**
     * Does nothing until a user is set. An online user gets a green online label. Otherwise the
     * line turns gray and shows the status value formatted by TimeUtils.getDate when status is
     * positive, or a fixed fallback label when it is zero or negative.
     */
    public void initValues(){
        if(this.user == null)
            return;

        title.setText(this.user.getName());
        if(this.user.isOnline()){
            text.setTextColor(Color.parseColor("#5fb588"));
            text.setText("آنلاین");
        }else{
            text.setTextColor(Color.GRAY);
            if(user.status > 0)
                text.setText(TimeUtils.getDate(user.status,true));
            else
                text.setText("اخریا دیده شده");
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new delegate is built on each attach, and onDetachedFromWindow removes the one stored
        // here.
        delegate = new NotificationCenter.Delegate() {
            @Override
            public void onReceived(int id, Object arg) {
                if(id == NotificationCenter.USER_UPDATED){
                    User _user = (User)arg;
                    // Updates for other users return early, so only a matching userId refreshes
                    // this row.
                    if(!(user.userId ==_user.userId)) {
                        return;
                    }
                    // post queues initValues on the view's message queue, so the TextViews are
                    // changed on the UI thread whatever thread delivered the notification.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            initValues();
                        }
                    });

                }
            }
        };
        NotificationCenter.getInstance().addDelegate(delegate , NotificationCenter.USER_UPDATED);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // delegate stays null only if the view was never attached, and then there is nothing to
        // remove.
        if(this.delegate == null)
            return;
        NotificationCenter.getInstance().removeDelegate(delegate , NotificationCenter.USER_UPDATED);
    }

    public void setUser(User user){
        this.user = user;
        initValues();
    }
}
