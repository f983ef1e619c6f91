/*
 * Edits one entry of the stored schedule list, or adds a new one, and writes the whole list back
 * to settings. onCreate loads every record from settings. If the launching intent marks an edit,
 * it then copies the chosen record's times and modes into this activity's fields. Time-picker and
 * mode-picker results land in those same fields, routed by the pickingStart and pickingSwitchMode
 * flags that each click sets before opening its dialog. The add and delete buttons call
 * saveSchedules, which rebuilds the stored string from the list, before the activity finishes.
 */
package apps.charge.battery.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.charge.battery.R;
import apps.charge.battery.ExitReminderDialog;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.schedule.ScheduleItem;
import apps.charge.battery.util.ThemeColors;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;

import java.util.ArrayList;

public class ScheduleItemActivity extends Activity implements com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener {
	
	private FrameLayout backButton, startTimeButton, endTimeButton, deleteButton, addButton;
	private LinearLayout onTimeSwitchLayout, onTimeRecoveryLayout;
	private TextView onTimeSwitchText, onTimeRecoveryText;
	private SettingsStore settings;
	private com.wdullaer.materialdatetimepicker.time.TimePickerDialog timePickerDialog;
	/**
	 * Set by the click handler just before a dialog opens and read when its result comes back, so
	 * they decide which pair of fields the result fills.
	 */
	private boolean pickingStart = true, pickingSwitchMode = true;
	/**
	 * Defaults for a new entry; they match the mode fields of the fallback record written when the
	 * list ends up empty.
	 */
	private int switchMode = 2, recoveryMode = 1;
	private ExitReminderDialog modeDialog;
	public ArrayList<ScheduleItem> scheduleItems = new ArrayList<ScheduleItem>();
	/**
	 * Dispatches every button by view id. Back leaves without saving, and add saves, then leaves.
	 * Delete marks the edited record for removal only when editing, so on a new entry it just
	 * closes without saving.
	 */
	View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			switch (v.getId())
			{
				case R.id.icon_back:
					onBackPressed();
					break;
				case R.id.icon_add:
					saveSchedules();
					onBackPressed();
					break;
				case R.id.icon_delete:
					if (editing) {
						deleteRequested = true;
						saveSchedules();
					}
					onBackPressed();
					break;
				case R.id.btn_start_time:
					pickingStart = true;
					// Opens a 24-hour picker seeded with the current start time, and the choice
					// arrives in onTimeSet. Seconds are turned off, so onTimeSet ignores its
					// second argument.
					timePickerDialog = com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(ScheduleItemActivity.this, startHour, startMinute, true);
					timePickerDialog.setThemeDark(false);
					timePickerDialog.vibrate(true);
					timePickerDialog.dismissOnPause(true);
					timePickerDialog.enableSeconds(false); 
					timePickerDialog.enableMinutes(true);
					timePickerDialog.setAccentColor(ThemeColors.primaryColor);
					timePickerDialog.setTitle(getString(R.string.begin_time));
					timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
						}
					});
					timePickerDialog.show(getFragmentManager(), "Timepickerdialog");
					break;
				case R.id.btn_end_time:
					pickingStart = false;
					// Same picker for the end time; pickingStart is cleared first so onTimeSet
					// fills the end fields.
					timePickerDialog = com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(ScheduleItemActivity.this, endHour, endMinute, true);
					timePickerDialog.setThemeDark(false);
					timePickerDialog.vibrate(true);
					timePickerDialog.dismissOnPause(true);
					timePickerDialog.enableSeconds(false); 
					timePickerDialog.enableMinutes(true);
					timePickerDialog.setAccentColor(ThemeColors.primaryColor);
					timePickerDialog.setTitle(getString(R.string.end_time));
					timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
						}
					});
					timePickerDialog.show(getFragmentManager(), "Timepickerdialog");
					break;
				case R.id.ll_on_time_switch:
					pickingSwitchMode = true;
					// A fresh dialog is built for each click and given the current mode;
					// onModeSelected then stores its result in the field chosen by
					// pickingSwitchMode.
					modeDialog = new ExitReminderDialog(ScheduleItemActivity.this);
					modeDialog.showModePicker(ScheduleItemActivity.this, switchMode);
					break;
				case R.id.ll_on_time_recovery:
					pickingSwitchMode = false;
					modeDialog = new ExitReminderDialog(ScheduleItemActivity.this);
					modeDialog.showModePicker(ScheduleItemActivity.this, recoveryMode);
					break;
			}
		}
	};
	
	/**
	 * Copied from the edited record and written back unchanged; nothing here toggles it, so a new
	 * record is saved as disabled.
	 */
	private boolean enabled = false;
	private boolean editing = false;
	/**
	 * Position in scheduleItems of the record being edited, taken from the launching intent; it
	 * also picks the record skipped on delete.
	 */
	private int editIndex = 0;
	private int startHour = 0;
	private int startMinute = 0;
	/**
	 * A new entry defaults to the range 00:00 to 08:00.
	 */
	private int endHour = 8;
	private int endMinute = 0;
	private boolean deleteRequested = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.schedule_activity);

		settings = new SettingsStore(getApplicationContext());
		// The list must be loaded before the extras are read, since the edit index points into it.
		loadSchedules();

		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			editing = extras.getBoolean("isEdit", false);
			if (editing) {
				// The index is used as given; it must lie within the loaded list or get throws
				// IndexOutOfBoundsException.
				editIndex = extras.getInt("modeEdit", 0);
				enabled = scheduleItems.get(editIndex).isEnabled();
				startHour = scheduleItems.get(editIndex).getStartHour();
				startMinute = scheduleItems.get(editIndex).getStartMinute();
				endHour = scheduleItems.get(editIndex).getEndHour();
				endMinute = scheduleItems.get(editIndex).getEndMinute();
				switchMode = scheduleItems.get(editIndex).getStartMode();
				recoveryMode = scheduleItems.get(editIndex).getEndMode();
			}
		}
		
		// Views are bound before updateModeTexts, which writes into the bound text views.
		bindViews();
		applyStyles();
		updateModeTexts();
        updateTimeTexts();
	}
	
	/**
	 * Pads single digits with a leading zero: startHour 7 and startMinute 5 give "07:05", while 13
	 * is used as it is, giving "13:05". Each conditional yields either a String or a boxed
	 * Integer, so toString is called on their common type.
	 */
	private void updateTimeTexts() {
		((TextView) findViewById(R.id.tv_start_time_pick))
				.setText((startHour < 10 ? "0" + startHour : startHour).toString()
						+ ":" +
						(startMinute < 10 ? "0" + startMinute : startMinute).toString());
		((TextView) findViewById(R.id.tv_end_time_pick))
				.setText((endHour < 10 ? "0" + endHour : endHour).toString()
						+ ":" +
						(endMinute < 10 ? "0" + endMinute : endMinute).toString());
	}
	
	// Schedules are stored as '@'-terminated records of seven '_'-separated fields.
	private void loadSchedules() {
		if (scheduleItems != null) {
			scheduleItems.clear();
		}
		String newSchedules = settings.getValue("NEW_VALUE_1");
		// String.split drops trailing empty pieces, so the final '@' does not create an empty
		// record: "a@b@" gives two records.
		String[] schedules = newSchedules.split("@");
		for (int i = 0; i < schedules.length; i++) {
			String[] options = schedules[i].split("_");
			// Each record must hold at least seven fields, in the order enabled, start hour, start
			// minute, end hour, end minute, start mode, end mode; fewer throws
			// ArrayIndexOutOfBoundsException.
			scheduleItems.add(new ScheduleItem(options[0], options[1], options[2], options[3], options[4], options[5], options[6]));
		}
	}
	
	private void saveSchedules() {
		// When editing, the record's fields are overwritten in place even if delete was requested;
		// the removal itself happens below by skipping that index while writing.
		if (editing) {
			scheduleItems.get(editIndex).setEnabled(enabled);
			scheduleItems.get(editIndex).setStartHour(String.valueOf(startHour));
			scheduleItems.get(editIndex).setStartMinute(String.valueOf(startMinute));
			scheduleItems.get(editIndex).setEndHour(String.valueOf(endHour));
			scheduleItems.get(editIndex).setEndMinute(String.valueOf(endMinute));
			scheduleItems.get(editIndex).setStartMode(String.valueOf(switchMode));
			scheduleItems.get(editIndex).setEndMode(String.valueOf(recoveryMode));
		} else if (deleteRequested) {
			scheduleItems.remove(editIndex);
		} else {
			// A new record goes to the end of the list.
			scheduleItems.add(new ScheduleItem(
					String.valueOf(enabled), 
					String.valueOf(startHour), 
					String.valueOf(startMinute), 
					String.valueOf(endHour), 
					String.valueOf(endMinute), 
					String.valueOf(switchMode), 
					String.valueOf(recoveryMode)));
		}
		// The whole list is rebuilt in the same format loadSchedules reads, each record ending in
		// '@'.
		String newSchedules = "";
		if (scheduleItems != null) {
			for (int i = 0; i < scheduleItems.size(); i++) {
				// A deleted item is left out when writing the list back
				if (!(deleteRequested && editIndex == i)) {
					newSchedules += scheduleItems.get(i).isEnabled() + "_"
							+ scheduleItems.get(i).getStartHour() + "_" 
							+ scheduleItems.get(i).getStartMinute() + "_" 
							+ scheduleItems.get(i).getEndHour() + "_" 
							+ scheduleItems.get(i).getEndMinute() + "_" 
							+ scheduleItems.get(i).getStartMode() + "_" 
							+ scheduleItems.get(i).getEndMode() + "@";
				}
			}
		}
		// An empty result, such as after deleting the only record, is replaced by one disabled
		// default record, so this method never writes an empty list.
		if (newSchedules.length() > 0) {
			settings.putValue("NEW_VALUE_1", newSchedules);
		} else {
			settings.putValue("NEW_VALUE_1", "false_00_00_08_00_2_1@");
		}
	}
	
	public void applyStyles() {
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
		
		((TextView) findViewById(R.id.title_name)).setTypeface(boldFont);
		((TextView) findViewById(R.id.tv_start_time)).setTypeface(font);
		((TextView) findViewById(R.id.tv_start_time_pick)).setTypeface(font);
		((TextView) findViewById(R.id.tv_end_time)).setTypeface(font);
		((TextView) findViewById(R.id.tv_end_time_pick)).setTypeface(font);
		((TextView) findViewById(R.id.tv_on_time_switch_title)).setTypeface(font);
		((TextView) findViewById(R.id.tv_on_time_switch_content)).setTypeface(font);
		((TextView) findViewById(R.id.tv_on_time_recovery_title)).setTypeface(font);
		((TextView) findViewById(R.id.tv_on_time_recovery_content)).setTypeface(font);
		
		// The title is changed only when editing; otherwise the layout's own title stays.
		if (editing)
			((TextView) findViewById(R.id.title_name)).setText(R.string.edit_alarm);
		// For a new entry the delete button shows a close icon, matching its behaviour of just
		// leaving.
		if (!editing) {
			((ImageView) findViewById(R.id.img_icon_delete)).setImageResource(R.drawable.ic_close);
		}
		((ImageView) findViewById(R.id.img_icon_delete)).setColorFilter(Color.WHITE);
		// From Lollipop the status bar colour is set directly. Older versions fall back to a
		// coloured view placed under a translucent status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ThemeColors.primaryColor);
		} else {
			tintStatusBarView(findViewById(R.id.statusBarBackground), ThemeColors.primaryColor);
		}
		findViewById(R.id.frameview).setBackgroundColor(ThemeColors.primaryColor);
	}
	
	/**
	 * Receives the mode picker's result; pickingSwitchMode, set when the picker was opened,
	 * decides whether the start or end mode changes.
	 */
	public void onModeSelected(int mode){
		if (pickingSwitchMode)
			switchMode = mode;
		else 
			recoveryMode = mode;
		updateModeTexts();
	}
	
	/**
	 * On KitKat and later the status bar is made translucent, and the placeholder view is sized to
	 * the bar's height and coloured; below KitKat nothing changes.
	 */
	public void tintStatusBarView(View statusBarView, int color) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window w = getWindow();
			w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = getStatusBarHeight();
			statusBarView.getLayoutParams().height = statusBarHeight;
			statusBarView.setBackgroundColor(color);
		}
	}

	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
		// pickingStart tells which button opened the picker.
		if (pickingStart) {
			startHour = hourOfDay;
			startMinute = minute;
		} else {
			endHour = hourOfDay;
			endMinute = minute;
		}
		updateTimeTexts();
	}
	
	public int getStatusBarHeight() { 
		int result = 0;
		// Looks up the platform's status bar height dimension by name; if it is not found the id
		// is 0 and the height stays 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		} 
		return result;
	} 
	
	public void bindViews() {
		backButton = (FrameLayout) findViewById(R.id.icon_back);
		startTimeButton = (FrameLayout) findViewById(R.id.btn_start_time);
		endTimeButton = (FrameLayout) findViewById(R.id.btn_end_time);
		deleteButton = (FrameLayout) findViewById(R.id.icon_delete);
		addButton = (FrameLayout) findViewById(R.id.icon_add);
		onTimeSwitchLayout = (LinearLayout) findViewById(R.id.ll_on_time_switch);
		onTimeRecoveryLayout = (LinearLayout) findViewById(R.id.ll_on_time_recovery);
		onTimeSwitchText = (TextView)findViewById(R.id.tv_on_time_switch_content);
		onTimeRecoveryText = (TextView)findViewById(R.id.tv_on_time_recovery_content);
		
		// Every control shares the one listener, which tells them apart by id.
		backButton.setOnClickListener(clickListener);
		startTimeButton.setOnClickListener(clickListener);
		endTimeButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		addButton.setOnClickListener(clickListener);
		onTimeSwitchLayout.setOnClickListener(clickListener);
		onTimeRecoveryLayout.setOnClickListener(clickListener);
	}
	
	public void updateModeTexts() {
		// getModesById must return at least one entry for each stored mode. The known English mode
		// names are shown through localized strings, and any other name is shown as stored.
		String switchStr = settings.getModesById(String.valueOf(switchMode)).get(0).getCurrent().toString();
		if (switchStr.equals("Normal Mode"))
			onTimeSwitchText.setText(R.string.mode_normal);
		else if (switchStr.equals("Sleep Mode"))
			onTimeSwitchText.setText(R.string.mode_sleep);
		else if (switchStr.equals("Extra Mode"))
			onTimeSwitchText.setText(R.string.mode_extra);
		else 
			onTimeSwitchText.setText(switchStr);
		
		String recoveryStr = settings.getModesById(String.valueOf(recoveryMode)).get(0).getCurrent().toString();
		if (recoveryStr.equals("Normal Mode"))
			onTimeRecoveryText.setText(R.string.mode_normal);
		else if (recoveryStr.equals("Sleep Mode"))
			onTimeRecoveryText.setText(R.string.mode_sleep);
		else if (recoveryStr.equals("Extra Mode"))
			onTimeRecoveryText.setText(R.string.mode_extra);
		else 
			onTimeRecoveryText.setText(recoveryStr);
	}
	
	@Override
	public void onBackPressed() {
            // RESULT_OK is set on every exit, saved or not, so the caller cannot tell a save from
            // a back press by the result code.
            setResult(RESULT_OK, new Intent());
            super.onBackPressed();
            // Custom slide and fade animations replace the default finish transition.
            overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
	}

	@Override
	public void onDestroy() {
            super.onDestroy();

            // The store is closed and the field cleared, so this close runs at most once.
            if (settings != null) {
                settings.close();
                settings = null;
            }
        }
}
