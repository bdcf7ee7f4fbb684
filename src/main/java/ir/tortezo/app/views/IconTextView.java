/*
 * A horizontal row of a small icon and an 11 dp label whose order depends on a direction flag:
 * right-to-left puts the text first and left-to-right puts the icon first. The label takes all the
 * remaining width.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IconTextView extends LinearLayout {
	public TextView txt;
	public ImageView icon;
	public static final int DIR_RTL = 1;
	public static final int DIR_LTR = 2;
	
	/**
	 * Defaults to right-to-left, which init uses for the first ordering.
	 */
	private int dir = DIR_RTL;
	
	public IconTextView(Context context) {
		super(context);
		init();
	}
	public IconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public void init(){
		setGravity(Gravity.CENTER_VERTICAL);
		setOrientation(LinearLayout.HORIZONTAL);
		createViews();
		addViews();
	}
	
	public void createViews(){
		float density = getResources().getDisplayMetrics().density;
		icon = new ImageView(getContext());
		// The density is truncated before multiplying: at 1.5 the icon is 16x16 px with 4 px
		// margins, and at 2.75 it is 32x32 px.
		LayoutParams lp = new LayoutParams((int) density * 16, (int) density * 16);
		lp.setMargins((int) density * 4, (int) density * 4, (int) density * 4, (int) density * 4);
		icon.setLayoutParams(lp);
		
		icon.setAdjustViewBounds(true);
		icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		txt = new TextView(getContext());
		txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		txt.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}
	
	public void addViews(){
		if(dir == DIR_RTL){
			addView(txt);
			addView(icon);
		}else {
			addView(icon);
			addView(txt);
		}
	}
	/**
	 * Only stores the flag; call recreateViews to reorder children that are already added.
	 */
	public void setDir(int dir) {
		this.dir = dir;
	}
	
	/**
	 * Re-adds the same icon and text views in the order set by the current direction, so their
	 * content is kept.
	 */
	public void recreateViews(){
		removeAllViews();
		addViews();
	}
	
	
	
	public void setIconResource(int res){
		icon.setImageResource(res);
	}
	
	public void setText(String text){
		txt.setText(text);
	}
}
