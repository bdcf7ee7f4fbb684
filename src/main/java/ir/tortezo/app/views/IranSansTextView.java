/*
 * A TextView that applies the typeface TextUtils.getFont returns for "iransans.ttf" in both
 * constructors.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ir.tortezo.app.utils.TextUtils;

public class IranSansTextView extends TextView{
	public IranSansTextView(Context context) {
		super(context);
		init();
	}
	public IranSansTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public void init(){
		setTypeface(TextUtils.getFont("iransans.ttf"));
	}
}
