/*
 * Renders one Drug as a vertical page: a title bar, an optional media cover, and then a wrapper
 * holding an info table, detail boxes and groups of related attachments. setDrug stores the drug,
 * and fillViews builds every child of the wrapper from it. Tapping an attachment opens its
 * fragment through the activity's custom fragment manager. fillViews adds to the wrapper without
 * removing anything added earlier.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ir.tortezo.app.fm.Fragment;
import ir.tortezo.app.fm.FragmentActivity;
import ir.tortezo.app.models.Attachment;
import ir.tortezo.app.models.Drug;
import ir.tortezo.app.utils.Utils;

import java.util.ArrayList;
import java.util.Map;

public class DrugView extends LinearLayout {
	private Drug drug = null;
	private TitleBar titleBar = null;
	private CoverView coverView = null;
	private LinearLayout tableWrapper;

	public DrugView(Context context) {
		super(context);
		init();
	}

	public DrugView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DrugView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);

		titleBar = new TitleBar(getContext());
		titleBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		coverView = new CoverView(getContext());
		// The cover height is 360 raw pixels, not dp, so its size on screen varies with density.
		coverView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 360));
		
		
		tableWrapper = new LinearLayout(getContext());
		tableWrapper.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		tableWrapper.setOrientation(LinearLayout.VERTICAL);
		// The 42 dp bottom padding keeps space below the last block.
		tableWrapper.setPadding(0, 0, 0, (int) Utils.dp(42));

		addView(titleBar);
		addView(coverView);
		addView(tableWrapper);
	}

	public void setDrug(Drug drug) {
		this.drug = drug;
		fillViews();
	}

	/**
	 * With no drug set, nothing is filled and the title bar and cover stay empty.
	 */
	private void fillViews() {
		if(drug==null)
			return;

		titleBar.setTitle(drug.getName());

		// Without media the cover is set to GONE, so it takes no space.
		if(drug.media != null){
			coverView.setMedia(drug.media);
		} else {
			coverView.setVisibility(GONE);
		}

		int i = 0;
		// The table is created on the first entry, so an empty infoItems map adds no table. i
		// counts the rows so that getRow can stripe them.
		TableLayout infoTable = null;
		for (Map.Entry<String, String> entry : drug.infoItems.entrySet()) {
			if(infoTable==null){
				infoTable = new TableLayout(getContext());
				infoTable.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				infoTable.setColumnStretchable(0, true);

				tableWrapper.addView(infoTable);
			}

			infoTable.addView(getRow(entry.getKey(), entry.getValue(), i++));
		}
		
		int j = 0;
		// The first box gets 12 dp margins all round, and later boxes get 6 dp on top, so
		// consecutive boxes sit 18 dp apart (12 below plus 6 above).
		for (Map.Entry<String, String> entry : drug.detailItems.entrySet()) {

			RoundedBoxView box = getBox(entry.getKey(), entry.getValue());
			LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			int px = (int) Utils.dp(12);
			if(j++==0)
				lp.setMargins(px, px, px, px);
			else
				lp.setMargins(px, px / 2, px, px);

			box.setLayoutParams(lp);
			tableWrapper.addView(box);
		}

		// Relation groups with empty lists are skipped; each attachment in a group becomes a
		// tappable line that opens it by id.
		if(drug.getRelations() !=null && drug.getRelations().size() >0){
			for (Map.Entry<String, ArrayList<Attachment>> e : drug.getRelations().entrySet()) {
				if(e.getValue().size()==0)
					continue;
				LabeledDetailItem item = new LabeledDetailItem(getContext());
				item.setIconResource(0);
				item.setLabel(e.getKey());
				item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
				for (final Attachment attachment : e.getValue()) {
					item.addText(attachment.title, new OnClickListener() {
						@Override
						public void onClick(View v) {
							open(attachment.id);
						}
					});
				}
				tableWrapper.addView(item);
			}
		}
	}
	/**
	 * Adds the fragment only when AttachmentDialogShower returns one for the id; the context must
	 * be a FragmentActivity.
	 */
	public void open(String id){
		Fragment fragment = AttachmentDialogShower.getFragment(id);
		if(fragment!=null)
		((FragmentActivity)getContext()).getCustomFragmentManager().add(fragment);
	}
	/**
	 * A bold label in blue above the value text, with 12 dp between them.
	 */
	public RoundedBoxView getBox(String label, String val) {
		RoundedBoxView v = new RoundedBoxView(getContext());

		TextView tv = new TextView(getContext());
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		tv.setTypeface(null, Typeface.BOLD);
		tv.setText(label);
		tv.setGravity(Gravity.RIGHT);
		tv.setTextColor(Color.parseColor("#FF304494"));
		v.addView(tv);

		tv = new TextView(getContext());
		tv.setText(val);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		tv.setGravity(Gravity.RIGHT);
		tv.setLineSpacing(1.5f, 1.5f);
		tv.setTextColor(Color.BLACK);
		tv.setPadding(0, (int) Utils.dp(12), 0, 0);
		v.addView(tv);

		return v;
	}

	/**
	 * The value view is inserted at index 0, ahead of the label, so the value is column 0. It
	 * takes the weight, and column 0 is the one the table stretches, while the label only wraps
	 * its content.
	 */
	public TableRow getRow(String label, String val, int i) {
		TableRow row = new TableRow(getContext());
		row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setOrientation(LinearLayout.HORIZONTAL);

		int p = (int) Utils.dp(8);

		TextView t = new TextView(getContext());
		t.setText(label);
		t.setGravity(Gravity.RIGHT);
		t.setTypeface(null, Typeface.BOLD);
		t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		LayoutParams lp = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		t.setLayoutParams(lp);
		// Margins set after setLayoutParams still take effect because the view holds this same
		// params object.
		lp.setMargins(p * 2, p, (int) Utils.dp(23), p);

		row.addView(t);

		t = new TextView(getContext());
		t.setText(val);
		t.setGravity(Gravity.RIGHT);
		t.setTextColor(Color.BLACK);
		lp = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
		t.setLayoutParams(lp);
		t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);		
		lp.setMargins(p * 3, p, p * 3, p);
		row.addView(t, 0);
		
		
		// Odd rows get a white background, and even rows keep the default, so rows 0 and 2 are
		// unpainted while rows 1 and 3 are white.
		if(i%2!=0)
			row.setBackgroundColor(Color.parseColor("#ffffff"));

		return row;
	}
}
