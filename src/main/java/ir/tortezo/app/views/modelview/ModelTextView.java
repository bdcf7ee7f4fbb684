package ir.tortezo.app.views.modelview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import ir.tortezo.app.models.view.TextViewModel;
import ir.tortezo.app.models.view.ViewModel;

/**
 * The text model view.
 *
 */
public class ModelTextView extends TextView {

    /**
     * Constructs a new text model view.
     *
     * @param context the context.
     */
    public ModelTextView(Context context) {
        super(context);
    }

    /**
     * Applies a given model to this text view.
     *
     * @param m the model.
     * @return this text view.
     */
    public ModelTextView from(TextViewModel m) {
        int gravity = m.getAndroidGravity();
        if(gravity != -1) {
            setGravity(gravity);
        }

        setText(m.getText());

        setTextColor(m.getColor());

        Object obj = m.getProperty(TextViewModel.TEXT_SIZE);

        if(obj != null) {
            int size = (int) obj;
            // The stored int packs a unit and a value. A pt or px unit is kept, and any other unit
            // maps to sp.
            int unit = ViewModel.getSizeUnit(size);
            size = ViewModel.getSize(size);
            setTextSize(unit == ViewModel.SIZE_TYPE_PT ? TypedValue.COMPLEX_UNIT_PT : (unit == ViewModel.SIZE_TYPE_PX ? TypedValue.COMPLEX_UNIT_PX : TypedValue.COMPLEX_UNIT_SP), size);
        }

        // -1 means no line limit.
        if(m.getMaxLines() != -1) {
            setMaxLines(m.getMaxLines());
        }

        setEllipsize(TextUtils.TruncateAt.END);

        // Both style flags together give bold italic, and neither gives normal.
        boolean italic = m.hasStyle(TextViewModel.STYLE_ITALIC);
        boolean bold = m.hasStyle(TextViewModel.STYLE_BOLD);

        int style = Typeface.BOLD_ITALIC;

        if(italic & bold) {
            style = Typeface.BOLD_ITALIC;
        } else if(italic) {
            style = Typeface.ITALIC;
        } else if(bold) {
            style = Typeface.BOLD;
        } else {
            style = Typeface.NORMAL;
        }


        // A null family keeps the default typeface with the chosen style.
        setTypeface(null, style);

        return this;
    }

}
