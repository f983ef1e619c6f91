/*
 * Lets the user pick the app's display language from a fixed list of rows, each with its own
 * checkmark image. A tap on a row maps the row's view id to a language code and passes it to
 * setLanguage. setLanguage compares the code with the "LANGUAGE" value in the SettingsStore and,
 * only when it differs, switches the locale through applyLocale and saves the new code.
 * refreshLanguageCheckmarks then reads the saved code back and shows the checkmark of the matching
 * row. The store is opened in onCreate, shared by every method here, and closed in onDestroy.
 */
package apps.charge.battery.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import apps.charge.battery.R;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.util.ThemeColors;

import com.rey.material.widget.FrameLayout;
import com.rey.material.widget.RelativeLayout;

import java.util.Locale;

public class LanguageActivity extends Activity{

    private com.rey.material.widget.FrameLayout backButton;

    private com.rey.material.widget.RelativeLayout defaultButton;

    private com.rey.material.widget.RelativeLayout enButton;

    private com.rey.material.widget.RelativeLayout viButton;

    private com.rey.material.widget.RelativeLayout jaButton;

    private com.rey.material.widget.RelativeLayout deButton;

    private com.rey.material.widget.RelativeLayout zhCnButton;

    private com.rey.material.widget.RelativeLayout zhTwButton;

    private com.rey.material.widget.RelativeLayout frButton;

    private com.rey.material.widget.RelativeLayout ruButton;

    private com.rey.material.widget.RelativeLayout esButton;

    private com.rey.material.widget.RelativeLayout esUsButton;

    private com.rey.material.widget.RelativeLayout hiButton;

    private com.rey.material.widget.RelativeLayout ptButton;

    private com.rey.material.widget.RelativeLayout inButton;

    private com.rey.material.widget.RelativeLayout thButton;

    private com.rey.material.widget.RelativeLayout koButton;

    private com.rey.material.widget.RelativeLayout trButton;

    private com.rey.material.widget.RelativeLayout arButton;

    /**
     * Holds the chosen code under "LANGUAGE" and the value used for "N/A" under "NEW_VALUE_4". It
     * is created in onCreate after the layout is set, and released and set to null in onDestroy,
     * so the methods that read it work only between those two calls.
     */
    private SettingsStore preferences;


    /**
     * Asks the "android" package for its "status_bar_height" dimension and converts it to pixels.
     * getIdentifier returns 0 when no such resource exists, so the result stays 0 and a view sized
     * from it collapses instead of throwing.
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
     * With a translucent status bar the window draws under it, so the given placeholder view is
     * resized to the status bar height and painted with the color to stand in for a colored bar.
     * Below KitKat nothing changes. The view must already have layout params, which it has once
     * setContentView has run.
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
     * Applies and saves a code only when it changes, so tapping the row that is already selected
     * neither rebuilds the configuration nor rewrites the store. A code is a bare language ("fr"),
     * a language and region split by one space ("zh TW"), or the marker "N/A". The code is saved
     * as given, so "N/A" is stored rather than the language it resolves to. When nothing is stored
     * yet, equals against null is false and the locale is applied.
     */
    public void setLanguage(String lang){
        String currLang = preferences.getValue("LANGUAGE");

        if(lang.equals(currLang) == false) {
            applyLocale(lang);
            preferences.putValue("LANGUAGE", lang);
        }
    }

    /**
     * Serves the back button and every language row, dispatching on view id. Each language case
     * stores the code first and then refreshes the checkmarks, which read the store; swapping the
     * two calls would show the previous selection.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(android.view.View v) {
            switch (v.getId()){
                case R.id.btn_back:
                    LanguageActivity.this.onBackPressed();
                    break;
                case R.id.btn_default:
                    // The default row passes the "N/A" marker, which applyLocale resolves to the
                    // value stored under "NEW_VALUE_4".
                    setLanguage("N/A");
                    refreshLanguageCheckmarks();
                    break;
                case R.id.btn_en:
                    setLanguage("en");
                    refreshLanguageCheckmarks();
                    break;
                case R.id.btn_de:
                    setLanguage("de");
                    refreshLanguageCheckmarks();
                    break;
                case R.id.btn_fr:
                    setLanguage("fr");
                    refreshLanguageCheckmarks();
                    break;
                case R.id.btn_ru:
                    setLanguage("ru");
                    refreshLanguageCheckmarks();
                    break;
                case R.id.btn_es:
                    setLanguage("es");
                    refreshLanguageCheckmarks();
                    break;
                case R.id.btn_es_us:
                    // Region variants use a space, which applyLocale splits into language and
                    // country, so "es US" becomes new Locale("es", "US").
                    setLanguage("es US");
                    refreshLanguageCheckmarks();
                    break;
                case R.id.btn_tr:
                    setLanguage("tr");
                    refreshLanguageCheckmarks();
                    break;
                case R.id.btn_pt:
                    setLanguage("pt");
                    refreshLanguageCheckmarks();
                    break;
                case R.id.btn_in:
                    setLanguage("in");
                    refreshLanguageCheckmarks();
                    break;
                case R.id.btn_ar:
                    setLanguage("ar");
                    refreshLanguageCheckmarks();
                    break;
                case R.id.btn_th:
                    setLanguage("th");
                    refreshLanguageCheckmarks();
                    break;
                case R.id.btn_vi:
                    setLanguage("vi");
                    refreshLanguageCheckmarks();
                    break;
                case R.id.btn_ja:
                    setLanguage("ja");
                    refreshLanguageCheckmarks();
                    break;
                case R.id.btn_ko:
                    setLanguage("ko");
                    refreshLanguageCheckmarks();
                    break;
                case R.id.btn_hi:
                    setLanguage("hi");
                    refreshLanguageCheckmarks();
                    break;
                case R.id.btn_zh_cn:
                    setLanguage("zh CN");
                    refreshLanguageCheckmarks();
                    break;
                case R.id.btn_zh_tw:
                    setLanguage("zh TW");
                    refreshLanguageCheckmarks();
                    break;
            }
        }
    };

    /**
     * Colors the status bar and action bar, looks up every row and binds the shared click listener
     * to it, and gives the title and row labels the condensed fonts. It must run after
     * setContentView, because every lookup goes through findViewById.
     */
    public void initViews(){

        // Lollipop and later can color the status bar directly; older versions go through
        // setStatusBarTint and its placeholder view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeColors.primaryColor);
        } else {
            setStatusBarTint(findViewById(R.id.statusBarBackground), ThemeColors.primaryColor);
        }

        findViewById(R.id.layout_action_bar).setBackgroundColor(ThemeColors.primaryColor);


        backButton = (com.rey.material.widget.FrameLayout) findViewById(R.id.btn_back);
        defaultButton = (com.rey.material.widget.RelativeLayout) findViewById(R.id.btn_default);
        enButton = (com.rey.material.widget.RelativeLayout) findViewById(R.id.btn_en);
        viButton = (com.rey.material.widget.RelativeLayout) findViewById(R.id.btn_vi);
        jaButton = (com.rey.material.widget.RelativeLayout) findViewById(R.id.btn_ja);
        deButton = (com.rey.material.widget.RelativeLayout) findViewById(R.id.btn_de);
        zhCnButton = (com.rey.material.widget.RelativeLayout) findViewById(R.id.btn_zh_cn);
        zhTwButton = (com.rey.material.widget.RelativeLayout) findViewById(R.id.btn_zh_tw);
        frButton = (com.rey.material.widget.RelativeLayout) findViewById(R.id.btn_fr);
        ruButton = (com.rey.material.widget.RelativeLayout) findViewById(R.id.btn_ru);
        esButton = (com.rey.material.widget.RelativeLayout) findViewById(R.id.btn_es);
        esUsButton = (com.rey.material.widget.RelativeLayout) findViewById(R.id.btn_es_us);
        hiButton = (com.rey.material.widget.RelativeLayout) findViewById(R.id.btn_hi);
        ptButton = (com.rey.material.widget.RelativeLayout) findViewById(R.id.btn_pt);
        inButton = (com.rey.material.widget.RelativeLayout) findViewById(R.id.btn_in);
        thButton = (com.rey.material.widget.RelativeLayout) findViewById(R.id.btn_th);
        // The imported RelativeLayout is the same com.rey.material.widget class that the other
        // rows name in full.
        koButton = (RelativeLayout) findViewById(R.id.btn_ko);
        trButton = (com.rey.material.widget.RelativeLayout) findViewById(R.id.btn_tr);
        arButton = (com.rey.material.widget.RelativeLayout) findViewById(R.id.btn_ar);

        backButton.setOnClickListener(clickListener);
        defaultButton.setOnClickListener(clickListener);
        enButton.setOnClickListener(clickListener);
        viButton.setOnClickListener(clickListener);
        jaButton.setOnClickListener(clickListener);
        deButton.setOnClickListener(clickListener);
        zhCnButton.setOnClickListener(clickListener);
        zhTwButton.setOnClickListener(clickListener);
        frButton.setOnClickListener(clickListener);
        ruButton.setOnClickListener(clickListener);
        esButton.setOnClickListener(clickListener);
        esUsButton.setOnClickListener(clickListener);
        hiButton.setOnClickListener(clickListener);
        ptButton.setOnClickListener(clickListener);
        inButton.setOnClickListener(clickListener);
        thButton.setOnClickListener(clickListener);
        koButton.setOnClickListener(clickListener);
        trButton.setOnClickListener(clickListener);
        arButton.setOnClickListener(clickListener);

        // Both faces are read from assets once here and shared by all the labels below.
        Typeface mRobotoCondensedRegular = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        Typeface mRobotoCondensedBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");

        ((TextView) findViewById(R.id.tv_title)).setTypeface(mRobotoCondensedBold);
        ((TextView) findViewById(R.id.tv_default)).setTypeface(mRobotoCondensedRegular);
        ((TextView) findViewById(R.id.tv_en)).setTypeface(mRobotoCondensedRegular);
        ((TextView) findViewById(R.id.tv_vi)).setTypeface(mRobotoCondensedRegular);
        ((TextView) findViewById(R.id.tv_ja)).setTypeface(mRobotoCondensedRegular);
        ((TextView) findViewById(R.id.tv_de)).setTypeface(mRobotoCondensedRegular);
        ((TextView) findViewById(R.id.tv_zh_cn)).setTypeface(mRobotoCondensedRegular);
        ((TextView) findViewById(R.id.tv_zh_tw)).setTypeface(mRobotoCondensedRegular);
        ((TextView) findViewById(R.id.tv_fr)).setTypeface(mRobotoCondensedRegular);
        ((TextView) findViewById(R.id.tv_ru)).setTypeface(mRobotoCondensedRegular);
        ((TextView) findViewById(R.id.tv_es)).setTypeface(mRobotoCondensedRegular);
        ((TextView) findViewById(R.id.tv_es_us)).setTypeface(mRobotoCondensedRegular);
        ((TextView) findViewById(R.id.tv_hi)).setTypeface(mRobotoCondensedRegular);
        ((TextView) findViewById(R.id.tv_pt)).setTypeface(mRobotoCondensedRegular);
        ((TextView) findViewById(R.id.tv_in)).setTypeface(mRobotoCondensedRegular);
        ((TextView) findViewById(R.id.tv_th)).setTypeface(mRobotoCondensedRegular);
        ((TextView) findViewById(R.id.tv_ko)).setTypeface(mRobotoCondensedRegular);
        ((TextView) findViewById(R.id.tv_tr)).setTypeface(mRobotoCondensedRegular);
        ((TextView) findViewById(R.id.tv_ar)).setTypeface(mRobotoCondensedRegular);

    }

    /**
     * Turns a language code into a Locale, makes it the JVM default, and pushes it into the base
     * context's resources so later string lookups use it. The "N/A" check ignores case. Afterwards
     * only the title and default-row labels are reloaded, and every other view keeps the text it
     * already shows.
     */
    public void applyLocale(String lang) {

        // "N/A" selects the stored default language
        String deviceLanguage = preferences.getValue("NEW_VALUE_4");
        if(lang.equalsIgnoreCase("N/A")){
            lang = deviceLanguage;
        }

        Locale locale;
        // split language and region
        String[] languageAndRegion = lang.split(" ");
        // Only the first two parts are used: "zh CN" gives ["zh", "CN"] and Locale("zh", "CN"),
        // while "de" gives one part and Locale("de").
        if(languageAndRegion.length > 1){
            locale = new Locale(languageAndRegion[0], languageAndRegion[1]);
        }else{
            locale = new Locale(languageAndRegion[0]);
        }

        // The new default reaches every Locale-dependent call in the process, not only this
        // activity's resources.
        Locale.setDefault(locale);
        Configuration configuration= new Configuration();

        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        //re-set texts in the new locale
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.language);
        ((TextView) findViewById(R.id.tv_default)).setText(R.string.language_content_1);

    }

    /**
     * Builds the checkmark state from the stored code rather than from the tapped view, so it
     * works both on first display from onCreate and after a click. Every checkmark is first tinted
     * with color_blue_3 and hidden, which clears the previous selection. After that, at most one
     * checkmark is made visible.
     */
    public void refreshLanguageCheckmarks(){
        String lang = preferences.getValue("LANGUAGE");

        //first tint and hide all checkmarks
        ((ImageView) findViewById(R.id.img_default)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_en)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_vi)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_ja)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_de)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_zh_cn)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_zh_tw)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_fr)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_ru)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_es)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_es_us)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_hi)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_pt)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_in)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_th)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_ko)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_ar)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        ((ImageView) findViewById(R.id.img_tr)).setColorFilter(getResources().getColor(R.color.color_blue_3));
        // INVISIBLE keeps each image's space in its row, so the rows do not shift when the mark
        // moves.
        findViewById(R.id.img_default).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_en).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_vi).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_ja).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_de).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_zh_cn).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_zh_tw).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_fr).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_ru).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_es).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_es_us).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_hi).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_pt).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_in).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_th).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_ko).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_tr).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_ar).setVisibility(View.INVISIBLE);

        // Matching ignores case and must use the same strings the click listener stores. A stored
        // code that matches none of these branches leaves every checkmark hidden.
        if(lang.equalsIgnoreCase("N/A")){
            findViewById(R.id.img_default).setVisibility(View.VISIBLE);
        }else if(lang.equalsIgnoreCase("en")){
            findViewById(R.id.img_en).setVisibility(View.VISIBLE);
        }else if(lang.equalsIgnoreCase("vi")){
            findViewById(R.id.img_vi).setVisibility(View.VISIBLE);
        }else if(lang.equalsIgnoreCase("ja")){
            findViewById(R.id.img_ja).setVisibility(View.VISIBLE);
        }else if(lang.equalsIgnoreCase("de")){
            findViewById(R.id.img_de).setVisibility(View.VISIBLE);
        }else if(lang.equalsIgnoreCase("zh CN")){
            findViewById(R.id.img_zh_cn).setVisibility(View.VISIBLE);
        }else if(lang.equalsIgnoreCase("zh TW")){
            findViewById(R.id.img_zh_tw).setVisibility(View.VISIBLE);
        }else if(lang.equalsIgnoreCase("fr")){
            findViewById(R.id.img_fr).setVisibility(View.VISIBLE);
        }else if(lang.equalsIgnoreCase("ru")){
            findViewById(R.id.img_ru).setVisibility(View.VISIBLE);
        }else if(lang.equalsIgnoreCase("es")){
            findViewById(R.id.img_es).setVisibility(View.VISIBLE);
        }else if(lang.equalsIgnoreCase("es US")){
            findViewById(R.id.img_es_us).setVisibility(View.VISIBLE);
        }else if(lang.equalsIgnoreCase("hi")){
            findViewById(R.id.img_hi).setVisibility(View.VISIBLE);
        }else if(lang.equalsIgnoreCase("pt")){
            findViewById(R.id.img_pt).setVisibility(View.VISIBLE);
        }else if(lang.equalsIgnoreCase("in")){
            findViewById(R.id.img_in).setVisibility(View.VISIBLE);
        }else if(lang.equalsIgnoreCase("th")){
            findViewById(R.id.img_th).setVisibility(View.VISIBLE);
        }else if(lang.equalsIgnoreCase("ko")){
            findViewById(R.id.img_ko).setVisibility(View.VISIBLE);
        }else if(lang.equalsIgnoreCase("ar")){
            findViewById(R.id.img_ar).setVisibility(View.VISIBLE);
        }else if(lang.equalsIgnoreCase("tr")){
            findViewById(R.id.img_tr).setVisibility(View.VISIBLE);
        }

    }

    /**
     * The layout must be inflated before any findViewById, and preferences must exist before
     * refreshLanguageCheckmarks reads "LANGUAGE". The checkmarks touch only the image views, so
     * they can be set before initViews binds the rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_activity);

        preferences = new SettingsStore(getApplicationContext());

        refreshLanguageCheckmarks();
        initViews();

    }

    /**
     * Closes the store opened in onCreate. The null check and reset keep a second call from
     * closing it twice.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(preferences != null){
            preferences.close();
            preferences = null;
        }
    }

}
