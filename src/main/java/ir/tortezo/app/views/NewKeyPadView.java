/*
 * Inflates a chat-style input bar from R.layout.keypad_view_new and routes user actions to a
 * single KeyPadInputListener. The actions are typed text, a ready (send) button, the record,
 * keypad and hint buttons, and a swipeable pager of option key sets. A text watcher shows the
 * record button while the input is empty and the ready button once it has text. It forwards each
 * edit unless a programmatic set has muted it through listenOnText. setKeySets splits the options
 * into an optional free-text row and the key-set pages. Each page's send button reports its
 * selected keys as a check or radio value. Listener calls are skipped while no listener is set.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ir.tortezo.app.R;
import ir.tortezo.app.models.DiagnosisTalk;
import ir.tortezo.app.utils.Colors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewKeyPadView extends FrameLayout {

    /**
     * Public, so callers can reach the EditText directly; the watcher attached in init still runs
     * on any change made through it.
     */
    public EditText input;
    private ImageView recordButton;
    private ImageView keyPadButton;
    private ImageView readyButton;
    private ImageView hintButton;
    private ViewPager keySets;
    private View hintHolder;
    private View keySetsHolder;
    private View inputOption;
    private TextView hintText;
    /**
     * null means no options; initKeySets then hides both the key-set area and the free-text option
     * row.
     */
    private ArrayList<DiagnosisTalk.Option> options = null;
    /**
     * Only stored and returned through setTypeable and isTypeable; nothing else in this class
     * reads it.
     */
    private boolean isTypeable = true;
    private View main;
    private KeyPadInputListener listener;
    /**
     * One-shot mute flag. setInputText(text, isTyped) clears it so the change that follows is not
     * reported to onTyped, and afterTextChanged sets it back to true after every change.
     */
    private boolean listenOnText = true;
    /**
     * Tracks the keypad icon state chosen by enableKeyPadButton and disableKeyPadButton.
     */
    private boolean isKeyPadEnabled = false;

    public NewKeyPadView(Context context) {
        super(context);
        init();
    }

    public NewKeyPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        // attachToRoot is true, so the inflated layout becomes a child of this FrameLayout and the
        // ids below are looked up inside it.
        this.main = LayoutInflater.from(getContext()).inflate(R.layout.keypad_view_new, this, true);
        this.inputOption = this.main.findViewById(R.id.input_option);
        this.keySets = ((ViewPager) this.main.findViewById(R.id.keysets));
        this.keySetsHolder = this.main.findViewById(R.id.keysets_holder);
        this.hintHolder = this.main.findViewById(R.id.hint_holder);
        this.hintText = ((TextView) this.main.findViewById(R.id.hint_text));
        this.hintButton = ((ImageView) this.main.findViewById(R.id.hint_button));
        this.input = ((EditText) this.main.findViewById(R.id.input));
        this.input.setTextColor(Colors.title());
        this.input.setHintTextColor(Colors.caption());
        this.input.setShowSoftInputOnFocus(true);
        this.input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The flag resets on every change, whether or not it muted this one, so only one
                // change after a muted set goes unreported.
                if (listener != null && listenOnText) {
                    listener.onTyped(s);
                }
                listenOnText = true;
                // Empty input shows record and any text shows ready. For example, the clear after
                // a send switches the bar back to record.
                if (s.length() > 0) {
                    hideRecordButton();
                    showReadyButton();
                } else {
                    showRecordButton();
                    hideReadyButton();
                }
            }
        });
        this.readyButton = ((ImageView) this.main.findViewById(R.id.btn_ready));
        this.readyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the raw input string, possibly empty, with type "input". The field is
                // then cleared even with no listener; that fires the watcher and brings the record
                // button back.
                if (listener != null) {
                    String inputString = NewKeyPadView.this.input.getText().toString();
                    listener.onValueReady("input", inputString);
                }
                input.setText("");
            }
        });
        this.keyPadButton = ((ImageView) this.main.findViewById(R.id.btn_keypad));
        this.keyPadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onKeyPadButtonClicked();
                }
            }
        });
        this.recordButton = (ImageView) this.main.findViewById(R.id.btn_record);
        this.recordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRecordButtonClicked();
                }
            }
        });
        this.hintButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHintButtonClicked();
                }
            }
        });
        this.input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        // Sets the state for an empty field by hand, since attaching the watcher does not fire it.
        hideReadyButton();
        showRecordButton();
        // options is still null at this point, so the key-set area starts hidden.
        initKeySets();
    }

    public void setKeySets(ArrayList<DiagnosisTalk.Option> options) {
        this.options = options;
        initKeySets();
    }

    /**
     * Ready and keypad enable/disable only swap icons; the buttons' visibility is handled by the
     * show and hide methods and the text watcher.
     */
    public void enableReadyButton() {
        this.readyButton.setImageResource(R.drawable.ic_send_active);
    }

    public void disableReadyButton() {
        this.readyButton.setImageResource(R.drawable.ic_send_deactive);
    }

    public void setInputHint(String hint) {
        this.input.setHint(hint);
    }

    public void setInputText(String text) {
        this.input.setText(text);
    }

    /**
     * Sets the text without reporting it to onTyped, because the cleared listenOnText flag mutes
     * the listener for the change this setText triggers. The record/ready swap still happens.
     */
    public void setInputText(String text, boolean isTyped) {
        this.listenOnText = false;
        this.input.setText(text);
    }

    public Editable getInputText() {
        return this.input.getText();
    }

    public void setHint(String hint) {
        this.hintText.setText(hint);
    }

    public void showHint() {
        this.hintHolder.setVisibility(VISIBLE);
    }

    public void closeHint() {
        this.hintHolder.setVisibility(GONE);
    }

    public void showRecordButton() {
        this.recordButton.setVisibility(VISIBLE);
    }

    public void hideRecordButton() {
        this.recordButton.setVisibility(GONE);
    }

    public void hideReadyButton() {
        this.readyButton.setVisibility(GONE);
    }

    public void showReadyButton() {
        this.readyButton.setVisibility(VISIBLE);
    }

    public boolean isReadyButtonHidden() {
        return this.readyButton.getVisibility() == GONE;
    }

    public void hideKeyPadButton() {
        this.keyPadButton.setVisibility(GONE);
    }

    public void showKeyPadButton() {
        this.keyPadButton.setVisibility(VISIBLE);
    }

    public void enableKeyPadButton() {
        keyPadButton.setImageResource(R.drawable.ic_keyboard_active);
        isKeyPadEnabled = true;
    }

    public void disableKeyPadButton() {
        keyPadButton.setImageResource(R.drawable.ic_keyboard_deactive);
        isKeyPadEnabled = false;
    }

    public void setInputEnabled(boolean enabled) {
        input.setEnabled(enabled);
    }

    public boolean isKeyPadButtonEnabled() {
        return isKeyPadEnabled;
    }

    public boolean isTypeable() {
        return this.isTypeable;
    }

    public void setTypeable(boolean isTypeable) {
        this.isTypeable = isTypeable;
    }

    /**
     * Rebuilds the pager from options. An InputOption becomes no page; its presence only toggles
     * the input_option row, and if several appear the last one is kept. Every other option becomes
     * one page, in list order. When none are left, the keypad button and key-set area are hidden.
     * Example: [radio, input, check] gives a visible input row and two pages.
     */
    public void initKeySets() {
        if (options == null) {
            // An empty adapter drops any pages built from earlier options.
            keySets.setAdapter(new PagerAdapter(null));
            keySetsHolder.setVisibility(GONE);
            inputOption.setVisibility(GONE);
        } else {
            ArrayList<DiagnosisTalk.Option> output = new ArrayList<>();
            // This local shadows the field of the same name, which is therefore written as
            // this.inputOption below.
            DiagnosisTalk.InputOption inputOption = null;
            for (DiagnosisTalk.Option option : options) {
                if (option instanceof DiagnosisTalk.InputOption) {
                    inputOption = ((DiagnosisTalk.InputOption) option);
                } else {
                    output.add(option);
                }
            }
            this.inputOption.setVisibility(inputOption == null ? GONE : VISIBLE);
            if (output.size() == 0) {
                hideKeyPadButton();
                keySetsHolder.setVisibility(GONE);
            } else {
                showKeyPadButton();
                keySetsHolder.setVisibility(VISIBLE);
                keySets.setAdapter(new PagerAdapter(output));
            }
        }
    }

    public void setKeyPadInputListener(KeyPadInputListener listener) {
        this.listener = listener;
    }

    public interface KeyPadInputListener {
        void onHintButtonClicked();

        void onKeyPadButtonClicked();

        void onRecordButtonClicked();

        void onValueReady(String type, Object value);

        void onTyped(Editable text);
    }

    /**
     * Declared as an inner class so its pages can reach the enclosing view's keySets and listener.
     * Pages are built on demand from the list, and getCount treats a null list as empty.
     */
    public class PagerAdapter extends android.support.v4.view.PagerAdapter {

        ArrayList<DiagnosisTalk.Option> options = null;

        public PagerAdapter(ArrayList<DiagnosisTalk.Option> options) {
            this.options = options;
        }

        @Override
        public int getCount() {
            return options != null ? options.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final DiagnosisTalk.Option option = options.get(position);
            // A touch-down on a page that is not current scrolls the pager to that page and
            // consumes the touch, so the tap selects the page instead of reaching its keys.
            final KeySetView view = new KeySetView(container.getContext()) {
                @Override
                public boolean dispatchTouchEvent(MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        if (keySets.getCurrentItem() != position) {
                            keySets.setCurrentItem(position);
                            return true;
                        }
                    }
                    return super.dispatchTouchEvent(e);
                }
            };
            view.setSendButtonClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is sent when no key is selected. A CheckOption reports as "check"
                    // and any other option as "radio", with the selected-key map as the value.
                    HashMap<String, String> selected = view.getSelectedKeys();
                    if (selected != null && selected.size() != 0) {
                        if (listener != null) {
                            listener.onValueReady((option instanceof DiagnosisTalk.CheckOption) ? "check" : "radio", selected);
                        }
                    }
                }
            });
            ArrayList<KeySetView.Key> keys = new ArrayList<>();
            // Keys follow the iteration order of the option's entry map; a null map gives a page
            // with no keys.
            if (option.getEntries() != null) {
                for (Map.Entry<String, String> entry : option.getEntries().entrySet()) {
                    keys.add(new KeySetView.Key(entry.getKey(), entry.getValue()));
                }
            }
            view.setKeys(option instanceof DiagnosisTalk.CheckOption, keys);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((View) object));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
