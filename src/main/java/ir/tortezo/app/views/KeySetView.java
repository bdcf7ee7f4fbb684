/*
 * Shows a vertical list of selectable text buttons, one per Key, plus a send button whose enabled
 * state and label follow the current selection. setKeys stores the keys and the mode, then
 * initKeys rebuilds the buttons and resets the selection. Each tap toggles a button and calls
 * selected, which keeps the selectedKeys map from key to value. In single mode a tap clears the
 * other buttons and the map first, so at most one entry remains. The send button's click handler
 * is supplied through setSendButtonClickListener.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.tortezo.app.R;
import ir.tortezo.app.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class KeySetView extends FrameLayout {

  private LinearLayout holder = null;
  private TextView send = null;
  private ArrayList<KeySetView.Key> keys = null;
  /**
   * A new map is made on every initKeys, so a map obtained earlier from getSelectedKeys stops
   * tracking the selection after a rebuild.
   */
  private HashMap<String, String> selectedKeys = null;
  private boolean multiple = false;

  public KeySetView(Context context) {
    super(context);
    init();
  }

  public KeySetView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public void init() {
    LayoutInflater.from(getContext()).inflate(R.layout.keyset_view, this, true);
    this.holder = (LinearLayout) findViewById(R.id.holder);
    this.send = (TextView) findViewById(R.id.send);
    this.send.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.grid_item_anim));
    // Called before any keys exist: it makes the map and empties the holder, but leaves the send
    // button unchanged.
    initKeys();
  }

  /**
   * Copies the varargs into a new list; a null array throws NullPointerException before anything
   * is rebuilt.
   */
  public void setKeys(boolean multiple, KeySetView.Key... keys) {
    this.multiple = multiple;
    if (keys == null) {
      throw new NullPointerException();
    } else {
      this.keys = new ArrayList<KeySetView.Key>();
      KeySetView.Key[] keyArray = keys;
      int count = keys.length;

      for (int i = 0; i < count; ++i) {
        KeySetView.Key key = keyArray[i];
        this.keys.add(key);
      }

      this.initKeys();
    }
  }

  public void setKeys(boolean multiple, ArrayList<KeySetView.Key> keys) {
    this.multiple = multiple;
    if (keys == null) {
      throw new NullPointerException();
    } else {
      // Keeps the caller's list by reference, so later changes to it appear at the next initKeys.
      this.keys = keys;
      this.initKeys();
    }
  }

  public void initKeys() {
    this.selectedKeys = new HashMap<String, String>();
    this.holder.removeAllViews();
    // With null or empty keys, the send label and enabled state are left as they were.
    if (this.keys != null && this.keys.size() != 0) {
      int margin = (int) Utils.dp(5.0F);
      Iterator<KeySetView.Key> iterator = this.keys.iterator();

      while (iterator.hasNext()) {
        KeySetView.Key key = iterator.next();
        TextView bt = new TextView(this.getContext());
        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = margin;
        layoutParams.bottomMargin = margin;
        bt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        bt.setAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.grid_item_anim));
        bt.setGravity(Gravity.CENTER_HORIZONTAL);
        bt.setLayoutParams(layoutParams);
        bt.setText(key.getValue());
        bt.setBackgroundResource(R.drawable.ddx_btn_multi);
        // The Key is stored in the tag so the click handler can read its key and value.
        bt.setTag(key);
        bt.setTextColor(this.getColorStateList());
        bt.setOnClickListener(new OnClickListener() {
          public void onClick(View view) {
            // Single mode: every button other than the tapped one is marked unselected.
            if (!KeySetView.this.multiple) {
              for (int i = 0; i < KeySetView.this.holder.getChildCount(); ++i) {
                View child = KeySetView.this.holder.getChildAt(i);
                if (child != view) {
                  child.setSelected(false);
                  KeySetView.Key tag = (KeySetView.Key) view.getTag();
                  KeySetView.this.selected(tag.getKey(), tag.getValue(), false);
                }
              }
            }

            if (!KeySetView.this.multiple) {
              // Clearing the map means only the tapped key can be in it after this click.
              KeySetView.this.selectedKeys.clear();
            }

            // A toggle, so tapping the already-selected button in single mode deselects it and
            // leaves the map empty.
            view.setSelected(!view.isSelected());
            KeySetView.Key tag = (KeySetView.Key) view.getTag();
            KeySetView.this.selected(tag.getKey(), tag.getValue(), view.isSelected());
          }
        });
        this.holder.addView(bt);
      }

      // Each rebuild starts with the plain label and a disabled send button until something is
      // chosen.
      this.send.setText("ارسال");
      this.setSendButtonEnabled(false);
    }
  }

  public ColorStateList getColorStateList() {
    int textColor1 = -16741377;
    int textColor2 = Color.WHITE;
    // States are matched in order: the negated attribute matches any unselected state and gets the
    // first color; selected gets white.
    int[][] states = new int[][]{new int[]{-android.R.attr.state_selected}, new int[]{android.R.attr.state_selected}};
    int[] colors = new int[]{textColor1, textColor2};
    return new ColorStateList(states, colors);
  }

  /**
   * A null key leaves the map unchanged but still refreshes the send button. Adding a key already
   * present, or removing one that is absent, does nothing.
   */
  public void selected(String key, String value, boolean selected) {
    if (key != null) {
      if (selected && !this.selectedKeys.containsKey(key)) {
        this.selectedKeys.put(key, value);
      } else if (!selected && this.selectedKeys.containsKey(key)) {
        this.selectedKeys.remove(key);
      }
    }

    boolean send = this.send.isEnabled();
    boolean enable = false;
    if (this.selectedKeys.size() > 0) {
      enable = true;
    }

    // setSendButtonEnabled is skipped only when the button is already enabled and should stay so.
    // For example, when the map goes from 1 entry to 0, enable is false and the button is
    // disabled.
    if (!enable || !send) {
      this.setSendButtonEnabled(enable);
    }

    if (this.multiple && this.selectedKeys.size() > 0) {
      // Multiple mode appends the count: with three keys selected the label gets " (3)".
      this.send.setText("ارسال (" + this.selectedKeys.size() + ")");
    } else {
      this.send.setText("ارسال");
    }

  }

  public void setSendButtonEnabled(boolean enable) {
    this.send.setEnabled(enable);
  }

  public void setSendButtonClickListener(OnClickListener listener) {
    this.send.setOnClickListener(listener);
  }

  /**
   * Returns the live map, which changes with later taps.
   */
  public HashMap<String, String> getSelectedKeys() {
    return this.selectedKeys;
  }

  /**
   * An immutable pair: the key used in selectedKeys and the value shown as the button text.
   */
  public static final class Key {
    private String key = null;
    private String value = null;

    public Key(String key, String value) {
      this.key = key;
      this.value = value;
    }

    public String getKey() {
      return this.key;
    }

    public String getValue() {
      return this.value;
    }
  }
}
