/*
 * Adds the show-when-locked flag before inflating, so the layout appears above the keyguard. It
 * fills its texts from static fields of ThemeColors in onResume rather than listening for battery
 * changes.
 */
package apps.charge.battery.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import apps.charge.battery.R;
import apps.charge.battery.util.ThemeColors;

/**
 * Charging screen that MyService opens over the lock screen when the screen turns off while the
 * phone charges: the battery level and charging state, until the user closes it.
 */
public class SmartLockActivity extends Activity {

	/** Shows the screen over the lock screen; the close button ends it. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.smart_lock_activity);
		findViewById(R.id.btn_smart_lock_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** Shows the latest level and plug state that MyService shared, each time the screen comes back. */
	@Override
	protected void onResume() {
		// The texts are set only here, so they change when the screen comes back, not while it
		// stays shown; a plugged value of 0 shows not charging.
		super.onResume();
		((TextView) findViewById(R.id.tv_smart_lock_level)).setText(ThemeColors.batteryLevel + "%");
		((TextView) findViewById(R.id.tv_smart_lock_state)).setText(ThemeColors.plugged != 0
				? R.string.smart_lock_charging : R.string.smart_lock_not_charging);
	}
}
