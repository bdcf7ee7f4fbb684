/*
 * A vertical page for one disease, made of a title bar, a cover image and a wrapper that fillViews
 * fills from the Disease. The wrapper gets, in order, a two-column table of info entries, a
 * rounded box for each detail entry, and a labeled item for each non-empty relation list. Each
 * text in a labeled item opens its linked attachment. setDisease stores the disease and rebuilds
 * the content. open turns an attachment id into a fragment and adds it through the hosting
 * activity's fragment manager.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ir.tortezo.app.fm.Fragment;
import ir.tortezo.app.fm.FragmentActivity;
import ir.tortezo.app.models.Attachment;
import ir.tortezo.app.models.Disease;
import ir.tortezo.app.utils.Utils;

import java.util.ArrayList;
import java.util.Map;

public class DiseaseView extends LinearLayout {

    private TitleBar titleBar = null;
    private CoverView coverView = null;
    private LinearLayout tableWrapper;
    private Disease disease = null;

    public DiseaseView(Context context) {
        super(context);
        init();
    }

    public DiseaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DiseaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);

        titleBar = new TitleBar(getContext());
        titleBar.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        coverView = new CoverView(getContext());
        // The height of 360 is in raw pixels, unlike the other sizes here, which go through
        // Utils.dp.
        coverView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 360));

        tableWrapper = new LinearLayout(getContext());
        tableWrapper.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tableWrapper.setOrientation(VERTICAL);
        // The 42 dp bottom padding leaves space below the last block.
        tableWrapper.setPadding(0,0,0,(int) Utils.dp(42));

        this.addView(titleBar);
        this.addView(coverView);
        this.addView(tableWrapper);
    }

    public void setDisease(Disease disease) {
        this.disease = disease;
        fillViews();
    }

    /**
     * tableWrapper is cleared first, so a later call replaces the rows, boxes and relation lists
     * of the earlier one.
     */
    private void fillViews() {

        // A null disease returns before clearing, so the earlier content stays in place.
        if (this.disease == null)
            return;
        tableWrapper.removeAllViews();

        this.titleBar.setTitle(this.disease.getName());

        // The cover is shown only when the disease has media, and hidden otherwise.
        if (this.disease.media != null) {
            coverView.setVisibility(VISIBLE);
            coverView.setMedia(this.disease.media);
        } else
            coverView.setVisibility(GONE);

        if (this.disease.infoItems != null) {
            // The table is created on the first info entry, so an empty list adds no table. index
            // numbers the rows for the alternating background in getRow.
            TableLayout table = null;
            int index = 0;
            for (Disease.Entry<String, String> infoItem : this.disease.infoItems) {
                if (table == null) {
                    table = new TableLayout(getContext());
                    table.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Column 0 holds the value, because getRow inserts the value at position 0, so
                    // the value column takes the spare width.
                    table.setColumnStretchable(0 , true);
                    tableWrapper.addView(table);
                }
                table.addView(getRow(infoItem.getKey() , infoItem.getValue() , index ++));
            }
        }

        int i=0;

        if(this.disease.detailItems != null){
            for(Disease.Entry<String, String> detailItem : this.disease.detailItems){
                RoundedBoxView big = getBox(detailItem.getKey() ,detailItem.getValue());
                LayoutParams bigParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
                int pad = (int)Utils.dp(12);

                // With pad at 12 dp, the first box gets a 12 dp top margin and each later box 6
                // dp. Added to the 12 dp bottom margin of the box above, that gives an 18 dp gap
                // between boxes.
                if(i++ == 0)
                    bigParams.setMargins(pad , pad ,pad ,pad);
                else
                    bigParams.setMargins(pad ,pad / 2 ,pad ,pad);

                big.setLayoutParams(bigParams);
                tableWrapper.addView(big);
            }
        }


        if(this.disease.getRelations() != null && this.disease.getRelations().size() > 0){
            for(Map.Entry<String , ArrayList<Attachment>> entry : this.disease.getRelations().entrySet()){
                // Relation lists with no attachments are skipped, so no empty label appears.
                if(entry.getValue().size() == 0)
                    continue;

                LabeledDetailItem item = new LabeledDetailItem(getContext());
                item.setIconResource(0);
                item.setLabel(entry.getKey());
                item.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT));
                for(final Attachment a : entry.getValue()){
                    // a is final so the listener can capture it, and each text opens its own
                    // attachment id.
                    item.addText(a.title , new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            open(a.id);
                        }
                    });
                }

                tableWrapper.addView(item);

            }
        }
    }

    /**
     * The context must be a FragmentActivity for the cast to succeed. When AttachmentDialogShower
     * returns no fragment for the id, nothing is added.
     */
    public void open(String id) {
        Fragment fragment = AttachmentDialogShower.getFragment(id);
        if (fragment != null) {
            ((FragmentActivity) getContext()).getCustomFragmentManager().add(fragment);
        }
    }


    /**
     * Builds a rounded box with a bold blue, right-aligned title. Below it, with 12 dp top
     * padding, comes black 15 sp body text with a 1.5 line-spacing multiplier plus 1.5 px extra.
     */
    public RoundedBoxView getBox(String title , String text){
        RoundedBoxView box = new RoundedBoxView(getContext());

        TextView titleV = new TextView(getContext());
        titleV.setTextSize(TypedValue.COMPLEX_UNIT_SP , 15);
        titleV.setTypeface(null , Typeface.BOLD);
        titleV.setText(title);
        titleV.setTextColor(Color.parseColor("#FF304494"));
        titleV.setGravity(Gravity.RIGHT);
        box.addView(titleV);

        TextView textV = new TextView(getContext());
        textV.setText(text);
        textV.setTextSize(TypedValue.COMPLEX_UNIT_SP  , 15);
        textV.setGravity(Gravity.RIGHT);
        textV.setLineSpacing(1.5f , 1.5f);
        textV.setTextColor(Color.BLACK);
        textV.setPadding(0 , (int)Utils.dp(12) , 0 , 0);
        box.addView(textV);

        return box;
    }

    /**
     * Builds one table row. The value TextView is inserted at index 0, before the key added
     * earlier, so the value is the first column and the key the second. Width 0 with weight 1 lets
     * the value fill the rest of the row. Rows with an odd index (1, 3, 5) get a white background,
     * and even rows keep the default.
     */
    public TableRow getRow(String key , String value , int index){
        TableRow result = new TableRow(getContext());
        result.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        result.setGravity(Gravity.CENTER_VERTICAL);
        result.setOrientation(HORIZONTAL);

        int pad = (int)Utils.dp(8);
        TextView titleV = new TextView(getContext());
        titleV.setText(key);
        titleV.setGravity(Gravity.RIGHT);
        titleV.setTypeface(null , Typeface.BOLD);
        titleV.setTextSize(TypedValue.COMPLEX_UNIT_SP  , 16);
        TableRow.LayoutParams titleVLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT , TableRow.LayoutParams.WRAP_CONTENT);
        titleV.setLayoutParams(titleVLayoutParams);
        // The margins are set on the same params object after setLayoutParams, so they still take
        // effect at layout. The key gets 16 dp left, 23 dp right and 8 dp above and below.
        titleVLayoutParams.setMargins(pad * 2 , pad,(int)Utils.dp(23)  , pad);
        result.addView(titleV);

        TextView textV = new TextView(getContext());
        textV.setText(value);
        textV.setGravity(Gravity.RIGHT);
        textV.setTextColor(Color.BLACK);
        TableRow.LayoutParams textVParams = new TableRow.LayoutParams(0 , TableRow.LayoutParams.WRAP_CONTENT , 1.0f);
        textV.setLayoutParams(textVParams);
        textV.setTextSize(TypedValue.COMPLEX_UNIT_SP  , 14);
        textVParams.setMargins(pad * 3  , pad,pad * 3, pad );
        result.addView(textV , 0);

        if(index % 2 != 0) {
            result.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        return result;

    }
}
