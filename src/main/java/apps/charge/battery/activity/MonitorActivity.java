/*
 * Shows a set of swipeable tab pages under a theme-colored header, with a banner ad. onCreate
 * builds the tab strip from the pager adapter's titles and links the two both ways: page swipes
 * drive the MaterialTabHost through the page-change listener, and tab taps move the ViewPager.
 * When PurchaseManager.shouldShowInapp returns true, a Facebook banner is requested first, and
 * AdMob is requested only if that one reports an error. setupSystemBars reloads and applies the
 * theme colors at the end of onCreate and on every onResume.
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
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.charge.battery.AdListenerAdapter;
import apps.charge.battery.R;
import apps.charge.battery.materialtab.AppsPagerAdapter;
import apps.charge.battery.materialtab.MaterialTabHost;
import apps.charge.battery.util.PurchaseManager;
import apps.charge.battery.util.ThemeColors;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MonitorActivity extends FragmentActivity implements ActionBar.TabListener {

    /**
     * The {@link android.support.v4.view.ViewPager} that will host the section contents.
     */
    private ViewPager viewPager;

    private AppsPagerAdapter tabAdapter;

    private MaterialTabHost tabHost;

    private FrameLayout backButton;

    private com.facebook.ads.AdView fbBannerAd;

    private RelativeLayout fbAdContainer;

    private AdView adView;

    private FrameLayout adContainer;

    private Typeface titleTypeface;

    /**
     * Reloads ThemeColors before reading primaryColor so the colors are current on each resume. It
     * also colors tabHost, so it can run only after onCreate has assigned tabHost.
     */
    private void setupSystemBars() {
        ThemeColors.load(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeColors.primaryColor);
        } else {
            setStatusBarTint(findViewById(R.id.statusBarBackground), ThemeColors.primaryColor);
        }

        findViewById(R.id.frameview).setBackgroundColor(ThemeColors.primaryColor);
        tabHost.setNewBackgroundColor(ThemeColors.primaryColor);
    }

    /**
     * Runs only below Lollipop, because setupSystemBars colors the bar directly on later versions.
     * Below KitKat it does nothing.
     */
    public void setStatusBarTint(View statusBarView, int color)
    {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            statusBarView.getLayoutParams().height = getStatusBarHeight();

            statusBarView.setBackgroundColor(color);
        }
    }

    /**
     * Hands every result to each fragment in the support fragment manager, whatever the request
     * code, so the fragment that started an activity receives its own result.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {

        // forward to fragments
        for(Fragment f : getSupportFragmentManager().getFragments()) {
           f.onActivityResult(requestCode, responseCode, data);
        }

    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);

    }

    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor);

        adView = (AdView) findViewById(R.id.adView);
        adContainer = (FrameLayout) findViewById(R.id.view_ad);


        fbAdContainer = (RelativeLayout) findViewById(R.id.adFBView);
        if(PurchaseManager.shouldShowInapp(getApplicationContext()))
            loadFacebookBanner();

        titleTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        ((TextView) findViewById(R.id.title_name)).setTypeface(titleTypeface);

        backButton = (FrameLayout) findViewById(R.id.icon_back);
        backButton.setOnClickListener(clickListener);


        // Initilization
        tabHost = (MaterialTabHost) findViewById(R.id.tab_host);
        tabHost.alignTabsLeft();

         tabAdapter = new AppsPagerAdapter(getSupportFragmentManager());


        // Adds one tab per adapter page in the same order, so a tab's index equals its page's
        // index. The tab listener relies on this when it passes position straight to
        // setCurrentItem.
        for (int i = 0; i < tabAdapter.getCount(); i++) {
            tabHost.addTabWithTitle(tabAdapter.getPageTitleResId(i));
        }

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(tabAdapter);
        viewPager.setOnPageChangeListener(tabHost);

        tabHost.setOnTabChangeListener(new MaterialTabHost.OnTabChangedListener() {
            @Override
            public void onTabSelected(int position) {
                viewPager.setCurrentItem(position);
            }
        });

        viewPager.setOffscreenPageLimit(2);

        // Runs last because it needs tabHost.
        setupSystemBars();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(android.view.View v) {
            switch (v.getId()){
                case R.id.icon_back:
                    MonitorActivity.this.onBackPressed();
                    break;
            }
        }
    };


    /**
     * Called only from the Facebook banner's error callback. shouldShowInapp is checked again when
     * the ad loads, so the container stays hidden if that check no longer passes. The test device
     * id comes from a string resource.
     */
    public void loadAdMobBanner() {

        if(getApplicationContext() != null) {
            adView.setAdListener(new AdListenerAdapter(getApplicationContext().getApplicationContext()) {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (PurchaseManager.shouldShowInapp(MonitorActivity.this.getApplicationContext()))
                        adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                }
            });

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(getString(R.string.test_id))

                    .build();
            adView.loadAd(adRequest);

        }

    }

    /**
     * Creates a 320x50 Facebook banner from the placement id in resources and adds it to
     * fbAdContainer before loading. Any load error falls through to loadAdMobBanner, and a
     * successful load shows adContainer under the same shouldShowInapp check.
     */
    public void loadFacebookBanner() {

        fbBannerAd = new com.facebook.ads.AdView(getApplicationContext(), getString(R.string.facebook_ads_banner), AdSize.BANNER_320_50);
        fbAdContainer.addView(fbBannerAd);
        fbBannerAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // load admob

                loadAdMobBanner();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                if(PurchaseManager.shouldShowInapp(MonitorActivity.this.getApplicationContext()))
                    adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });


        fbBannerAd.loadAd();
    }


    /**
     * The ActionBar tab callbacks do nothing, because tab changes arrive through the
     * MaterialTabHost listener set in onCreate.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    /**
     * adView comes from the layout and is destroyed each time. fbBannerAd is null when no Facebook
     * banner was requested, hence the check.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        adView.destroy();
        if(fbBannerAd != null) {
            fbBannerAd.destroy();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The AdMob view is paused and resumed along with the activity, and onResume also
        // reapplies the theme colors.
        adView.pause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        adView.resume();
        setupSystemBars();
    }
}
