/*
 * Builds a scrollable column of key rows from KeyRow models and keeps a KeyPadButton for each Key.
 * Callers set or edit keyRows and then call initKeys, since row edits alone leave the views
 * unchanged. Each button holds a reference back to this view and reports taps through trigger or
 * triggerNotSupported, which pass the button and the full button list to the OnKeyClickListener.
 * For any type other than TYPE_MULTI_CHOICE, trigger clears the other buttons when the tapped one
 * is selected. Key can also fill its fields from a binary record.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solnelor.BinaryArray;
import com.solnelor.BinaryBase;
import com.solnelor.BinaryImp;

import java.util.ArrayList;

public class KeyPadView extends FrameLayout {

  public static final int TYPE_SINGLE_CHOICE = 1;
  public static final int TYPE_MULTI_CHOICE = 2;

  public LinearLayout holder;
  public ScrollView scrollView;
  /**
   * The model for initKeys; buttons is rebuilt from it on every call and lists buttons in row
   * order, then key order.
   */
  public ArrayList<KeyRow> keyRows = new ArrayList<KeyRow>();
  public OnKeyClickListener onClick = null;
  public ArrayList<KeyPadButton> buttons = new ArrayList<KeyPadButton>();
  public int type = TYPE_MULTI_CHOICE;

  public KeyPadView(Context context) {
    super(context);
    init();
  }

  public KeyPadView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public void init() {
    scrollView = new ScrollView(getContext());
    scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    // Density is pixels per dp, truncated to int. At density 1.5 the value becomes 1, so the
    // padding is 5 and 10 px rather than 7.5 and 15.
    int padding = (int) getResources().getDisplayMetrics().density;
    scrollView.setPadding(padding * 5, padding * 10, padding * 5, padding * 10);
    // With clipping off, rows can scroll into the padding area instead of being cut off at its
    // edge.
    scrollView.setClipToPadding(false);
    addView(scrollView);

    holder = new LinearLayout(getContext());
    holder.setPadding(padding * 5, 0, padding * 5, 0);
    holder.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    holder.setOrientation(LinearLayout.VERTICAL);
    scrollView.addView(holder);

  }

  public void initKeys() {

    // The list is emptied together with the views so that buttons never holds buttons that are no
    // longer shown.
    buttons.removeAll(buttons);
    holder.removeAllViews();

    // Each KeyRow becomes one horizontal layout; a row with no keys still adds an empty layout.
    for (KeyPadView.KeyRow keyRow : keyRows) {

      LinearLayout parent = newLinearLayout();

      for (Key key : keyRow.keys) {

        KeyPadButton btn = KeyPadButton.newButton(key, getContext());
        // The back reference lets the button call trigger or triggerNotSupported on this view.
        btn.setKeyPadView(this);
        parent.addView(btn);
        buttons.add(btn);

      }
      holder.addView(parent);
    }
  }

  public LinearLayout newLinearLayout() {
    LinearLayout parent = new LinearLayout(getContext());
    parent.setOrientation(LinearLayout.HORIZONTAL);
    ViewGroup.LayoutParams parentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    parent.setLayoutParams(parentParams);
    return parent;
  }

  /**
   * Stores the caller's list itself, so the caller's later edits also change this view's model;
   * nothing is redrawn until initKeys.
   */
  public void setKeyRows(ArrayList<KeyRow> keyRows) {
    this.keyRows = keyRows;
  }

  public void removeKeyRow(KeyRow keyRow) {
    keyRows.remove(keyRow);
  }

  public void addKeyRow(KeyRow keyRow) {
    keyRows.add(keyRow);
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }

  public boolean isMultiChoice() {
    return type == TYPE_MULTI_CHOICE;
  }

  public boolean isSingleChoice() {
    return type == TYPE_SINGLE_CHOICE;
  }

  public void setOnKeyClickListener(OnKeyClickListener onClick) {
    this.onClick = onClick;
  }


  /**
   * Runs with the button's selection already set. In single mode, if A is selected and B is tapped
   * and now selected, A is cleared. If the tapped button is now unselected, the other buttons keep
   * their state.
   */
  public void trigger(KeyPadButton button) {
    if (type != TYPE_MULTI_CHOICE) {

      if (button.isSelected()) {
        for (KeyPadButton thisButton : buttons) {
          if (thisButton == button)
            continue;
          if (thisButton.isSelected())
            thisButton.setSelected(false);
        }
      }
    }

    if (onClick != null) {
      onClick.on(button, buttons);
    }
  }

  /**
   * Passes the tap straight to onNotSupport without changing any selection.
   */
  public void triggerNotSupported(KeyPadButton button) {
    if (onClick != null) {
      onClick.onNotSupport(button, buttons);
    }
  }

  /**
   * A key with a display title, a key id, a value, and a type byte where 0 means no type.
   */
  public static class Key implements BinaryImp {
    public final static byte TYPE_WRITE = 1;
    public String title = "", key = "", value = "";
    public byte type = 0;

    public Key() {
    }

    public Key(String title) {
      this.title = title;
    }

    public Key(String title, String key) {
      this.title = title;
      this.key = key;
    }

    public Key(String title, String key, String value) {
      this.title = title;
      this.key = key;
      this.value = value;
    }

    public Key(String title, String key, String value, byte type) {
      this.title = title;
      this.key = key;
      this.value = value;
      this.type = type;
    }

    public boolean hasType() {
      return type != 0;
    }

    @Override
    public String toString() {
      // With title "Age", value "30" and type 1 this gives "Age: 30"; with type 0 it gives just
      // "Age".
      if (hasType())
        return title + ": " + value;
      return title;
    }

    @Override
    public void parseBinary(BinaryBase base) throws Exception {
      BinaryArray array = base.array();
      this.type = (Byte) array.get();
      title = BinaryBase.getString(array);
      key = BinaryBase.getString(array);
      value = BinaryBase.getString(array);
    }

    @Override
    public BinaryBase toBinary() {
      return null;
    }
  }

  /**
   * One horizontal row of keys, laid out in list order.
   */
  public static class KeyRow {
    public ArrayList<Key> keys = new ArrayList<Key>();

    public KeyRow() {
    }

    public KeyRow(Key... keyArray) {
      for (Key key : keyArray)
        keys.add(key);
    }



    /**
     * Fixed demo rows for trying out the layout; two of the keys carry the key id "LET_ME_TYPE".
     */
    public static ArrayList<KeyRow> samples() {
      ArrayList<KeyRow> keyRows = new ArrayList<KeyRow>();
      keyRows.add(new KeyRow(new Key("\u0645\u0631\u062f"), new Key("\u0632\u0646")));
      keyRows.add(new KeyRow(new Key("fuck")));
      keyRows.add(new KeyRow(new Key("one"), new Key("two"), new Key("three")));
      keyRows.add(new KeyRow(new Key("1"), new Key("2"), new Key("3"), new Key("4"), new Key("5"), new Key("6"),
          new Key("7")));
      keyRows.add(new KeyRow(new Key("let me type...", "LET_ME_TYPE")));
      keyRows.add(new KeyRow(new Key("\u0633\u0631\u062f\u0631\u062f \u0634\u062f\u06cc\u062f \u0647\u0645\u0631\u0627\u0647 \u0628\u0627 \u062d\u0627\u0644\u062a \u062a\u0647\u0648\u0639")));
      keyRows.add(new KeyRow(new Key("\u062e\u06cc\u0644\u06cc \u062e\u0648\u0628\u0647 \u0627\u0645\u0627 \u0633\u0631\u0645 \u062f\u0631\u062f \u0645\u06cc\u06a9\u0646\u0647 \u0686\u06cc\u06a9\u0627\u0631 \u06a9\u0646\u0645 \u06a9\u0647 \u0628\u0647\u062a\u0631 \u0628\u0634\u0645\u061f")));
      keyRows.add(new KeyRow(new Key("type ahead..", "LET_ME_TYPE")));
      return keyRows;
    }

    @Override
    public String toString() {
      // Each key's text is followed by a newline, so an empty row gives "" and two keys give two
      // lines.
      String out = "";
      for (Key key : keys)
        out += key.toString() + "\n";
      return out;
    }
  }

  /**
   * Both methods receive the live buttons list from this view, not a copy.
   */
  public static interface OnKeyClickListener {
    public void on(KeyPadButton item, ArrayList<KeyPadButton> items);

    public void onNotSupport(KeyPadButton item, ArrayList<KeyPadButton> items);
  }
}
