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

/**
 * Builds a fixed demo layout from view models in code and shows it in the container.
 */
public class TestActivity extends Activity
{
	private FrameLayout container;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		container = (FrameLayout) findViewById(R.id.container);

		container.addView(getView());

	}

	private View getView()
	{
		// The root group's children are drawn in the order they are added: image, title, body.
		StackGroupModel model = new StackGroupModel();
		model.setBorderColor(Color.RED);
		model.setBorderWidth(2, 8);
		model.setWidth(1, 0);
		model.setProperty(13, 60f);
		model.setProperty(18, 0xffffffff);
		model.setProperty(3, ViewModel.createSize(0x02, 30));

		ImageViewModel imageViewModel = new ImageViewModel();
		imageViewModel.setWidth(1, 0);
		imageViewModel.setHeight(2, 160);
		imageViewModel.setImageUri("https://www.beytoote.com/images/stories/fun/profile-stayhome02-1.jpg");
		model.addChild(imageViewModel);

		TextViewModel titleModel = new TextViewModel();
		titleModel.setText("#در_خانه_بمانیم");
		titleModel.setGravity(Gravity.RIGHT);
		titleModel.setWidth(1, 0);
		titleModel.addStyle(0x2);
		titleModel.setProperty(27, ViewModel.createSize(0x02, 19));
		titleModel.setPadding(ViewModel.createSize(0x02, 22));
		model.addChild(titleModel);

		TextViewModel textViewModel = new TextViewModel();
		textViewModel.setText("ویروس مخوف کرونا، دشمنی که راه مقابله با آن جمع شدن و مبارزه کردن نیست بلکه رعایت بهداشت فردی در خانه نشستن و مراقبت کردن و خود قرنطینگی است.");
		textViewModel.setGravity(Gravity.RIGHT);
		textViewModel.setWidth(1, 0);
		textViewModel.setProperty(27, ViewModel.createSize(0x02, 15));
		// Padding is left, top, right, bottom. Top is 0, so the body sits right under the title's
		// padding.
		textViewModel.setPadding(ViewModel.createSize(0x02, 22), 0, ViewModel.createSize(0x02, 22), ViewModel.createSize(0x02, 22));
		model.addChild(textViewModel);

		// Layout params come from the model separately and must be set before the view is added.
		View view = model.createView(this);
		view.setLayoutParams(model.createLayoutParams());
		return view;
	}
}
