/*
 * A TabHost that builds its tab strip and a hidden content frame in code and draws a sliding
 * underline under the selected tab. As a ViewPager listener, onPageScrolled passes the page index
 * and fractional offset to updateIndicator, which stores them and invalidates. dispatchDraw then
 * sizes and places the underline between the current and next tab by that offset. onPageSelected
 * also switches the TabHost's current tab, and that change reaches the registered
 * OnTabChangedListener as an integer parsed from the tab tag. Callers call init() and then
 * addTabWithTitle once per page in order, so tags match pager positions.
 */
package apps.charge.battery.materialtab;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import apps.charge.battery.R;

import com.rey.material.widget.LinearLayout;

public class MaterialTabHost extends TabHost implements ViewPager.OnPageChangeListener {

    private final LayoutInflater inflater;

    /**
     * Tinted once with indicatorColor through SRC_ATOP; its bounds are set again on every draw.
     */
    private final ShapeDrawable indicator;

    private final int indicatorHeight;

    private final int leftOffset;

    private final TabWidget tabWidget;

    /**
     * Starts idle, so onPageSelected() snaps the indicator even before any scroll state has been
     * reported.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    /**
     * Page index and fraction from 0 to 1 toward the next page, written by updateIndicator and
     * read by dispatchDraw.
     */
    private int selectedPosition = 0;

    private float positionOffset = 0;

    /**
     * Read only while the constructor tints the indicator, since field initializers run before the
     * constructor body.
     */
    private int indicatorColor = Color.parseColor("#FAFAFA");

    private int backgroundColor = Color.parseColor("#50afdc");

    private Typeface tabTypeface;
    private MaterialTabHost.OnTabChangedListener tabChangeListener;


    public MaterialTabHost(Context context) {
        this(context, null);
    }

    public MaterialTabHost(Context context, final AttributeSet attrs) {
        super(context, attrs);

        inflater = LayoutInflater.from(context);

        // createFromAsset throws if this font is not in the app's assets, so the asset must ship
        // with the app.
        tabTypeface  = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");


        setBackgroundColor(backgroundColor);

        indicator = new ShapeDrawable();
        indicator.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_ATOP);

        final Resources res = context.getResources();
        indicatorHeight = res.getDimensionPixelSize(R.dimen.mth_tab_indicator_height);
        leftOffset = res.getDimensionPixelSize(R.dimen.mth_tab_left_offset);

        final int tabContainerHeight = res.getDimensionPixelSize(R.dimen.mth_tab_height);
        tabWidget = new TabWidget(context);
        tabWidget.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, tabContainerHeight));
        // TabHost.setup() finds its children by android.R.id.tabs and android.R.id.tabcontent, so
        // both ids must be set before setup() runs.
        tabWidget.setId(android.R.id.tabs);
        tabWidget.setStripEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) tabWidget.setShowDividers(TabWidget.SHOW_DIVIDER_NONE);

        addView(tabWidget);

        final FrameLayout tabContent = new FrameLayout(context);
        // The content frame is 0 by 0, so tabs have a content id to point at but show nothing
        // inside the host.
        tabContent.setLayoutParams(new LayoutParams(0, 0));
        tabContent.setId(android.R.id.tabcontent);

        addView(tabContent);

        // Must come after both children are added and before any addTab call.
        setup();
        setOnTabChangedListener(new OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // The tag is parsed as a number, which holds because addTabWithTitle tags tabs
                // "0", "1", "2" in order.
                if (tabChangeListener != null)
                    tabChangeListener.onTabSelected(Integer.valueOf(tabId));

            }
        });
        // 0.0f times the density is always 0, so the host has no elevation.
        ViewCompat.setElevation(this, 0.0f * getResources().getDisplayMetrics().density);
    }

    /**
     * Only stores the values and requests a redraw; the underline itself is drawn in dispatchDraw.
     */
    private void updateIndicator(final int position, final float positionOffset) {
        this.selectedPosition = position;
        this.positionOffset = positionOffset;

        invalidate();
    }

    /**
     * Starts the host over with no tabs and the indicator under the first tab, ready for
     * addTabWithTitle.
     */
    public void init() {
        clearAllTabs();
        updateIndicator(0, 0);
    }

    public void alignTabsLeft() {
        tabWidget.setGravity(Gravity.LEFT);
        setPadding(0, 0, 0, 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateIndicator(position, positionOffset);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }

    @Override
    public void onPageSelected(int position) {
        // During a drag or settle, the offsets from onPageScrolled() keep moving the indicator. Only
        // when idle is it snapped to the page with zero offset.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) updateIndicator(position, 0);

        // setCurrentTab triggers onTabChanged when the index changes, which forwards it to
        // tabChangeListener.
        setCurrentTab(position);
    }

    public void addTabWithTitle(final int title) {
        final int layout = getLayoutId();

        final LinearLayout indicatorView = (LinearLayout) inflater.inflate(layout, tabWidget, false);
        final TextView tvTitle = ((TextView) indicatorView.findViewById(R.id.tv_title_tab));
        tvTitle.setTypeface(tabTypeface);
        tvTitle.setText(title);

        // The tag is the tab count before adding, so the third tab added gets "2".
        addTab(newTabSpec(String.valueOf(tabWidget.getTabCount()))
                .setIndicator(indicatorView)
                .setContent(android.R.id.tabcontent));
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);

        // Children are drawn first so the underline paints over the tabs.
        if (getChildCount() == 0) return;

        final Drawable indicator = this.indicator;

        // getChildTabViewAt returns null when no tab exists at that position, for example before
        // any tab is added, and then nothing is drawn.
        final View tabView = tabWidget.getChildTabViewAt(selectedPosition);

        if (tabView == null) {
            return;
        }

        final View nextTabView = selectedPosition + 1 < tabWidget.getTabCount() ? tabWidget
                .getChildTabViewAt(selectedPosition + 1) : null;

        final int tabViewWidth = tabView.getWidth();
        final int nextTabViewWidth = (nextTabView == null) ? tabViewWidth : nextTabView.getWidth();
        // Width blends the two tabs by the offset: tabs 200 and 100 px wide at offset 0.25 give
        // 200 * 0.75 + 100 * 0.25 = 175 px.
        final int indicatorWidth = (int) (tabViewWidth * (1 - positionOffset) + nextTabViewWidth
                * positionOffset);

        // The shift uses only the current tab's width, so at offset 0.25 on a 200 px tab the left
        // edge moves 50 px right of that tab's left plus padding.
        int indicatorLeft = (int) (tabViewWidth * positionOffset + (tabView.getLeft() + getPaddingLeft()));

        final int indicatorHeight = MaterialTabHost.this.indicatorHeight;

        // The underline is indicatorHeight px tall at the very bottom of the host.
        int indicatorTop = getHeight() - indicatorHeight;
        int indicatorBottom = getHeight();

        indicator.setBounds(indicatorLeft, indicatorTop, indicatorLeft + indicatorWidth,
                indicatorBottom);

        indicator.draw(canvas);
    }

    /**
     * Subclasses can override this to supply another tab layout; addTabWithTitle casts its root to
     * the library LinearLayout and needs a TextView with id tv_title_tab.
     */
    protected int getLayoutId() {

        return R.layout.tab_widget;
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Stores the color and applies it to the host at once.
     */
    public void setNewBackgroundColor(final int color) {
        this.backgroundColor = color;
        setBackgroundColor(this.backgroundColor);
    }

    /**
     * Receives the tab position parsed from the tag of the newly selected tab.
     */
    public interface OnTabChangedListener {
        public void onTabSelected(int position);
    }

    public void setOnTabChangeListener(MaterialTabHost.OnTabChangedListener listener) {
        this.tabChangeListener = listener;
    }
}
