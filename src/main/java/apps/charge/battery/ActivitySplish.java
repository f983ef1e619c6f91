/*
 * Splash screen that fades in three views in a chain, first the icon, then the name image, then
 * the text, each over 300 ms, and then opens ActivityQC with a fade transition and finishes
 * itself. The background takes the loaded theme colour, and back presses do nothing while the
 * chain runs.
 */
package apps.charge.battery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.util.ThemeColors;

public class ActivitySplish extends Activity {

	private SettingsStore preferenceStore;
	private Animation iconFadeIn, nameFadeIn, textFadeIn;
	private ImageView icon;
	private ImageView nameImage;
	private TextView appContent;

	private LinearLayout viewSplish;

	/**
	 * Only the icon animation starts here; the next two are started from the end callbacks set in
	 * setAnimationListeners.
	 */
	private void init() {
		iconFadeIn = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
		iconFadeIn.setDuration(300L);
		nameFadeIn = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
		nameFadeIn.setDuration(300L);
		textFadeIn = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
		textFadeIn.setDuration(300L);
		icon.startAnimation(iconFadeIn);
	}

	public void setAnimationListeners() {
		iconFadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Each end callback starts the next view's fade, so the three 300 ms fades run one
				// after another, about 900 ms in all.
				icon.setVisibility(View.VISIBLE);
				nameImage.startAnimation(nameFadeIn);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		nameFadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				nameImage.setVisibility(View.VISIBLE);
				appContent.startAnimation(textFadeIn);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		textFadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				appContent.setVisibility(View.VISIBLE);
				// The last fade's end starts the main screen and finishes the splash, so back from
				// the main screen does not return here.
				Intent main = new Intent(ActivitySplish.this,
						ActivityQC.class);
				startActivity(main);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				finish();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Empty, so back cannot leave the splash before the main screen opens.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splish);
		icon = (ImageView) findViewById(R.id.icon_app);
		nameImage = (ImageView) findViewById(R.id.app_name);
		appContent = (TextView) findViewById(R.id.tv_app_content);
		viewSplish = (LinearLayout) findViewById(R.id.view_splish);
		

		preferenceStore = new SettingsStore(getApplicationContext());

		init();
		// Listeners are attached after the icon fade was started, but in the same onCreate pass
		// before any frame is drawn, so its end callback is still received.
		setAnimationListeners();
		
		// Loads ThemeColors so primaryColor holds the stored theme colour for the background.
		ThemeColors.load(this);
		viewSplish.setBackgroundColor(ThemeColors.primaryColor);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the settings store opened in onCreate.
		if (preferenceStore != null) {
			preferenceStore.close();
			preferenceStore = null;
		}
	}

}
