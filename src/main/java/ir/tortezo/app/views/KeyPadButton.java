/*
 * A tappable key for a KeyPadView: a centred label above a hidden attachment bar, drawn on a key
 * background. setKey fills the label from a KeyPadView.Key. A tap either reports an unsupported
 * key to the keypad or toggles the button's selected state and then calls the keypad's trigger.
 * newButton builds a button sized to share a horizontal row equally with its siblings.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.text.TextUtilsCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.tortezo.app.R;

public class KeyPadButton extends LinearLayout {
	
	public KeyPadView.Key key = null;
	public KeyPadView keyPad = null;
	public TextView txt = null;
	public LinearLayout attachmentBar = null;
	
	/**
	 * setKey clears this for typed keys other than TYPE_WRITE; nothing in this class sets it back
	 * to true.
	 */
	public boolean isSupported = true;
	public KeyPadButton(Context context) {
		super(context);
		init();
	}

	public KeyPadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public void init(){
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);
		
		setBackgroundResource(R.drawable.key_button_default);
		// Density is truncated to int: at 1.5 it is 1, so padding is 8 px sideways and 16 px
		// vertically.
		int density = (int) getResources().getDisplayMetrics().density;
		int padding = 8 * density;

		setPadding(padding, padding * 2 , padding, padding * 2);
		txt = new TextView(getContext());
		txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		txt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(txt);
		txt.setGravity(Gravity.CENTER);
		
 		// Starts as GONE, so it takes no space until it is made visible.
 		attachmentBar = new LinearLayout(getContext());
		LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The margins scale with the truncated density: at density 2 that is 10 px on the right
		// and 12 px above and below.
		lp.rightMargin = density * 5;
		lp.topMargin = density * 6;
		lp.bottomMargin = density * 6;
		attachmentBar.setPadding(density * 6, density * 2, density * 6, density * 2);
		attachmentBar.setOrientation(LinearLayout.VERTICAL);
		attachmentBar.setLayoutParams(lp);
		attachmentBar.setBackgroundResource(R.drawable.right_border);
		addView(attachmentBar);
		attachmentBar.setVisibility(View.GONE);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyPadButton btn = (KeyPadButton) v;
				// Unsupported keys never toggle when a keypad is set; without a keypad, an
				// unsupported key falls through and toggles like a supported one.
				if(!btn.isSupported && keyPad != null) {
					keyPad.triggerNotSupported(btn);
					return;
				}
				// The state is flipped before trigger runs, so the keypad sees the new selection.
				btn.setSelected(!btn.isSelected());
				if(keyPad != null)
					keyPad.trigger(btn);
			}
		});
	}

	@Override
	public void setSelected(boolean s) {
		super.setSelected(s);
	}
	
	/**
	 * No type shows the plain title. TYPE_WRITE adds the value below a bold title when the value is
	 * non-empty. Any other type shows the title in red and marks the key unsupported.
	 */
	public void setKey(KeyPadView.Key k){
		this.key = k;
		final String s = key.title;
		String text = s;
		if(key.hasType()){
			if(key.type == KeyPadView.Key.TYPE_WRITE){
				if(this.key.value!=null && this.key.value.length()>0){
					// The value is escaped for display only; the key keeps its own value.
					text = "<b>" + s + "</b><br>" + TextUtilsCompat.htmlEncode(this.key.value);
				}
			} else {

				text =	"<font color='#ff0000'>" + k.title + "</font>";
				isSupported = false;
			}
			// Only typed keys pass through Html.fromHtml; an untyped key's title is set as is, so
			// any markup in it shows literally.
			setText(Html.fromHtml(text));
		}
		else
			setText(s);
	}
	
	public KeyPadView.Key getKey(){
		return key;
	}
	
	public void setKeyPadView(KeyPadView keyPad) {
		this.keyPad = keyPad;
	}
	
	public KeyPadView getKeyPadView() {
		return keyPad;
	}
	
	public void setTextColor(int c){
		txt.setTextColor(c);
	}
	
	public void setText(CharSequence s){
		txt.setText(s);
	}
	
	/**
	 * A Spanned argument picks this overload, which sets the text just as the CharSequence version
	 * does.
	 */
	public void setText(Spanned s){
		txt.setText(s);
	}

	public CharSequence getText() {
		return txt.getText();
	}
	
	/**
	 * Zero width with weight 1 and full height lets buttons in one row split it evenly. The margin
	 * is the truncated density times 2, so 2 px at density 1.5 and 4 px at density 2.
	 */
	public static KeyPadButton newButton(KeyPadView.Key key, Context context){
		KeyPadButton btn = new KeyPadButton(context);
		btn.setTextColor(Color.parseColor("#23296b"));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		int p = (int) btn.getResources().getDisplayMetrics().density * 2;
		lp.setMargins(p, p, p, p);
		btn.setLayoutParams(lp);
		btn.setKey(key);
		return btn;
	}
}
