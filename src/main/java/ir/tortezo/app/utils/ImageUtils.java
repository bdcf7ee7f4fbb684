/*
 * Sizes ImageViews to the action-bar touch sizes and paddings that Units supplies. It also renders
 * bitmaps: either a flat-colour tile showing the first non-blank character of a text, or a
 * snapshot of a measured view.
 */
package ir.tortezo.app.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class ImageUtils {

    public static void resizeForActionBar(ImageView icon, boolean fixBounds) {
        // The icon must already have layout params, or l is null and the next line throws. The
        // params are changed in place.
        ViewGroup.LayoutParams l = icon.getLayoutParams();
        l.width = Units.iconTouchWidth();
        l.height = Units.iconTouchHeight();
        int hp = Units.iconHPadding();
        int vp = Units.iconVPadding();
        icon.setPadding(hp, vp, hp, vp);

        if (fixBounds) {
            // CENTER draws the drawable at its own size, unscaled, inside the padded box.
            icon.setScaleType(ImageView.ScaleType.CENTER);
            icon.setAdjustViewBounds(true);
        }
    }

    public static void resizeForActionBarWide(ImageView icon, boolean fixBounds) {
        ViewGroup.LayoutParams l = icon.getLayoutParams();
        l.width = Units.iconTouchWidthWide();
        l.height = Units.iconTouchHeight();
        int hp = Units.iconHPaddingWide();
        int vp = Units.iconVPadding();
        icon.setPadding(hp, vp, hp, vp);

        if (fixBounds) {
            icon.setScaleType(ImageView.ScaleType.CENTER);
            icon.setAdjustViewBounds(true);
        }
    }

    public static void resizeForActionbar(ImageView icon) {
        resizeForActionBar(icon, true);
    }

    public static Bitmap generateLabel(int width, int height, String text, int color) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

        Canvas c = new Canvas(b);

        Paint p = new Paint();
        p.setColor(color);
        c.drawPaint(p);

        Paint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize((int) Utils.dp(20));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Only one character is drawn, and text made only of spaces, tabs and newlines yields
        // '\0'.
        String firstChar = TextUtils.firstChar(text) + "";

        float xPos = (width - textPaint.measureText(firstChar)) / 2;
        textPaint.ascent();
        textPaint.descent();

        // The paint is centre-aligned, so x marks the glyph's middle. For example, width 100 and a
        // 10px glyph give xPos 45 and x 57. The baseline is a fixed 60px whatever the height.
        c.drawText(firstChar, xPos + 12, 60, textPaint);
        return b;
    }

    public final static Bitmap getBitmap(View v) {
        Bitmap b = Bitmap
                .createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }
}
