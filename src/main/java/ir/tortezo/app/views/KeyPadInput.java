/*
 * Shows an input bar made from an inflated layout: a text field, a hint strip, and image buttons
 * for ready, keypad, record and hint. It forwards their events to a single KeyPadInputListener.
 * Text edits reach the listener through a TextWatcher and taps through click handlers; while no
 * listener is set, events are dropped. The listenOnText flag, shared by the two-argument
 * setInputText and the watcher, suppresses one onTyped report. At start the ready button is hidden
 * and the record button shown.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ir.tortezo.app.R;
import ir.tortezo.app.utils.Colors;

public class KeyPadInput extends FrameLayout {

  private View main;
  private TextView hintText;
  private ImageView hintButton, recordButton, readyButton, keyPadButton;
  private View hintHolder;
  /**
   * listenOnText is cleared only by setInputText(String, boolean) and set back to true by the
   * watcher after each change, so it mutes just the next edit.
   */
  private boolean isTypeable = true, listenOnText = true;
  private KeyPadInputListener listener;
  /**
   * Tracks which keypad drawable was last applied by enableKeyPadButton or disableKeyPadButton; it
   * is not read back from the view.
   */
  private boolean isKeyPadEnabled = false;
  public EditText input;

  public KeyPadInput(Context context) {
    super(context);
    init();
  }

  public KeyPadInput(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public void init() {

    // With attachToRoot true, inflate returns this view as the root, so lookups through main
    // search this view's children.
    main = LayoutInflater.from(getContext()).inflate(R.layout.keypad_input, this, true);
    hintHolder = main.findViewById(R.id.hint_holder);
    hintText = (TextView) main.findViewById(R.id.hint_text);
    hintButton = (ImageView) main.findViewById(R.id.hint_button);

    input = (EditText) main.findViewById(R.id.input);
    input.setTextColor(Colors.title());
    input.setHintTextColor(Colors.caption());

    input.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // The flag is checked before it is reset. For example, setInputText("a", true) clears it,
        // the resulting change skips onTyped and restores it, and the next keystroke is reported
        // again.
        if (listener != null && listenOnText)
          listener.onTyped(s);
        listenOnText = true;
      }
    });

    readyButton = (ImageView) main.findViewById(R.id.btn_ready);
    readyButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          // Passes the field's own Editable rather than a String, so the listener sees the current
          // buffer and any change it makes goes into the field.
          Editable s = input.getText();
          listener.onTextReady(s);
        }
      }
    });

    keyPadButton = (ImageView) main.findViewById(R.id.btn_keypad);
    keyPadButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          listener.onKeyPadButtonClicked();
        }
      }
    });

    recordButton = (ImageView) main.findViewById(R.id.btn_record);
    recordButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          listener.onRecordButtonClicked();
        }
      }
    });


    hintButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          listener.onHintButtonClicked();
        }
      }
    });

    // Sets the starting state; callers show the ready button later through showReadyButton.
    hideReadyButton();
    showRecordButton();
  }

  /**
   * Only the drawable changes: the click handler stays attached, so a tap still reaches
   * onTextReady in either state.
   */
  public void enableReadyButton() {
    readyButton.setImageResource(R.drawable.ic_send_active);
  }

  public void disableReadyButton() {
    readyButton.setImageResource(R.drawable.ic_send_deactive);
  }

  public void setInputHint(String text) {
    input.setHint(text);
  }

  public void setInputText(String text) {
    input.setText(text);
  }

  /**
   * The flag must be set before setText, because the watcher runs during that call.
   */
  public void setInputText(String text, boolean silently) {
    listenOnText = false;
    input.setText(text);
  }
  public Editable getInputText() {
    return input.getText();
  }

  public void setHint(String text) {
    hintText.setText(text);
  }

  public void showHint() {
    hintHolder.setVisibility(View.VISIBLE);
  }

  public void closeHint() {
    hintHolder.setVisibility(View.GONE);
  }

  public void showRecordButton() {
    recordButton.setVisibility(View.VISIBLE);
  }

  public void hideRecordButton() {
    recordButton.setVisibility(View.GONE);
  }

  public void hideReadyButton() {
    readyButton.setVisibility(View.GONE);
  }

  public void showReadyButton() {
    readyButton.setVisibility(View.VISIBLE);
  }

  /**
   * Only GONE counts as hidden; this class sets the ready button only to GONE or VISIBLE.
   */
  public boolean isReadyButtonHidden() {
    return (readyButton.getVisibility() == GONE);
  }

  public void hideKeyPadButton() {
    keyPadButton.setVisibility(View.GONE);
  }

  public void showKeyPadButton() {
    keyPadButton.setVisibility(View.VISIBLE);
  }

  /**
   * Swaps the icon and records the state for isKeyPadButtonEnabled; clicks are forwarded either
   * way.
   */
  public void enableKeyPadButton() {
    keyPadButton.setImageResource(R.drawable.ic_keyboard_active);
    isKeyPadEnabled = true;
  }

  public void disableKeyPadButton() {
    keyPadButton.setImageResource(R.drawable.ic_keyboard_deactive);
    isKeyPadEnabled = false;
  }

  public void setInputEnabled(boolean enable) {
    input.setEnabled(enable);
  }

  public boolean isKeyPadButtonEnabled() {
    return isKeyPadEnabled;
  }

  public boolean isTypeable() {
    return isTypeable;
  }

  /**
   * Only stores the flag for isTypeable; nothing in this class reads it.
   */
  public void setTypeable(boolean typeable) {
    isTypeable = typeable;
  }

  public void setKeyPadInputListener(KeyPadInputListener listener) {
    this.listener = listener;
  }

  /**
   * Receives every event from the bar; each method is called only while this listener is set.
   */
  public static interface KeyPadInputListener {
    void onTyped(Editable text);

    void onRecordButtonClicked();

    void onHintButtonClicked();

    void onTextReady(Editable text);

    void onKeyPadButtonClicked();
  }
}
