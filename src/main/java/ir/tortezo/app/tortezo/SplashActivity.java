/*
 * Runs an onboarding pager whose pages, titles, background images and pagination dots are all
 * indexed from one list of SplashModel entries, with the start button shown only on the last page.
 * Pressing start reads disclaimer.txt from assets on a worker thread, then posts back to show a
 * terms dialog that cannot be cancelled. Agreeing calls generateToken, which POSTs phone data
 * through Getter, showing a progress dialog while the request runs. A positive reply stores the
 * token and first-init time and opens InitializerActivity; an error or negative reply opens a
 * retry dialog that calls generateToken again.
 */
package ir.tortezo.app.tortezo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasatro.fucktor.net.Config;
import com.drasatro.fucktor.net.Getter;
import com.drasatro.fucktor.net.HttpBinaryListener;
import com.drasatro.fucktor.verc.VersionController;
import com.solnelor.BinaryBase;
import com.solnelor.BinaryMap;

import ir.tortezo.app.R;
import ir.tortezo.app.components.SessionUtils;
import ir.tortezo.app.models.SplashModel;
import ir.tortezo.app.utils.TextUtils;
import ir.tortezo.app.utils.Utils;
import ir.tortezo.app.views.BaseDialog;
import ir.tortezo.app.views.CBackgroundFader;
import ir.tortezo.app.views.CTitleFader;
import ir.tortezo.app.views.ViewPagerPagination;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class SplashActivity extends Activity
{
	private ImageButton startBtn;
	private ViewPagerPagination pagination;
	private ImageView heart;
	private ViewPager vPager;
	private CBackgroundFader bgFader;
	private CTitleFader titleFader;
	private int topMargin = 0;
	private ProgressDialog pdil;
	/**
	 * Pager adapter, page listener and background fader share this list, so a page position is
	 * also the index of its title and background.
	 */
	private ArrayList<SplashModel> splashModels = SplashModel.getModels();
	private View current = null;
	/**
	 * Latest disclaimer dialog, kept so the next call to checkDisclaimer() can dismiss it first.
	 */
	private BaseDialog currentDil = null;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);

		startBtn = (ImageButton) findViewById(R.id.startBtn);
		pagination = (ViewPagerPagination) findViewById(R.id.pagination);
		heart = (ImageView) findViewById(R.id.heart);
		vPager = (ViewPager) findViewById(R.id.vpager);
		bgFader = (CBackgroundFader) findViewById(R.id.bgFader);
		titleFader = (CTitleFader) findViewById(R.id.titleFader);

		// Pages within five positions of the current one stay attached instead of being destroyed,
		// so the transformer can keep scaling the neighbouring pages.
		vPager.setOffscreenPageLimit(5);
		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				hideExcept(position);
				SplashModel model = splashModels.get(position);
				titleFader.setTitle(model.title);
				bgFader.switchBackground(position);
				pagination.setActive(position);
				// the start button is only shown on the last page
				if (position == splashModels.size() - 1)
				{
					if (startBtn.getVisibility() != View.VISIBLE)
						startBtn.setVisibility(View.VISIBLE);
				} else
				{
					if (startBtn.getVisibility() != View.GONE)
						startBtn.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
		// Backgrounds are added in model order, so switchBackground(position) picks the image for
		// the same page the adapter shows at that position.
		vPager.setAdapter(new VAdapter());
		pagination.setCount(splashModels.size());
		ArrayList<Integer> bgs = new ArrayList<>();
		for (SplashModel model : splashModels)
			bgs.add(model.backgroundRes);
		bgFader.setItems(bgs);
		startAnimatingHeart();

		// Setting the adapter does not invoke onPageSelected for the first page, so its state is
		// applied here; an empty model list would make get(0) throw.
		SplashModel model = splashModels.get(0);
		titleFader.setTitle(model.title);
		bgFader.switchBackground(0);
		pagination.setActive(0);

		startBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				checkDisclaimer();
			}
		});
		vPager.setPageTransformer(false, new CustomPagerTransformer(this));
	}

	public void checkDisclaimer()
	{
		// Any earlier disclaimer dialog is closed, and failures from dismiss are ignored so the
		// reference is still cleared.
		if (currentDil != null)
		{
			try
			{
				currentDil.dismiss();
			} catch (Exception e)
			{
			}
			currentDil = null;
		}
		// read the disclaimer off the main thread, then show it on the main looper
		new Thread()
		{
			public void run()
			{
				final StringBuilder builder = new StringBuilder();
				try
				{
					// Lines are appended without separators, so line breaks in the file are lost;
					// the text is later parsed as HTML, where breaks must be written as tags.
					BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("disclaimer.txt")));
					String line;
					while ((line = reader.readLine()) != null)
					{
						builder.append(line);
					}
					reader.close();
					App.app.looper().post(new Runnable()
					{
						public void run()
						{
							checkDisclaimer(builder.toString());
						}
					});
				} catch (Exception e)
				{
					e.printStackTrace();

				}
			}
		}.start();
	}

	public void checkDisclaimer(String message)
	{
		BaseDialog dil = new BaseDialog(this);
		currentDil = dil;
		// With both flags off, only the dialog's buttons can close it.
		dil.setCancelable(false);
		dil.setCanceledOnTouchOutside(false);
		dil.setTitle("شرایط استفاده");
		dil.setMessage(Html.fromHtml(message));
		dil.setMessageGravity(Gravity.RIGHT);
		dil.setMessageTypeface(TextUtils.getFont(TextUtils.FONT_IRANSANS));
		dil.setPositiveButtonTitle("موافقم");
		dil.setNegativeButtonTitle("خیر");
		dil.setOnButtonClickListener(new BaseDialog.OnButtonClickListener()
		{
			public void onClick(BaseDialog dil, int buttonIndex)
			{
				// Index 0 starts device registration; any other index only closes the dialog.
				if (buttonIndex == 0)
					generateToken();
				dil.dismiss();
			}
		});
		dil.show();
	}

	public void startAnimatingHeart()
	{
		Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.beating_animation);
		myAnim.setInterpolator(new BounceInterpolator());
		heart.startAnimation(myAnim);
	}

	public void hideExcept(int item)
	{
		Log.d("item", item + "/" + vPager.getChildCount());
		Log.d("----", "----");
	}

	public void generateToken()
	{
		Getter getter = new Getter(Config.registerDevice(), new HttpBinaryListener()
		{
			@Override
			public void onStart()
			{
				showProgressDialog();
			}

			@Override
			public void onSetHeader(HttpURLConnection connection) throws Exception
			{
				// Five-second connect timeout; the POST sends a body, so output is enabled before
				// super adds its own settings.
				connection.setConnectTimeout(5000);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				super.onSetHeader(connection);
			}

			@Override
			public void onError(int status, InputStream response)
			{
				// Progress is hidden and a retry dialog offered before the error is handed to the
				// base listener.
				hideProgressDialog();
				showErrorDialog();
				super.onError(status, response);
			}

			@Override
			public byte[] onPostData()
			{
				return Utils.getPhoneData(getApplicationContext()).toByteArray();
			}

			@Override
			public void onComplete(BinaryBase action)
			{
				hideProgressDialog();
				try
				{
					BinaryMap map = action.map();
					// Success requires the entry under key 0x5 to be a Byte greater than zero; a
					// value of another type throws ClassCastException, caught below. Example:
					// {0x5: 1, 0x3E: "abc"} stores "abc" and calls start().
					boolean ok = map.has((byte) 0x5) && ((Byte) map.get((byte) 0x5)).byteValue() > 0;
					// A missing key gives null, so a positive reply without key 0x3E stores a null
					// token.
					String token = map.has((byte) 0x3E) ? map.getString((byte) 0x3E) : null;
					String message = map.has((byte) 0x3D) ? map.getString((byte) 0x3D) : null;
					if (ok)
					{
						VersionController versionController = VersionController.getInstance(getApplicationContext());
						versionController.setFirstInitedTime();
						SessionUtils.get(getApplicationContext()).setToken(token);
						start();
					} else
					{
						showErrorDialog();
						// Appending "" turns a missing message into the text "null" instead of
						// throwing.
						Toast.makeText(getApplicationContext(), message + "", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e)
				{
					// Parsing failures are only printed; progress is already hidden and no dialog
					// is shown.
					e.printStackTrace();
				}
			}
		});
		getter.get();
	}

	public void start()
	{
		startActivity(new Intent(SplashActivity.this, InitializerActivity.class));
		// Finishing removes the splash from the back stack, so Back does not return here after
		// registration.
		finish();
	}

	public void showErrorDialog()
	{
		BaseDialog dil = new BaseDialog(SplashActivity.this);
		dil.setTitle("خطا!");
		dil.setMessage("خطایی رخ داده است. لطفا مجددا تلاش نمایید.");
		dil.setPositiveButtonTitle("دوباره");
		dil.setNegativeButtonTitle("لغو");
		dil.setOnButtonClickListener(new BaseDialog.OnButtonClickListener()
		{
			public void onClick(BaseDialog dil, int buttonIndex)
			{
				dil.dismiss();
				// Index 1 cancels; every other index retries registration after the dialog is
				// closed.
				if (buttonIndex == 1)
					return;
				generateToken();
			}
		});
		dil.show();
	}

	public void showProgressDialog()
	{
		// Created once and reused on every retry; it cannot be cancelled, so only
		// hideProgressDialog closes it.
		if (pdil == null)
		{
			pdil = new ProgressDialog(SplashActivity.this);
			pdil.setCancelable(false);
		}
		pdil.show();
	}

	public void hideProgressDialog()
	{
		// Does nothing if no progress dialog was ever created.
		if (pdil == null)
			return;
		pdil.dismiss();
	}


	public void fadeIn(View v)
	{
		// Animates alpha from 0.3 to 1 over 300 ms; fill-after keeps the final alpha on the view
		// once the animation ends.
		AlphaAnimation fadeInAnimation = new AlphaAnimation(0.3f, 1.0f);
		fadeInAnimation.setDuration(300);
		fadeInAnimation.setFillAfter(true);
		fadeInAnimation.setFillBefore(true);
		fadeInAnimation.setFillEnabled(true);
		v.startAnimation(fadeInAnimation);
	}

	public void fadeOut(View v)
	{
		// Mirror of fadeIn: alpha goes from 1 to 0.3 over 300 ms and stays at 0.3.
		AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.3f);
		fadeOutAnimation.setDuration(300);
		fadeOutAnimation.setFillAfter(true);
		fadeOutAnimation.setFillBefore(true);
		fadeOutAnimation.setFillEnabled(true);
		v.startAnimation(fadeOutAnimation);
	}


	public class VAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return splashModels.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object view1)
		{
			// instantiateItem returns the page view itself as its key, so identity is enough to
			// match them.
			return view == view1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup parent, int position)
		{
			SplashModel model = splashModels.get(position);
			// Inflated without attaching so that the view is added to the pager exactly once,
			// explicitly, below.
			View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.splash_view, parent, false);
			ImageView icon = (ImageView) inflate.findViewById(R.id.splash_icon);
			TextView text = (TextView) inflate.findViewById(R.id.splash_text);

			icon.setImageResource(model.iconRes);
			text.setText(model.description);
			parent.addView(inflate);
			return inflate;
		}
	}


	/**
	 * Scales, fades and shifts each page by its distance from the pager centre, computed from
	 * layout positions instead of the position argument.
	 */
	public static class CustomPagerTransformer implements ViewPager.PageTransformer
	{


		private int maxTranslateOffsetX;
		private ViewPager viewPager;

		public CustomPagerTransformer(Context context)
		{
			this.maxTranslateOffsetX = dp2px(context, 180);
		}

		@Override
		public void transformPage(View view, float position)
		{
			if (viewPager == null)
			{
				// The pager is taken from the first transformed page's parent and cached for all
				// later calls.
				viewPager = (ViewPager) view.getParent();
			}

			// distance of the page center from the pager center drives alpha, scale and shift
			int leftInScreen = view.getLeft() - viewPager.getScrollX();
			int centerXInViewPager = leftInScreen + view.getMeasuredWidth() / 2;
			int offsetX = centerXInViewPager - viewPager.getMeasuredWidth() / 2;
			// Example with a 1000 px pager and page one page to the right: left 1000, centre 1500,
			// offsetX 1000, offsetRate 0.38, scale 0.62, alpha 0.22; at density 2 the 360 px
			// maximum shift gives translationX -136.8, pulling the page toward the centre.
			float offsetRate = 0.38f * offsetX / viewPager.getMeasuredWidth();
			float scaleFactor = 1 - Math.abs(offsetRate);
			float alphaFactor = 1 - Math.abs(0.78f * offsetX / viewPager.getMeasuredWidth());
			view.setAlpha(alphaFactor);
			// Scale stays positive while the page centre is within about 2.6 pager widths of the
			// centre; beyond that, scale and translation keep their last values.
			if (scaleFactor > 0)
			{
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);
				view.setTranslationX(-maxTranslateOffsetX * offsetRate);
			}

		}

		private int dp2px(Context context, float dipValue)
		{
			final float scale = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 rounds to the nearest pixel before truncation; 180 dp at density 1.5
			// gives 270.5, then 270.
			return (int) (dipValue * scale + 0.5f);
		}

	}
}
