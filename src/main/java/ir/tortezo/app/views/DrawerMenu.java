/*
 * Builds a vertical navigation drawer: a list of menu items with a profile header above it and a
 * version footer below it. Callers pass items to setMenuItems, which wraps them in a MenuAdapter.
 * The adapter renders each item as a blank spacer or a ListItemView, and taps are passed to the
 * item's own onClick or onLongClick. The header's ProfileView shows the registered user's name and
 * hint, and loadProfile refreshes it after each adapter change and on every session change. The
 * session listener is added while the view is attached to a window and removed when it is
 * detached.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.tortezo.app.R;
import ir.tortezo.app.components.SessionUtils;
import ir.tortezo.app.models.MenuItem;
import ir.tortezo.app.models.Profile;
import ir.tortezo.app.tortezo.App;
import ir.tortezo.app.tortezo.MainActivity;
import ir.tortezo.app.utils.Colors;
import ir.tortezo.app.utils.Units;
import ir.tortezo.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DrawerMenu extends LinearLayout {
	/**
	 * setMenuItems replaces this reference with the caller's list, and the adapter is built over
	 * that same list.
	 */
	private ArrayList<MenuItem> items = new ArrayList<>();
	private ListView lv;
	private View header;
	private TextView footer;

	/**
	 * Created once, on the first attach, and reused afterwards so that the same instance can be
	 * removed on detach.
	 */
	private SessionUtils.SessionChangedListener sesListener;
	/**
	 * Assigned only inside getHeaderView; loadProfile returns early while it is still null.
	 */
	ProfileView profileView;
	public DrawerMenu(Context context) {
		super(context);
		init();
	}

	public DrawerMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Called from both constructors, so the list, the header and the footer exist before any items
	 * are supplied. The header is added here, before initMenu sets an adapter.
	 */
	public void init() {
		setOrientation(LinearLayout.VERTICAL);
		lv = new ListView(getContext());
		// Zero height with weight 1 lets the list take whatever height the footer leaves over.
		lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		lv.setDividerHeight(0);
		// With a header, position 0 is the header, so the click handlers look items up through
		// getItemAtPosition, which maps later positions onto the adapter's items.
		lv.addHeaderView(getHeaderView());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				MenuItem item = (MenuItem) parent.getItemAtPosition(position);
				Log.d("title", item.getTitle() + "");
				item.onClick();
			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				MenuItem item = (MenuItem) parent.getItemAtPosition(position);
				Log.d("title", item.getTitle() + "");
				// The item's return value decides whether the long press is consumed.
				return item.onLongClick();
			}
		});
		addView(lv);

		footer = new TextView(getContext());
		// Falls back to "1.0" when the app reports no version name.
		String ver = App.app.getVersionName();
		if(ver == null)
			ver = "1.0";
		footer.setText("ver "+ ver);
		footer.setGravity(Gravity.CENTER_HORIZONTAL);
		footer.setPadding(10, 10, 10, 10);
		addView(footer);

	}

	/**
	 * Swaps in the new list and rebuilds the adapter and profile at once.
	 */
	public void setMenuItems(ArrayList<MenuItem> items) {
		this.items = items;

		initMenu();
	}

	/**
	 * Installs a fresh adapter on every call; resource 0 is never used because MenuAdapter builds
	 * its own rows. The profile reload is posted to the view's queue, so it runs later on the UI
	 * thread rather than inside this call.
	 */
	public void initMenu() {
		lv.setAdapter(new MenuAdapter(getContext(), 0, items));
		post(new Runnable() {
			@Override
			public void run() {
				loadProfile();
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		// Each attach registers the listener again, so profile changes made while the drawer is on
		// screen are picked up.
		addSessionListener();
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeSessionListener();
		super.onDetachedFromWindow();
	}

	/**
	 * Builds the header on the first call and caches it; later calls return the same instance,
	 * including the one init passed to addHeaderView.
	 */
	public View getHeaderView() {

		if (header != null) {
			return header;
		} else {
			header = new FrameLayout(getContext());

			// The header is 160 dp tall, and the profile fills it anchored to the bottom.
			int h = (int) Utils.dp(160);
			header.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, h));
			header.setBackgroundColor(Color.parseColor("#F5F5F5"));

			profileView = new ProfileView(getContext());
			profileView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.BOTTOM));
			((FrameLayout) header).addView(profileView);

			profileView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Opens the profile tab, as the account item does; when not registered the
						// tap does nothing.
						if (SessionUtils.get(getContext().getApplicationContext()).isRegistered()) {
							((MainActivity) getContext()).getCustomFragmentManager().switchStack(3);
							((MainActivity) getContext()).hideDrawer();
						}
					} catch (Exception e) {
						// Any failure, including a context that is not a MainActivity, is only
						// logged, and the tap is dropped.
						e.printStackTrace();
					}
				}
			});

			return header;
		}
	}


	/**
	 * A session change reloads the header profile; session errors are ignored.
	 */
	public void addSessionListener() {
		if (sesListener == null) {
			sesListener = new SessionUtils.SessionChangedListener() {
				@Override
				public void onSessionChanged() {
					loadProfile();
				}
				@Override
				public void onSessionError(int code) {

				}
			};
		}
		SessionUtils.get(getContext().getApplicationContext()).addSessionChangedListener(sesListener);

	}

	/**
	 * Only a registered session overwrites the header. Otherwise the title and hint keep what they
	 * last showed, starting with ProfileView's placeholder texts. A null hint is shown as "null"
	 * because of the string concatenation, and any failure while reading the profile is logged.
	 */
	public void loadProfile() {
		if (this.profileView == null) return;

		if (SessionUtils.get().isRegistered()) {
			try {
				Profile p = SessionUtils.get().getProfile();
				profileView.title.setText(p.getName());
				profileView.hint.setText(p.getHint() + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Does nothing if no listener was ever created.
	 */
	public void removeSessionListener() {
		if (sesListener == null) return;
		SessionUtils.get().removeSessionChangedListener(sesListener);
	}

	/**
	 * Builds a new row view for every position and never reuses convertView.
	 */
	public static final class MenuAdapter extends ArrayAdapter<MenuItem> {

		public MenuAdapter(Context context, int resource, List<MenuItem> objects) {
			super(context, resource, objects);
		}


		public View getView(int position, View convertView, ViewGroup parent) {
			MenuItem item = getItem(position);

			// Dividers become empty spacers of height Units.spacerHeight, with no icon or text.
			if (item.isDivider()) {
				View v = new View(getContext());
				v.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, Units.spacerHeight()));
				return v;
			}

			ListItemView view = new ListItemView(getContext());
			int resId = item.getIconRes();
			// An icon resource of 0 means no icon was set, so the launcher icon is shown instead.
			if (resId == 0)
				view.icon.setImageResource(R.mipmap.ic_launcher);
			else
				view.icon.setImageResource(resId);
			view.text.setText(item.getTitle() + "");
			return view;
		}

	}

	/**
	 * Right-to-left row: the text is added before the icon and gets zero width with weight 1, so
	 * it takes the leftover width while the icon keeps Units.iconTouchWidthWide.
	 */
	public static final class ListItemView extends LinearLayout {
		public ImageView icon;
		public TextView text;

		public ListItemView(Context context) {
			super(context);
			init();
		}

		public ListItemView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}


		public void init() {
			setOrientation(LinearLayout.HORIZONTAL);
			setGravity(Gravity.CENTER_VERTICAL);

			icon = new ImageView(getContext());
			icon.setLayoutParams(new LinearLayout.LayoutParams(Units.iconTouchWidthWide(), LinearLayout.LayoutParams.WRAP_CONTENT));
			int p = Units.iconHPaddingWide();
			icon.setPadding(p, 0, p, 0);
			icon.setAdjustViewBounds(true);
			icon.setScaleType(ImageView.ScaleType.FIT_XY);

			text = new TextView(getContext());
			float fontSize = 14;

			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			text.setTypeface(text.getTypeface(), Typeface.BOLD);
			text.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			text.setPadding(0, 0, Units.edge(), 0);
			text.setGravity(Gravity.RIGHT);
			text.setTextColor(Colors.menu());

			addView(text);
			addView(icon);
		}


		/**
		 * Forces the row height to Units.categoryItemHeight. An UNSPECIFIED parent gets exactly
		 * that height, and an AT_MOST parent gets it clipped to its limit (limit 40, item height
		 * 56 gives exactly 40). An EXACTLY parent keeps its mode but is still sent
		 * categoryItemHeight as the size.
		 */
		@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			int hMode = MeasureSpec.EXACTLY;
			int h = Units.categoryItemHeight();

			int widthSize = MeasureSpec.getSize(widthMeasureSpec);

			if (heightMode == MeasureSpec.AT_MOST){
				if (h > heightSize)
					h = heightSize;
			} else if (heightMode != MeasureSpec.UNSPECIFIED)
				hMode = heightMode;

			// Super.onMeasure will make measurements consistent with the given
			// measure spec modes.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, hMode));
		}
	}


	/**
	 * Vertical stack of avatar, title and hint, pushed to the bottom-right corner with 14 dp
	 * padding on every side; the title and hint texts are placeholders that loadProfile replaces
	 * for registered users.
	 */
	public static final class ProfileView extends LinearLayout {

		public CircleImageView icon;
		public TextView title;
		public TextView hint;

		public ProfileView(Context context) {
			super(context);
			init();
		}

		public void init() {
			int padding = (int) Utils.dp(14);

			setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			setPadding(padding, padding, padding, padding);
			setOrientation(VERTICAL);

			icon = new CircleImageView(getContext());
			LayoutParams lp = new LinearLayout.LayoutParams((int)Utils.dp(52), (int)Utils.dp(52));
			// The 20 dp bottom margin separates the 52 dp avatar from the title below it.
			lp.bottomMargin = (int) Utils.dp(20);
			icon.setLayoutParams(lp);
			icon.setFillColor(Color.parseColor("#30eaeaea"));
			icon.setBorderColor(Color.parseColor("#eaeaea"));
			icon.setBorderWidth(1);
			icon.setImageResource(R.drawable.tortezo_logo);

			title = new TextView(getContext());
			title.setText("family doctor");
			title.setTextColor(Color.BLACK);
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			title.setTypeface(null, Typeface.BOLD);
			title.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

			hint = new TextView(getContext());
			hint.setText(" healthdesk.example ");
			hint.setTextColor(Color.BLACK);
			hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			hint.setPadding(0,0, (int)Utils.dp(13), 0);
			hint.setTypeface(null, Typeface.ITALIC);
			hint.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

			addView(icon);
			addView(title);
			addView(hint);
		}


	}
}
