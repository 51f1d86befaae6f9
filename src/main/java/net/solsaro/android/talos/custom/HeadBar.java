/*
 * Builds a custom action bar for an activity by inflating a layout, giving it a background color
 * and installing it as the action bar's custom view in place of the home icon, title and up arrow.
 * The constructor does all setup, so any public method can be called right after construction.
 * Those methods only change the text, images, visibility and listeners of views looked up during
 * setup. The back button finishes the activity until a caller supplies its own click listener.
 */
package net.solsaro.android.talos.custom;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import net.solsaro.android.talos.R;

/**
 * description：自定义ActionBar的封装
 */
public class HeadBar {
	private LinearLayout backButton;// 返回按钮控件

	private ImageView backImage; // 返回上一个界面图片

	private ImageView rightImage; // 右边的图片按钮

	private Context context; // 上下文对象

	private ActionBar actionBar; // ActionBar

	private View customView; // 自定义的视图

	private Activity activity; // 当前Activity

	private TextView backText; // 返回按钮上的文字

	private TextView titleText; // 标题文字对象

	private Spinner dropList; // 下拉框对象

	private Boolean isAlpha; // 是否有透明度

	private int color; // 颜色

	private TextView rightText;

	private Boolean isUse = false; // 是否使用自定义返回方法

	/**
	 * The activity must have a framework action bar, because getActionBar() returns null otherwise
	 * and addBar's first actionBar call then fails. color is a color resource id, not an ARGB
	 * value, since addBar resolves it through Resources.getColor.
	 */
	public HeadBar(Activity activity, Boolean isAlpha, int color) {
		this.context = activity.getApplicationContext();
		this.actionBar = activity.getActionBar();
		this.activity = activity;
		this.isAlpha = isAlpha;
		this.color = color;
		addBar();
	}

	/**
	 * description： 初始化自定义ActionBar
	 */
	private void addBar() {
		// Inflated with no parent, so the layout root's own layout params are not applied here;
		// the view is placed by the action bar once set as its custom view.
		customView = LayoutInflater.from(context).inflate(
				R.layout.custom_actionbar, null);
		customView.setBackgroundColor(context.getResources().getColor(color));
		// 查找
		titleText = (TextView) customView.findViewById(R.id.title_text);
		backImage = (ImageView) customView.findViewById(R.id.back_image);
		backButton = (LinearLayout) customView.findViewById(R.id.back_button);
		// Only swaps the back icon between its pressed and normal drawables; the back action
		// itself lives in the click listener below.
		backButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				int action = motionEvent.getAction();

				switch (action) {
				// 按下
				case MotionEvent.ACTION_DOWN:
					backImage
							.setImageDrawable(context
									.getResources()
									.getDrawable(
											R.drawable.touch_actionbar_back));
					break;
				// 弹起
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// CANCEL shares this branch with UP, so the icon is also restored when a
					// gesture is taken away before release.
					backImage.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.actionbar_back));
					break;
				}
				// Returning false leaves the event unconsumed, so the view's normal handling runs
				// and the click listener still fires.
				return false;
			}
		});
		// Default back action: finishes the activity only while isUse is false.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 是否使用自定义返回方法
				if (!isUse) {
					activity.finish();
				}
			}
		});
		backText = (TextView) customView.findViewById(R.id.back_text);
		rightImage = (ImageView) customView.findViewById(R.id.right_image);
		dropList = (Spinner) customView.findViewById(R.id.select_spinner);
		
		// Without setDisplayShowCustomEnabled(true) the view passed to setCustomView would not be
		// shown.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(customView); // 自定义View
		rightText = (TextView) customView.findViewById(R.id.right_text);

	}

	/**
	 * description：显示右边的图片按钮
	 */
	public void showRightImg() {
		rightImage.setVisibility(View.VISIBLE);
	}

	/**
	 * GONE, unlike INVISIBLE, also frees the image's space in the layout.
	 */
	public void notShowRightImg() {
		rightImage.setVisibility(View.GONE);
	}

	/**
	 * description：设置右边的文字按钮
	 * 
	 * @param rightTitle
	 */
	public void setRightText(String rightTitle) {
		rightText.setText(rightTitle);
		// No method in this class hides the right text again once it is shown.
		showRightText();
	}

	/**
	 * description：设置右边的文字按钮可点击
	 */
	public void setRightTextEnable(Boolean enable) {
		// Also makes the text visible; a disabled view does not fire its click listener.
		rightText.setEnabled(enable);
		showRightText();
	}

	/**
	 * description：显示右边的文字
	 */
	private void showRightText() {
		rightText.setVisibility(View.VISIBLE);
	}

	public void setRightTextOnClickListener(View.OnClickListener onClickListener) {
		// The last call wins between this and setRightImageOnClickListener, since both set
		// rightText's listener.
		rightText.setOnClickListener(onClickListener);
	}

	/**
	 * description：设置ActionBar的标题
	 */
	public void setTitle(String title) {
		titleText.setText(title);
	}

	/**
	 * description：隐藏返回按钮
	 */
	public void disableBackButton() {
		backButton.setVisibility(View.GONE);
	}

	/**
	 * description：设置右边的图片并显示
	 */
	public void setRightImage(Drawable drawable) {
		rightImage.setImageDrawable(drawable);
		showRightImage();
	}

	/**
	 * description：设置左边的图片，将会隐藏返回按钮上的文字
	 */
	public void setLeftImage(Drawable drawable) {
		// The touch listener sets backImage to its own two drawables on every press and release,
		// so an image set here lasts only until the back button is first touched.
		backImage.setImageDrawable(drawable);
		backText.setVisibility(View.GONE);
	}

	/**
	 * description：设置返回按钮上的文字
	 */
	public void setBackText(String back) {
		backText.setText(back);
	}

	/**
	 * description：显示右边的图片按钮
	 */
	private void showRightImage() {
		rightImage.setVisibility(View.VISIBLE);
	}

	/**
	 * description：设置右边图片按钮的点击事件
	 */
	public void setRightImageOnClickListener(View.OnClickListener listener) {
		rightImage.setOnClickListener(listener);
		// The same listener also replaces any set through setRightTextOnClickListener.
		rightText.setOnClickListener(listener);
	}

	/**
	 * description：自定义返回事件
	 */
	public void setBackButtonClick(View.OnClickListener listener) {
		// isUse is never reset, so the default finish() cannot be restored; the touch listener
		// stays, so the pressed icon still shows.
		isUse = true; // 改成使用自定义返回
		backButton.setOnClickListener(listener);
	}
}
