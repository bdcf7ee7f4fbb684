/*
 * Lays out a white card row: a weighted vertical column holding a hidden bold label, a thin
 * separator and any text lines added later, next to a small icon. addText, setLabel and
 * setIconResource return this so calls can be chained. The label appears only after setLabel
 * receives non-empty text. The icon is hidden when given resource id 0. Text lines that have a
 * click listener get a different color.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.tortezo.app.R;
import ir.tortezo.app.utils.Utils;

public class LabeledDetailItem extends LinearLayout {

  private TextView label = null;
  private LinearLayout holder = null;
  private ImageView icon;

  public LabeledDetailItem(Context context) {
    super(context);
    init();
  }

  public LabeledDetailItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public LabeledDetailItem(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    setBackgroundColor(Color.WHITE);
    setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.grid_item_anim));
    // dp(8) is truncated to int and doubled for left, top and bottom; the right side gets the
    // single value.
    int padding = (int) Utils.dp(8);
    int doublePadding = 2 * padding;
    setPadding(doublePadding, doublePadding, padding, doublePadding);
    setOrientation(HORIZONTAL);
    holder = new LinearLayout(getContext());
    LayoutParams holderParams;
    // Zero width with weight 1 makes the column take all the width left over after the icon.
    holderParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
    holder.setLayoutParams(holderParams);
    holder.setOrientation(LinearLayout.VERTICAL);
    holder.setGravity(Gravity.CENTER_VERTICAL);
    holder.setPadding(0, 0, (int) Utils.dp(15), 0);

    addView(holder);

    LayoutParams labelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    labelParams.gravity = Gravity.CENTER_VERTICAL;

    label = new TextView(getContext());
    label.setGravity(Gravity.RIGHT);
    label.setTextColor(Color.BLACK);
    label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    label.setTypeface(null, Typeface.BOLD);
    // This color replaces the black set a few lines above.
    label.setTextColor(Color.parseColor("#FF304494"));

    label.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    label.setMarqueeRepeatLimit(Integer.MAX_VALUE);

    // Hidden until setLabel gets non-empty text.
    label.setVisibility(View.GONE);
    labelParams.gravity = Gravity.CENTER_VERTICAL;

    label.setLayoutParams(labelParams);

    View sep = new View(getContext());
    LayoutParams sepParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) Utils.dp(0.5f));
    sepParams.setMargins(0, (int) Utils.dp(8), 0, (int) Utils.dp(8));
    sep.setLayoutParams(sepParams);
    sep.setBackgroundColor(Color.parseColor("#50cccccc"));
    // Order matters: the label stays first and the separator second, and addText appends each line
    // below them.
    holder.addView(label);
    holder.addView(sep);

    icon = new ImageView(getContext());
    // The icon is 30 by 20 dp, with 10 dp of right padding inside that box.
    LinearLayoutCompat.LayoutParams imageParams = new LinearLayoutCompat.LayoutParams((int) Utils.dp(30), (int) Utils.dp(20));
    icon.setLayoutParams(imageParams);
    int imagePadding = (int) Utils.dp(10);
    icon.setPadding(0, 0, imagePadding, 0);
    icon.setAdjustViewBounds(true);
    icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
    imageParams.rightMargin = 0;
    imageParams.leftMargin = 0;
    addView(icon);
  }

  public LabeledDetailItem addText(String text) {
    // Delegates with a null listener, so the line is plain and not clickable.
    addText(text, null);
    return this;
  }

  /**
   * Appends one line under the separator on each call. The params set here replace those from
   * Text.init, so the line gets 2 dp margins and loses its center-vertical gravity.
   */
  public LabeledDetailItem addText(String text, OnClickListener onClickListener) {
    TextView content = new Text(getContext());
    content.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.item_content_anim));
    if (onClickListener != null) {
      content.setOnClickListener(onClickListener);
      content.setTextColor(Color.parseColor("#FF15A7E6"));
    }
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    params.topMargin = params.bottomMargin = (int) Utils.dp(2);
    content.setLayoutParams(params);
    content.setText(text);
    int padding = (int) Utils.dp(3);
    content.setPadding(padding, padding, padding, padding);
    holder.addView(content);
    return this;
  }

  public LabeledDetailItem setLabel(String labelText) {
    // Visibility changes only when it differs from the wanted state; the text is set even when the
    // label is being hidden.
    if (ir.tortezo.app.utils.TextUtils.isEmpty(labelText) && label.getVisibility() != GONE)
      label.setVisibility(GONE);
    else if (!ir.tortezo.app.utils.TextUtils.isEmpty(labelText) && label.getVisibility() != VISIBLE)
      label.setVisibility(VISIBLE);
    label.setText(labelText);
    return this;
  }

  public LabeledDetailItem setIconResource(int resId) {
    // Resource id 0 hides the icon; any other id shows it before the image is set.
    if (resId == 0 && icon.getVisibility() != GONE)
      icon.setVisibility(GONE);
    else if (resId != 0 && icon.getVisibility() != VISIBLE)
      icon.setVisibility(VISIBLE);

    icon.setImageResource(resId);
    return this;
  }

  /**
   * A right-aligned, bold, 13 dp text line with a marquee ellipsis; addText replaces the layout
   * params it sets.
   */
  public static final class Text extends TextView {

    public Text(Context context) {
      super(context);
      init();
    }

    private void init() {
      setGravity(Gravity.RIGHT);
      setMarqueeRepeatLimit(Integer.MAX_VALUE);
      setEllipsize(TextUtils.TruncateAt.MARQUEE);
      setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
      setTypeface(null, Typeface.BOLD);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      params.topMargin = (int) Utils.dp(5);
      params.gravity = Gravity.CENTER_VERTICAL;
      setLayoutParams(params);
    }

  }
}
