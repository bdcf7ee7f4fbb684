/*
 * Sets a MsgView badge from a count, scaling dp sizes by display density, and gives a badge a
 * square pixel size.
 */
package ir.tortezo.app.tortezo;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.flyco.tablayout.widget.MsgView;

public class MsgUtils {


    /**
     * msg < 0  将其隐藏
     *
     * msg = 0 显示为小红点
     *
     * msg > 0 显示为数字 小于10 正方形显示 大于9 长方形显示 大于99显示99+
     */
    public static void show(MsgView msgView, int msg) {

        if (msgView == null) {
            Log.e("MsgUtils","msgView == null");
            return;
        }
        // The cast requires the badge's parent to supply margin layout params.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) msgView.getLayoutParams();
        DisplayMetrics dm = msgView.getResources().getDisplayMetrics();

        // Made visible up front so the zero and positive branches need not repeat it; the negative
        // branch hides it again.
        msgView.setVisibility(View.VISIBLE);

        if (msg < 0) {
            msgView.setText("");
            msgView.setVisibility(View.GONE);
        } else if (msg == 0) {
            msgView.setStrokeWidth(0);
            msgView.setText("");
            // At density 2.0 the dot is 10 × 10 px.
            lp.width = (int) (5 * dm.density);
            lp.height = (int) (5 * dm.density);
            msgView.setLayoutParams(lp);
        } else {

            // Example at density 3.0: msg 7 gives a 54 × 54 px square; msg 42 keeps 54 px height
            // with wrapped width and 18 px side padding; msg 150 shows "99+".
            lp.height = (int) (18 * dm.density);

            if (msg > 0 && msg < 10) {
                lp.width = (int) (18 * dm.density);
                msgView.setText(msg + "");
            } else if (msg > 9 && msg < 100) {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                msgView.setPadding((int) (6 * dm.density), 0, (int) (6 * dm.density), 0);
                msgView.setText(msg + "");
            } else {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                msgView.setPadding((int) (6 * dm.density), 0, (int) (6 * dm.density), 0);
                msgView.setText("99+");
            }
            msgView.setLayoutParams(lp);

        }
        // The raw count, negatives included, is stored as the tag.
        msgView.setTag(msg);
    }

    /**
     * Casts to RelativeLayout params, so the badge must sit in a RelativeLayout; size is in pixels
     * without density scaling, and a null view is ignored.
     */
    public static void setSize(MsgView rtv, int size) {
        if (rtv == null) return;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rtv.getLayoutParams();
        lp.width = size;
        lp.height = size;
        rtv.setLayoutParams(lp);
    }
}
