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

        // property 27 holds the font size
        Object obj = m.getProperty(27);

        if(obj != null) {
            int size = (int) obj;
            // The stored int packs a unit and a value. Unit 4 maps to points, 3 to pixels, and any
            // other unit to sp.
            int unit = ViewModel.getSizeUnit(size);
            size = ViewModel.getSize(size);
            setTextSize(unit == 4 ? TypedValue.COMPLEX_UNIT_PT : (unit == 3 ? TypedValue.COMPLEX_UNIT_PX : TypedValue.COMPLEX_UNIT_SP), size);
        }

        // -1 means no line limit.
        if(m.getMaxLines() != -1) {
            setMaxLines(m.getMaxLines());
        }

        setEllipsize(TextUtils.TruncateAt.END);

        // Style flag 1 is italic and 2 is bold. Both together give bold italic, and neither gives
        // normal.
        boolean italic = m.hasStyle(1);
        boolean bold = m.hasStyle(2);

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
