/*
 * Shows one search filter as a bold, centered, 13sp label whose background and text color tell
 * whether it is selected. The three init overloads take a whole SearchFlag, a single item of an
 * array flag, or plain text with a selected state. Each sets the text and switches between
 * filter_item with black text and filter_item_selected with SELECTED_TEXT_COLOR. Clicks go to
 * onClicked, which is empty here, so a subclass can override it to react.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import ir.tortezo.app.R;
import ir.tortezo.app.models.search.SearchFlag;

public class SearchFlagView extends TextView {
    public static final int SELECTED_TEXT_COLOR = Color.parseColor("#0087F5");

    public SearchFlagView(Context context) {
        super(context);
        init();
    }

    public SearchFlagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchFlagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER_HORIZONTAL);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setTypeface(null, Typeface.BOLD);
        // Every constructor installs this listener, so overriding onClicked is enough to handle
        // taps.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchFlagView.this.onClicked();
            }
        });
    }

    protected void onClicked() {

    }

    /**
     * A boolean flag counts as selected by isSelected. An array flag counts as selected when at
     * least one key is selected, so an empty key set shows the plain style. Any other flag type
     * gets only its text and keeps the background and color the view already had.
     */
    public void init(SearchFlag flag) {
        boolean isMultiFlag = flag instanceof SearchFlag.ArraySearchFlag;


        // Array flags show their toString(2) text; every other flag shows toString().
        setText(isMultiFlag ? ((SearchFlag.ArraySearchFlag) flag).toString(2) : flag.toString());
        if (flag instanceof SearchFlag.BooleanSearchFlag) {
            SearchFlag.BooleanSearchFlag booleanFlag = (SearchFlag.BooleanSearchFlag) flag;

            // Logs the selection state of each boolean flag at debug level when the view is bound.
            Log.d("SearchFlagView", "flag.isSelected() = " + booleanFlag.isSelected());

            if (!booleanFlag.isSelected()) {
                setBackgroundResource(R.drawable.filter_item);
                setTextColor(Color.BLACK);
            } else {
                setBackgroundResource(R.drawable.filter_item_selected);
                setTextColor(SELECTED_TEXT_COLOR);
            }
        } else if (isMultiFlag) {
            SearchFlag.ArraySearchFlag multiFlag = (SearchFlag.ArraySearchFlag) flag;
            if (multiFlag.getSelectedKeys().size() == 0) {
                setBackgroundResource(R.drawable.filter_item);
                setTextColor(Color.BLACK);
            } else {
                setBackgroundResource(R.drawable.filter_item_selected);
                setTextColor(SELECTED_TEXT_COLOR);
            }

        }
    }

    /**
     * Styles one option of an array flag by that option's own selection state, independent of the
     * other options.
     */
    public void init(SearchFlag.ArraySearchFlag.Item item){

        setText(item.getTitle());
        if (!item.isSelected()) {
            setBackgroundResource(R.drawable.filter_item);
            setTextColor(Color.BLACK);
        } else {
            setBackgroundResource(R.drawable.filter_item_selected);
            setTextColor(SELECTED_TEXT_COLOR);
        }

    }

    public void init(String text, boolean selected) {
        setText(text);
        if (!selected) {
            setBackgroundResource(R.drawable.filter_item);
            setTextColor(Color.BLACK);
        } else {
            setBackgroundResource(R.drawable.filter_item_selected);
            setTextColor(SELECTED_TEXT_COLOR);
        }

    }

}
