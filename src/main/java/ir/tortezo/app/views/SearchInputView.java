/*
 * Combines a full-width search EditText and a small search ImageButton in one FrameLayout, with
 * the button drawn over the left edge of the input. Callers read and write the query with setText
 * and getText, watch it through the TextWatcher methods, or reach the field itself through
 * getSearchInput or getEditText, which return the same EditText. The search action is attached
 * with setOnSearchBtnClicked.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import ir.tortezo.app.R;
import ir.tortezo.app.utils.Utils;

public class SearchInputView extends FrameLayout {
    private EditText searchInput = null;
    private ImageButton btn = null;

    public SearchInputView(Context context) {
        super(context);
        init();
    }

    public SearchInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        searchInput = new EditText(getContext());
        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        // Keeps the field to one visible line; the gravity set below aligns its text to the right.
        searchInput.setMaxLines(1);

        searchInput.setBackgroundResource(R.drawable.input_circular);
        searchInput.setHint("جستجو");

        // The one-argument setTextSize takes sp, so this is 11sp.
        searchInput.setTextSize(11);
        searchInput.setLayoutParams(layoutParams);
        int p = (int) Utils.dp(11);
        // Uses equal Utils.dp(11) padding on all sides, inside the input_circular background.
        searchInput.setPadding(p, p, p, p);
        searchInput.setGravity(Gravity.RIGHT);

        btn = new ImageButton(getContext());
        // The button is Utils.dp(24) square, pinned to the left and centered vertically.
        // FrameLayout draws later children on top, so adding it after the input puts it over the
        // field.
        LayoutParams layoutParams1 = new LayoutParams((int) Utils.dp(24), (int) Utils.dp(24), Gravity.LEFT | Gravity.CENTER_VERTICAL);

        layoutParams1.leftMargin = (int)Utils.dp(7);
        btn.setAdjustViewBounds(true);
        btn.setScaleType(ImageView.ScaleType.CENTER_CROP);
        btn.setImageResource(R.mipmap.search);
        // A transparent background leaves only the search icon visible over the field.
        btn.setBackgroundResource(android.R.color.transparent);
        btn.setLayoutParams(layoutParams1);


        addView(searchInput);
        addView(btn);
    }

    public void setOnSearchBtnClicked(View.OnClickListener listener) {
        btn.setOnClickListener(listener);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        searchInput.addTextChangedListener(watcher);
    }

    public void removeTextChangedListener(TextWatcher watcher) {
        searchInput.removeTextChangedListener(watcher);
    }

    public ImageButton getSearchButton() {
        return btn;
    }

    public EditText getSearchInput() {
        return searchInput;
    }

    public void setText(String s) {
        searchInput.setText(s);
    }

    public String getText() {
        return searchInput.getText().toString();
    }

    public EditText getEditText() {
        return searchInput;
    }

}
