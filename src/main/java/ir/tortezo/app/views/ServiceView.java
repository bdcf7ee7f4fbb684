/*
 * Shows a service as a vertical stack: a title bar, a cover image, then a wrapper with one rounded
 * card per detail item followed by one labeled link row per non-empty relation group. setService
 * stores the service and fillViews builds the cards and rows; a null service leaves the view
 * untouched. Link taps go through open, which gets a fragment from AttachmentDialogShower for the
 * attachment id and adds it through the hosting activity's custom fragment manager. getBox builds
 * a card and getRow builds a two-cell table row.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ir.tortezo.app.fm.Fragment;
import ir.tortezo.app.fm.FragmentActivity;
import ir.tortezo.app.models.Attachment;
import ir.tortezo.app.models.Service;
import ir.tortezo.app.utils.Utils;

import java.util.ArrayList;
import java.util.Map;

public class ServiceView extends LinearLayout {
    private TitleBar titleBar = null;
    private CoverView coverView = null;
    private Service service = null;
    private LinearLayout tableWrapper;

    public ServiceView(Context context) {
        super(context);
        init();
    }

    public ServiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ServiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        setOrientation(VERTICAL);
        titleBar = new TitleBar(getContext());
        titleBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        coverView = new CoverView(getContext());

        // The cover has a fixed 360-pixel height; fillViews sets it to GONE when the service has
        // no media.
        coverView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 360));

        tableWrapper = new LinearLayout(getContext());
        tableWrapper.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tableWrapper.setOrientation(VERTICAL);
        int padding = (int) Utils.dp(42);
        // Utils.dp(42) of bottom padding leaves room after the last card or link row.
        tableWrapper.setPadding(0, 0, 0, padding);
        addView(titleBar);
        addView(coverView);


        addView(tableWrapper);
    }

    public void setService(Service service) {
        this.service = service;
        fillViews();
    }

    private void fillViews() {

        if (service == null) return;

        titleBar.setTitle(service.getName());
        if (service.media != null) {
            coverView.setMedia(service.media);
        } else {
            coverView.setVisibility(GONE);
        }


        // Counts the cards already added, so only the first one gets the full top margin.
        int i = 0;

        for (Map.Entry<String, String> entry : service.detailItems.entrySet()) {
            RoundedBoxView roundedBoxView = getBox(entry.getKey(), entry.getValue());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            int marginsHorizontal = (int) Utils.dp(12);
            // With m = Utils.dp(12), the first card gets m on every side and later cards get m / 2
            // on top. Each card keeps m below it, so the gap between two cards is m + m / 2, for
            // example 12 + 6 = 18, rather than 24.
            if (i == 0) {
                params.setMargins(marginsHorizontal, marginsHorizontal, marginsHorizontal, marginsHorizontal);
            } else {
                params.setMargins(marginsHorizontal, marginsHorizontal / 2, marginsHorizontal, marginsHorizontal);
            }
            roundedBoxView.setLayoutParams(params);
            tableWrapper.addView(roundedBoxView);
            i++;
        }

        // Relation rows come after all detail cards. Each non-empty group becomes one labeled row
        // of tappable attachment titles; an empty group is skipped.
        if (service.getRelations() != null && service.getRelations().size() > 0)
            for (Map.Entry<String, ArrayList<Attachment>> entry : service.getRelations().entrySet()) {
                if(entry.getValue().size() == 0)continue;
                LabeledDetailItem view = new LabeledDetailItem(getContext());
                view.setIconResource(0);
                view.setLabel(entry.getKey());
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                for (final Attachment attachment: entry.getValue()) {
                    view.addText(attachment.title, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           // The final attachment is captured, so each title opens its own id.
                           ServiceView.this.open(attachment.id);
                        }
                    });
                }

                tableWrapper.addView(view);
            }

    }

    /**
     * Does nothing when AttachmentDialogShower returns no fragment for the id. The cast requires
     * this view's context to be the app's FragmentActivity; any other context throws
     * ClassCastException.
     */
    public void open(String id) {
        Fragment fragment = AttachmentDialogShower.getFragment(id);
        if (fragment != null) {
            FragmentActivity activity = (FragmentActivity) getContext();
            activity.getCustomFragmentManager().add(fragment);
        }
    }

    /**
     * Builds a card with a bold 15sp heading in a fixed blue and a black 15sp body, both aligned
     * right. The body sits Utils.dp(12) below the heading, and setLineSpacing(1.5f, 1.5f) adds 1.5
     * pixels to each line and multiplies its height by 1.5.
     */
    public RoundedBoxView getBox(String head, String text) {
        RoundedBoxView boxView = new RoundedBoxView(getContext());
        TextView headTextView = new TextView(getContext());

        headTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        headTextView.setTypeface(null, Typeface.BOLD);
        headTextView.setText(head);
        headTextView.setGravity(Gravity.RIGHT);
        headTextView.setTextColor(Color.parseColor("#FF304494"));
        boxView.addView(headTextView);

        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.RIGHT);
        textView.setLineSpacing(1.5f, 1.5f);
        textView.setTextColor(Color.BLACK);
        textView.setPadding(0, (int) Utils.dp(12), 0, 0);
        boxView.addView(textView);
        return boxView;
    }

    /**
     * Builds a table row with the title in bold 16sp and the description in black 14sp. The
     * description is inserted at index 0, so it fills the first column and the title the second.
     * Its zero width with weight 1 lets it take all the spare width of the row.
     */
    public TableRow getRow(String title, String description, int i) {
        TableRow row = new TableRow(getContext());
        row.setLayoutParams(new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setOrientation(HORIZONTAL);
        int p = (int) Utils.dp(8);

        TextView tv1 = new TextView(getContext());
        tv1.setText(title);
        tv1.setGravity(Gravity.RIGHT);
        tv1.setTypeface(null, Typeface.BOLD);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tv1.setLayoutParams(params);
        params.setMargins(
                p * 2,
                p,
                (int) Utils.dp(23),
                p);
        row.addView(tv1);


        TextView tv2 = new TextView(getContext());
        tv2.setText(description);
        tv2.setGravity(Gravity.RIGHT);
        tv2.setTextColor(Color.BLACK);

        TableRow.LayoutParams paramsDes = new TableRow.LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 1);
        tv2.setLayoutParams(paramsDes);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);


        paramsDes.setMargins(
                p * 3,
                p,
                p * 3,
                p);

        row.addView(tv2, 0);
        // Odd i gets a white background and even i keeps the default, so rows made with
        // consecutive i alternate shades.
        if (i % 2 != 0) {
            row.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        return row;

    }

}
