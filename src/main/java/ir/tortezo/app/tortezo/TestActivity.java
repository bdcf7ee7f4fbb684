/*
 * Builds a card from view models instead of XML: a stack group with a red border, rounded corners,
 * white background and margin holds an image loaded from a remote address and two right-aligned
 * texts, and createView turns the model tree into views placed in the container.
 */
package ir.tortezo.app.tortezo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import ir.tortezo.app.R;
import ir.tortezo.app.models.view.ImageViewModel;
import ir.tortezo.app.models.view.StackGroupModel;
import ir.tortezo.app.models.view.TextViewModel;
import ir.tortezo.app.models.view.ViewModel;

public class TestActivity extends Activity
{
	private FrameLayout container;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		container = (FrameLayout) findViewById(R.id.container);

		// The built card is the container's only added view and is built once per onCreate.
		container.addView(getView());

	}

	private View getView()
	{
		StackGroupModel model = new StackGroupModel();
		model.setBorderColor(Color.RED);
		// Border width and the other sizes are created with the DP size type, while the radius
		// below is a raw float.
		model.setBorderWidth(ViewModel.SIZE_TYPE_DP, 8);
		model.setWidth(ViewModel.SIZE_MATCH, 0);
		model.setProperty(ViewModel.Properties.RADIUS, 60f);
		model.setProperty(ViewModel.Properties.BACKGROUND_COLOR, Color.WHITE);
		model.setProperty(ViewModel.Properties.MARGIN, ViewModel.createSize(ViewModel.SIZE_TYPE_DP, 30));

		ImageViewModel imageViewModel = new ImageViewModel();
		imageViewModel.setWidth(ViewModel.SIZE_MATCH, 0);
		imageViewModel.setHeight(ViewModel.SIZE_TYPE_DP, 160);
		imageViewModel.setImageUri("https://www.beytoote.com/images/stories/fun/profile-stayhome02-1.jpg");
		// Children are added in the order image, title, body text.
		model.addChild(imageViewModel);

		TextViewModel titleModel = new TextViewModel();
		titleModel.setText("#در_خانه_بمانیم");
		titleModel.setGravity(Gravity.RIGHT);
		titleModel.setWidth(ViewModel.SIZE_MATCH, 0);
		titleModel.addStyle(TextViewModel.STYLE_BOLD);
		titleModel.setProperty(TextViewModel.TEXT_SIZE, ViewModel.createSize(ViewModel.SIZE_TYPE_DP, 19));
		titleModel.setPadding(ViewModel.createSize(ViewModel.SIZE_TYPE_DP, 22));
		model.addChild(titleModel);

		TextViewModel textViewModel = new TextViewModel();
		textViewModel.setText("ویروس مخوف کرونا، دشمنی که راه مقابله با آن جمع شدن و مبارزه کردن نیست بلکه رعایت بهداشت فردی در خانه نشستن و مراقبت کردن و خود قرنطینگی است.");
		textViewModel.setGravity(Gravity.RIGHT);
		textViewModel.setWidth(ViewModel.SIZE_MATCH, 0);
		textViewModel.setProperty(TextViewModel.TEXT_SIZE, ViewModel.createSize(ViewModel.SIZE_TYPE_DP, 15));
		// Four separate padding values, the second of them 0, replace the title's uniform 22 dp
		// padding.
		textViewModel.setPadding(ViewModel.createSize(ViewModel.SIZE_TYPE_DP, 22), 0,
				ViewModel.createSize(ViewModel.SIZE_TYPE_DP, 22), ViewModel.createSize(ViewModel.SIZE_TYPE_DP, 22));
		model.addChild(textViewModel);

		View view = model.createView(this);
		// Layout params come from the root model, so its match width and margin take effect when
		// the view is added to the FrameLayout.
		view.setLayoutParams(model.createLayoutParams());
		return view;
	}
}
