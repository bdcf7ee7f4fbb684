/*
 * Builds a vertical form field in code: a small gray caption above a borderless, right-aligned
 * text field, both set in the iransans.ttf typeface. All three constructors funnel into init,
 * which creates the two children and adds them to the layout. The text accessors read and write
 * the children directly. The input's text color comes from one class-wide ColorStateList that
 * changes with the field's enabled state.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.tortezo.app.utils.TextUtils;
import ir.tortezo.app.utils.Utils;

public class LabeledInput extends LinearLayout {

    private EditText inputView;
    private TextView labelView;
    /**
     * Shared by every instance. getColorStateList creates it on first use and never resets it.
     */
    private static ColorStateList colorStateList;

    public LabeledInput(Context context) {
        super(context);
        init();
    }

    public LabeledInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LabeledInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        // The container gets 32dp of horizontal and 8dp of vertical padding.
        int padding = (int) Utils.dp(8);
        setPadding(padding * 4, padding, padding * 4, padding);

        this.inputView = new EditText(getContext());
        this.inputView.setBackgroundColor(Color.TRANSPARENT);
        this.inputView.setGravity(Gravity.RIGHT);
        // This call to the static getter is what creates the shared list when the first field is
        // built.
        this.inputView.setTextColor(getColorStateList());
        this.inputView.setTypeface(TextUtils.getFont("iransans.ttf"));
        final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.bottomMargin = (int) Utils.dp(5);
        this.inputView.setLayoutParams(params);
        // The same 5dp pads the input on all sides and the label left and right, so the caption's
        // text lines up with the input's text.
        int textPadding = (int) Utils.dp(5);
        this.inputView.setPadding(textPadding, textPadding, textPadding, textPadding);
        this.inputView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

        this.labelView = new TextView(getContext());
        this.labelView.setTypeface(TextUtils.getFont("iransans.ttf"));
        this.labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        this.labelView.setTextColor(Color.GRAY);
        this.labelView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.labelView.setPadding(textPadding, 0, textPadding, 0);
        this.labelView.setGravity(Gravity.RIGHT);

        // Order matters in a vertical LinearLayout: adding the label first places it above the
        // input.
        addView(this.labelView);
        addView(this.inputView);
    }


    public void setInputText(String text) {
        inputView.setText(text);
    }

    public String getInputText() {
        return inputView.getText().toString();
    }

    /**
     * Only the inner EditText is toggled, because super is not called; the container and the label
     * keep their state. The input's text color follows through the shared ColorStateList.
     */
    @Override
    public void setEnabled(boolean enabled) {
        inputView.setEnabled(enabled);
    }

    public String getLabelText() {
        return labelView.getText().toString();
    }

    public void setLabelText(String text) {
        labelView.setText(text);
    }

    public EditText getEditText() {
        return inputView;
    }

    /**
     * The first matching state set wins. An enabled field takes the first color, and a disabled
     * one matches -state_enabled and gets black.
     */
    public static final ColorStateList getColorStateList() {
        if (colorStateList == null) {
            colorStateList = new ColorStateList(new int[][]{
                    new int[]{android.R.attr.state_enabled},
                    new int[]{-android.R.attr.state_enabled}
            },
                    new int[]{
                            Color.parseColor("#1F4397"),
                            Color.BLACK
                    });
        }
        return colorStateList;
    }
}
