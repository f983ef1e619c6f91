/*
 * Lets the user grant or revoke this app's device administrator role, using DevicePolicyManager
 * with MyAdminReceiver as the admin component. onCreate wires the views, shows the current state,
 * and then either revokes the role and opens the system uninstall screen (UNINSTALL extra) or,
 * when the app is not yet an admin, asks for the role at once. The grant request always uses code
 * 15. Its result, and every onResume, re-read the real admin state, so the switch shows what the
 * system reports. onDestroy may end the process according to the KILL extra.
 */
package apps.charge.battery.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import apps.charge.battery.R;
import apps.charge.battery.util.ThemeColors;
import apps.charge.battery.widget.MyAdminReceiver;

import com.kyleduo.switchbutton.SwitchButton;
import com.rey.material.widget.FrameLayout;
import com.rey.material.widget.RelativeLayout;

public class DeviceAdminActivity extends Activity {

    private FrameLayout backButton;
    private RelativeLayout lockScreenLayout;
    private SwitchButton lockScreenSwitch;
    private TextView lockScreenStatusText;
    /**
     * killOnExit defaults to true and uninstallOnExit to false; both are replaced whenever extras
     * exist, and a missing key reads as false.
     */
    private boolean adminActive, killOnExit = true, uninstallOnExit = false;
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;
    /**
     * Tapping the row checks the live admin state: if the app is not an admin it opens the system
     * grant screen with request code 15, otherwise it revokes the role at once.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    onBackPressed();
                    break;
                case R.id.setting_lock_screen:
                    adminActive = devicePolicyManager.isAdminActive(adminComponent);
                    if (!adminActive) {
                        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.screen_off_message));
                        startActivityForResult(intent, 15);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                    } else {
                        devicePolicyManager.removeActiveAdmin(adminComponent);
                        // setCheckedNoEvent changes the switch without calling its listener, so
                        // the revoke is not run a second time.
                        lockScreenSwitch.setCheckedNoEvent(false);
                        lockScreenStatusText.setText(R.string.disable);
                        lockScreenStatusText.setTextColor(getResources().getColor(R.color.color_text_title_item_setting));
                    }
                    break;

            }
        }
    };

    /**
     * Syncs the switch and status text with the system's admin state; the no-event setter keeps
     * this from firing the switch listener and starting another request.
     */
    private void refreshAdminState() {
        adminActive = devicePolicyManager.isAdminActive(adminComponent);
        if (adminActive) {
            lockScreenSwitch.setCheckedNoEvent(true);
            lockScreenStatusText.setText(R.string.enable);
            lockScreenStatusText.setTextColor(getResources().getColor(R.color.colorThumbTrue));
        } else {
            lockScreenSwitch.setCheckedNoEvent(false);
            lockScreenStatusText.setText(R.string.disable);
            lockScreenStatusText.setTextColor(getResources().getColor(R.color.color_text_title_item_setting));
        }
    }

    /**
     * Sets fonts again after onCreate has set them; because it runs last, tv_content ends up in
     * Roboto-Regular rather than RobotoCondensed-Regular. Then it colors the status bar and action
     * bar.
     */
    private void applyStatusBarTheme() {
        ThemeColors.load(this);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface tfBold = Typeface.createFromAsset(getAssets(), "fonts/" + "RobotoCondensed-Bold.ttf");
        ((TextView) findViewById(R.id.tv_title)).setTypeface(tfBold);
        ((TextView) findViewById(R.id.tv_lock_screen)).setTypeface(tfBold);
        ((TextView) findViewById(R.id.tv_title_content)).setTypeface(tfBold);
        ((TextView) findViewById(R.id.tv_content)).setTypeface(tf);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeColors.primaryColor);
        } else {
            tintStatusBar(findViewById(R.id.statusBarBackground), ThemeColors.primaryColor);
        }
        findViewById(R.id.layout_action_bar).setBackgroundColor(ThemeColors.primaryColor);
    }

    /**
     * Returns 0 when the platform status_bar_height dimen is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void tintStatusBar(View statusBarBackground, int statusBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            final int statusBarSize = getStatusBarHeight();
            statusBarBackground.getLayoutParams().height = statusBarSize;

            statusBarBackground.setBackgroundColor(statusBarColor);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 15:
                if (resultCode == RESULT_OK) {
                    // Has become the device administrator.
                    refreshAdminState();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_divice_admin);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            killOnExit = extras.getBoolean("KILL");
            uninstallOnExit = extras.getBoolean("UNINSTALL");
        }
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        backButton = (FrameLayout) findViewById(R.id.btn_back);
        lockScreenLayout = (RelativeLayout) findViewById(R.id.setting_lock_screen);
        lockScreenSwitch = (SwitchButton) findViewById(R.id.switch_enable_lock_screen);
        lockScreenStatusText = (TextView) findViewById(R.id.tv_lock_screen);
        backButton.setOnClickListener(onClickListener);
        lockScreenLayout.setOnClickListener(onClickListener);
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, MyAdminReceiver.class);

        refreshAdminState();

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        Typeface tfBold = Typeface.createFromAsset(getAssets(), "fonts/" + "RobotoCondensed-Bold.ttf");
        ((TextView) findViewById(R.id.tv_title)).setTypeface(tfBold);
        ((TextView) findViewById(R.id.tv_lock_screen)).setTypeface(tfBold);
        ((TextView) findViewById(R.id.tv_title_content)).setTypeface(tfBold);
        ((TextView) findViewById(R.id.tv_content)).setTypeface(tf);

        // Only user toggles reach this listener, since every change made in code uses
        // setCheckedNoEvent. Turning it on only starts the request, and the text changes when the
        // result arrives; turning it off revokes at once.
        lockScreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked == true) {//check status on
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                            getString(R.string.screen_off_message));
                    startActivityForResult(intent, 15);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                } else {

                    devicePolicyManager.removeActiveAdmin(adminComponent);
                    lockScreenStatusText.setText(R.string.disable);
                    lockScreenStatusText.setTextColor(getResources().getColor(R.color.color_text_title_item_setting));
                }

            }
        });

        // The admin role is removed before the uninstall screen opens, because Android blocks
        // uninstalling an app while it is an active device admin.
        if (uninstallOnExit) {
            devicePolicyManager.removeActiveAdmin(adminComponent);
            lockScreenSwitch.setCheckedNoEvent(false);
            lockScreenStatusText.setText(R.string.disable);
            lockScreenStatusText.setTextColor(getResources().getColor(R.color.color_text_title_item_setting));
            Uri packageURI = Uri.parse("package:" + getPackageName());
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            startActivity(uninstallIntent);
        } else {
            // Asks for the role as soon as the screen opens if the app is not yet an admin; the
            // result arrives in onActivityResult with code 15.
            if (!devicePolicyManager.isAdminActive(adminComponent)) {
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.screen_off_message));
                startActivityForResult(intent, 15);
            }

        }

        applyStatusBarTheme();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the whole app process after the activity has been torn down for good, not when it
        // is only recreated, as on rotation.
        if (killOnExit && isFinishing()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the admin state each time the screen returns to the front, which also covers
        // changes made in system settings.
        refreshAdminState();
    }
}
