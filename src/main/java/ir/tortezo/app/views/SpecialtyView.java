/*
 * Shows a specialty as a title bar and a cover image, followed by a wrapper that holds, in order,
 * a table of names, a description card and labeled link rows for relations. setSpecialty stores
 * the specialty and fillViews builds only the parts that have data: the table when either name is
 * not empty by TextUtils.isEmpty, one row per such name, and the card only for such a description.
 * A null specialty leaves the view untouched. Link taps go through open, which gets a fragment
 * from AttachmentDialogShower and adds it through the hosting activity's custom fragment manager.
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
import ir.tortezo.app.models.Specialty;
import ir.tortezo.app.utils.TextUtils;
import ir.tortezo.app.utils.Utils;

import java.util.ArrayList;
import java.util.Map;

public class SpecialtyView extends LinearLayout {
    private TitleBar titleBar = null;
    private CoverView coverView = null;
    private Specialty specialty = null;
    private LinearLayout tableWrapper;

    public SpecialtyView(Context context) {
        super(context);
        init();
    }

    public SpecialtyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpecialtyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        titleBar = new TitleBar(getContext());
        titleBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        coverView = new CoverView(getContext());

        // The cover has a fixed 360-pixel height; fillViews sets it to GONE when the specialty has
        // no media.
        coverView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 360));

        tableWrapper = new LinearLayout(getContext());
        tableWrapper.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tableWrapper.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) Utils.dp(42);
        // Utils.dp(42) of bottom padding leaves room after the last card or link row.
        tableWrapper.setPadding(0, 0, 0, padding);
        addView(titleBar);
        addView(coverView);


        addView(tableWrapper);


    }

    public void setSpecialty(Specialty specialty) {
        this.specialty = specialty;
        fillViews();
    }

    private void fillViews() {

        if (specialty == null) return;

        titleBar.setTitle(specialty.getName());
        if (specialty.media != null) {
            coverView.setMedia(specialty.media);
        } else {
            coverView.setVisibility(GONE);
        }


        // Counts the name rows added so far, so the second row gets the other parity in getRow.
        int i = 0;

        if (!TextUtils.isEmpty(specialty.persianName) || !TextUtils.isEmpty(specialty.latinName)) {
            TableLayout tableLayout = new TableLayout(getContext());

            tableLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Column 0 holds the value cell because getRow inserts the description first.
            // Stretching it gives the values the free width while the labels keep their natural
            // size.
            tableLayout.setColumnStretchable(0, true);

            tableWrapper.addView(tableLayout);
            if (!TextUtils.isEmpty(this.specialty.persianName)) {
                // Uses a fixed label and passes 1, which is odd, so this row always gets the white
                // background.
                tableLayout.addView(getRow("نام فارسی", this.specialty.persianName, 1));
                i++;
            }

            if (!TextUtils.isEmpty(this.specialty.latinName)) {
                // Passes i + 1. When the row above exists, i is 1, so 2 is passed and this row
                // keeps the default background. When it does not, i is 0, so 1 is passed and this
                // row becomes the white top row.
                tableLayout.addView(getRow("نام انگلیسی", this.specialty.latinName, i + 1));
                i++;
            }
        }


        // A non-empty description becomes a single card under a fixed heading, with Utils.dp(12)
        // margins on all sides.
        if (!TextUtils.isEmpty(specialty.description)) {
            RoundedBoxView roundedBoxView = getBox("توضیحات", specialty.description);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            int marginsHorizontal = (int) Utils.dp(12);
            params.setMargins(marginsHorizontal, marginsHorizontal, marginsHorizontal, marginsHorizontal);
            roundedBoxView.setLayoutParams(params);
            tableWrapper.addView(roundedBoxView);
        }

        // Relation rows come last. Each non-empty group becomes one labeled row of tappable
        // attachment titles; an empty group is skipped.
        if (specialty.getRelations() != null && specialty.getRelations().size() > 0)
            for (Map.Entry<String, ArrayList<Attachment>> entry : specialty.getRelations().entrySet()) {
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
                            SpecialtyView.this.open(attachment.id);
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
     * right. The body sits Utils.dp(12) below the heading, with 1.5 pixels of extra spacing and a
     * 1.5 multiplier on each line.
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
     * Builds a row with the bold 16sp label and the black 14sp value. Inserting the value at index
     * 0 puts it in column 0, which fillViews makes stretchable. Its zero width with weight 1 lets
     * it take the spare width, with side margins of three times p.
     */
    public TableRow getRow(String title, String description, int i) {
        TableRow row = new TableRow(getContext());
        row.setLayoutParams(new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setOrientation(LinearLayout.HORIZONTAL);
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
        // Odd i gets a white background and even i keeps the default, so the two name rows never
        // share a shade.
        if (i % 2 != 0) {
            row.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        return row;

    }
}
