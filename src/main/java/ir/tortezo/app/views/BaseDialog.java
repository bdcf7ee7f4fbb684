/*
 * A dialog with its own layout: an optional title, a message or a list, and up to three buttons,
 * each revealed only when its setter is called. Every button press goes to one
 * OnButtonClickListener with a BUTTON_ constant. The buttons never dismiss the dialog themselves,
 * so the listener decides. show widens the window to full width once the base dialog has appeared.
 */
package ir.tortezo.app.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ir.tortezo.app.R;

public class BaseDialog extends Dialog {
    /**
     * Values passed as whichClicked; list taps reuse the same parameter for the item position.
     */
    public static final int BUTTON_POSITIVE = 0;
    public static final int BUTTON_NEGATIVE = 1;
    public static final int BUTTON_EXTRA = 2;
    private TextView title, msg;
    private ListView lv;
    private LinearLayout sv;
    private Button btnPos, btnNeg, btnExtra;
    /**
     * May be null, in which case button presses do nothing.
     */
    private OnButtonClickListener onClick;

    public BaseDialog(Context context) {
        super(context);

        // Must come before setContentView, since a window rejects feature requests once its
        // content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View content = LayoutInflater.from(getContext()).inflate(R.layout.dialog_base, null, false);
        setContentView(content);
        title = (TextView) content.findViewById(R.id.dialog_base_title);
        msg = (TextView) content.findViewById(R.id.dialog_base_message);
        sv = (LinearLayout) content.findViewById(R.id.dialog_base_sv);
        lv = (ListView) content.findViewById(R.id.dialog_base_lv);
        btnExtra = (Button) content.findViewById(R.id.dialog_base_btn_extra);
        btnNeg = (Button) content.findViewById(R.id.dialog_base_btn_neg);
        btnPos = (Button) content.findViewById(R.id.dialog_base_btn_pos);
        btnExtra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClick != null)
                    onClick.onClick(BaseDialog.this, BUTTON_EXTRA);
            }
        });
        btnNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClick != null)
                    onClick.onClick(BaseDialog.this, BUTTON_NEGATIVE);
            }
        });
        btnPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClick != null)
                    onClick.onClick(BaseDialog.this, BUTTON_POSITIVE);
            }
        });
    }

    /**
     * Switches the body from the message container to the list.
     */
    public void setAdapter(ListAdapter adapter) {
        sv.setVisibility(View.GONE);
        lv.setVisibility(View.VISIBLE);
        lv.setAdapter(adapter);
    }

    /**
     * The tapped position is passed where the button constants go, so item 0 arrives with the same
     * value as BUTTON_POSITIVE. Unlike the button handlers, this call has no null check on the
     * listener.
     */
    public void setAdapter(ListAdapter adapter, final OnButtonClickListener onClick) {
        setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> adapterView,
                    View view,
                    int position,
                    long id) {
                onClick.onClick(BaseDialog.this, position);
            }
        });
    }

    public void setTitle(String title) {
        if (this.title.getVisibility() == View.GONE)
            this.title.setVisibility(View.VISIBLE);
        this.title.setText(title);
    }

    public void setMessage(Spanned spanned) {
        if (msg.getVisibility() == View.GONE)
            msg.setVisibility(View.VISIBLE);
        msg.setText(spanned);
    }

    public void setMessage(Spannable body) {
        if (msg.getVisibility() == View.GONE)
            msg.setVisibility(View.VISIBLE);
        msg.setText(body);
    }

    public void setMessageGravity(int gravity) {
        msg.setGravity(gravity);
    }

    public void setMessageTypeface(Typeface typeface) {
        msg.setTypeface(typeface);
    }

    public void setMessageTypeface(Typeface typeface, int style) {
        msg.setTypeface(typeface, style);
    }

    public void setTitleTypeface(Typeface typeface, int style) {
        title.setTypeface(typeface, style);
        msg.setTypeface(typeface, style);
    }

    public void setTypeface(Typeface typeface, int style) {
        msg.setTypeface(typeface, style);
        title.setTypeface(typeface, style);
    }

    public void setTypeface(Typeface typeface) {
        msg.setTypeface(typeface);
        title.setTypeface(typeface);
    }

    public void setTitleTypeface(Typeface typeface) {
        title.setTypeface(typeface);
    }

    public void setMessage(String message) {
        if (msg.getVisibility() == View.GONE)
            msg.setVisibility(View.VISIBLE);
        msg.setText(message);
    }

    public void setExtraButtonTitle(String title) {
        if (btnExtra.getVisibility() == View.GONE)
            btnExtra.setVisibility(View.VISIBLE);
        btnExtra.setText(title);
    }

    public void setPositiveButtonTitle(String title) {
        if (btnPos.getVisibility() == View.GONE)
            btnPos.setVisibility(View.VISIBLE);
        btnPos.setText(title);
    }

    public void setNegativeButtonTitle(String title) {
        // A null title won't reveal a hidden button, so passing null keeps the negative button
        // hidden.
        if (btnNeg.getVisibility() == View.GONE && title != null)
            btnNeg.setVisibility(View.VISIBLE);
        btnNeg.setText(title);
    }


    public Button getNegativeButton() {
        return btnNeg;
    }

    public Button getPositiveButton() {
        return btnPos;
    }

    public Button getExtraButton() {
        return btnExtra;
    }

    /**
     * Queues the runnable on the decor view, so it runs on the thread that owns the dialog's
     * views.
     */
    public void post(Runnable run) {
        getWindow().getDecorView().post(run);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        onClick = listener;
    }

    @Override
    public void show() {
        super.show();
        // Starts from a copy of the current window attributes and changes only width and height.
        // Any failure is ignored, so the dialog still shows at its default size.
        try {
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.copyFrom(getWindow().getAttributes());
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(wlp);
        } catch (Exception e) {
        }
    }

    /**
     * Receives BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_EXTRA, or the item position for list
     * dialogs.
     */
    public static interface OnButtonClickListener {
        public void onClick(BaseDialog dialog, int whichClicked);
    }

}
