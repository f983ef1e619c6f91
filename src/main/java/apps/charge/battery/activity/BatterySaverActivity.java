/*
 * Runs the battery saver screen: a MaterialTabHost and a ViewPager backed by ModePagerAdapter are
 * kept in sync in both directions, and the header and status bar take the theme color. A banner ad
 * is requested only when PurchaseManager.shouldShowInapp allows it. The Facebook banner is tried
 * first, an error from it triggers the AdMob banner, and either network's successful load reveals
 * adContainer. The settings button starts SaveModeSettingActivity with request code 2; when that
 * result comes back, it is forwarded to every fragment and the theme is reapplied. Tab switching
 * goes through MaterialTabHost, so the ActionBar.TabListener callbacks are left empty.
 */
package apps.charge.battery.activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.charge.battery.AdListenerAdapter;
import apps.charge.battery.R;
import apps.charge.battery.materialtab.MaterialTabHost;
import apps.charge.battery.materialtab.ModePagerAdapter;
import apps.charge.battery.util.PurchaseManager;
import apps.charge.battery.util.ThemeColors;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rey.material.widget.FrameLayout;

public class BatterySaverActivity extends FragmentActivity implements ActionBar.TabListener {

    private RelativeLayout frameView;
    private MaterialTabHost tabHost;
    private ModePagerAdapter tabAdapter;
    private FrameLayout backButton;
    private FrameLayout settingButton;
    private ViewPager pager;
    private AdView adView;
    private android.widget.FrameLayout adContainer;
    private com.facebook.ads.AdView fbAdView;
    private RelativeLayout fbAdContainer;
    /**
     * Shared by the back and settings buttons and dispatched on view id. Request code 2 must match
     * the check in onActivityResult for the theme to be refreshed.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.icon_back:
                    onBackPressed();
                    break;
                case R.id.icon_setting:
                    final Intent startSetting = new Intent(getApplicationContext(), SaveModeSettingActivity.class);
                    // Starting the settings screen for a result lets onActivityResult pick up
                    // theme changes made there.
                    startActivityForResult(startSetting, 2);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                    break;
            }
        }
    };

    /**
     * Used only below Lollipop. On KitKat it makes the status bar translucent and sizes the
     * placeholder view to the status bar height; on older versions it does nothing.
     */
    public void tintStatusBar(View view, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight();
            view.getLayoutParams().height = statusBarHeight;
            view.setBackgroundColor(color);
        }
    }

    /**
     * Called only from the Facebook listener's onError, so AdMob serves as the fallback network.
     * Whether the ad shows is decided again through shouldShowInapp when the ad arrives, and a
     * failed load leaves the container hidden.
     */
    public void loadAdMobBanner() {

        if (getApplicationContext() != null) {
            adView.setAdListener(new AdListenerAdapter(getApplicationContext().getApplicationContext()) {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (PurchaseManager.shouldShowInapp(getApplicationContext())) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {//errorCode
                    super.onAdFailedToLoad(i);

                }
            });

            // The request registers the test_id string as a test device.
            AdRequest request = new AdRequest.Builder()
                    .addTestDevice(getString(R.string.test_id))
                    .build();
            adView.loadAd(request);
        }


    }

    /**
     * Creates a 320x50 Facebook banner inside fbAdContainer. adContainer is found in onCreate
     * before this runs, so the listener can reveal it on success. A load error hands off to
     * loadAdMobBanner.
     */
    public void loadFacebookBanner() {

        fbAdView = new com.facebook.ads.AdView(getApplicationContext(), getString(R.string.facebook_ads_banner), AdSize.BANNER_320_50);
        fbAdContainer.addView(fbAdView);
        fbAdView.setAdListener(new AdListener() {


            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                loadAdMobBanner();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (PurchaseManager.shouldShowInapp(getApplicationContext())) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        fbAdView.loadAd();

    }

    /**
     * Called from onCreate and again when the settings screen returns, so a changed primary color
     * reaches the status bar, header frame and tab strip. frameView and tabHost must already be
     * assigned.
     */
    public void applyTheme() {
        ThemeColors.load(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeColors.primaryColor);
        } else {
            tintStatusBar(findViewById(R.id.statusBarBackground), ThemeColors.primaryColor);
        }

        frameView.setBackgroundColor(ThemeColors.primaryColor);
        tabHost.setNewBackgroundColor(ThemeColors.primaryColor);
    }

    /**
     * Returns 0 when the platform has no status_bar_height dimension, because getIdentifier yields
     * 0 for an unknown name.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Every fragment receives the result, whatever its request code; only code 2, from the
     * settings button, also reapplies the theme.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass the result on to every fragment
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 2)
            applyTheme();
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK with an empty Intent is set before the activity finishes so the caller gets
        // it.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad views are found first because loadFacebookBanner and its listener use them.
        setContentView(R.layout.activity_battery_saver);

        adView = (AdView) findViewById(R.id.adView);
        adContainer = (android.widget.FrameLayout) findViewById(R.id.view_ad);
        fbAdContainer = (RelativeLayout) findViewById(R.id.adFBView);

        if (PurchaseManager.shouldShowInapp(getApplicationContext())) {
            loadFacebookBanner();
        }

        Typeface RobotoCondensed_Bold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        ((TextView) findViewById(R.id.title_name)).setTypeface(RobotoCondensed_Bold);
        frameView = (RelativeLayout) findViewById(R.id.frameview);
        backButton = (FrameLayout) findViewById(R.id.icon_back);
        settingButton = (FrameLayout) findViewById(R.id.icon_setting);
        ImageView imgiconSetting = (ImageView) findViewById(R.id.img_icon_setting);
        imgiconSetting.setColorFilter(getResources().getColor(R.color.color_white));
        backButton.setOnClickListener(clickListener);
        settingButton.setOnClickListener(clickListener);
        /*
            Find Tablayout Host and Custom Adapte Tab
         */
        tabHost = (MaterialTabHost) findViewById(R.id.tab_host);
        tabHost.init();
        tabAdapter = new ModePagerAdapter(getSupportFragmentManager());

        // Adds one tab per adapter page, titled from getPageTitleResId, so tab indexes match pager
        // positions.
        for (int i = 0; i < tabAdapter.getCount(); i++) {

            tabHost.addTabWithTitle(tabAdapter.getPageTitleResId(i));
        }

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(tabAdapter);
        // Swipes update the tab host through this listener, and tab taps move the pager through
        // the listener below, keeping both in step.
        pager.setOnPageChangeListener(tabHost);
        tabHost.setOnTabChangeListener(new MaterialTabHost.OnTabChangedListener() {
            @Override
            public void onTabSelected(int position) {
                pager.setCurrentItem(position);
            }
        });
        pager.setOffscreenPageLimit(2);

        // Runs last, after frameView and tabHost are assigned.
        applyTheme();



    }

    /**
     * adView always exists from the layout, but fbAdView is created only when loadFacebookBanner
     * ran, hence the null check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        adView.destroy();
        if (fbAdView != null) {
            fbAdView.destroy();
        }

    }

    /**
     * Pauses the AdMob view with the activity and resumes it in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        adView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    /**
     * These TabListener callbacks are empty because tab changes come from MaterialTabHost.
     */
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
