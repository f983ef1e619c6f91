/*
 * Stand-in for MaterialNavigationDrawer, the navigation-drawer activity base of neokree's library
 * of that name, which no registry serves; its sections are the inner MaterialSection (the library
 * has it in its elements package). An AppCompatActivity holding a support DrawerLayout with a
 * custom header, a list of sections (fragment or intent targets, with icon, colour and badge),
 * subheaders and one bottom section. The first fragment section is shown
 * at start; a tap on a section shows its fragment or starts its intent. Texts take whichever of
 * dark or white reads better on the drawer's colour; a section's own colour marks its row.
 */
package it.neokree.materialnavigationdrawer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class MaterialNavigationDrawer<F> extends AppCompatActivity {
    private static final int CONTENT_ID = 0x0f0a0001;
    private static final int DARK_TEXT = 0xFF212121;

    private int drawerColor = 0xFFFFFFFF;

    private DrawerLayout drawerLayout;
    private LinearLayout drawer;
    private LinearLayout header;
    private LinearLayout sectionList;
    private LinearLayout bottomList;
    private final List<MaterialSection> sections = new ArrayList<>();
    private final List<TextView> subheaders = new ArrayList<>();
    private final List<Integer> subheaderTitles = new ArrayList<>();

    /** The app's set-up: called from onCreate once the drawer exists, to add its sections. */
    public abstract void init(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No drawer toggle is added to the action bar, while the library adds one; here the drawer
        // opens only by swipe or openDrawer.
        drawerLayout = new DrawerLayout(this);
        FrameLayout content = new FrameLayout(this);
        content.setId(CONTENT_ID);
        drawerLayout.addView(content, new DrawerLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        drawer = new LinearLayout(this);
        drawer.setOrientation(LinearLayout.VERTICAL);
        drawer.setBackgroundColor(drawerColor);
        header = new LinearLayout(this);
        sectionList = new LinearLayout(this);
        sectionList.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(sectionList);
        bottomList = new LinearLayout(this);
        bottomList.setOrientation(LinearLayout.VERTICAL);
        drawer.addView(header);
        drawer.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        drawer.addView(bottomList);
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
                (int) (280 * getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.START;
        drawerLayout.addView(drawer, params);
        setContentView(drawerLayout);

        init(savedInstanceState);

        if (savedInstanceState == null) {
            for (MaterialSection section : sections) {
                if (section.fragment != null) {
                    section.onClick(null);
                    break;
                }
            }
        }
    }

    /** A section whose tap shows the given fragment. */
    public MaterialSection newSection(int title, F fragment) {
        return new MaterialSection(title, 0, (Fragment) fragment, null);
    }

    /** A section whose tap starts the given intent. */
    public MaterialSection newSection(int title, Intent intent) {
        return new MaterialSection(title, 0, null, intent);
    }

    /** A section with an icon whose tap starts the given intent. */
    public MaterialSection newSection(int title, int icon, Intent intent) {
        return new MaterialSection(title, icon, null, intent);
    }

    /** Adds a section to the drawer's list. */
    public void addSection(MaterialSection section) {
        sections.add(section);
        sectionList.addView(section.view);
    }

    /** Adds the section at the bottom of the drawer. */
    public void addBottomSection(MaterialSection section) {
        sections.add(section);
        bottomList.addView(section.view);
    }

    /** Adds a subheader with the given title below the sections added so far. */
    public void addSubheader(int title) {
        TextView label = new TextView(this);
        label.setText(title);
        label.setTextColor(textOn(drawerColor));
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setPadding(pad(), pad(), pad(), pad() / 2);
        subheaders.add(label);
        subheaderTitles.add(title);
        sectionList.addView(label);
    }

    /** Puts the app's own view at the top of the drawer. */
    public void setDrawerHeaderCustom(View view) {
        header.removeAllViews();
        header.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Colours the action bar and, from API 21, the status bar. */
    public void changeToolbarColor(int primaryColor, int primaryDarkColor) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(primaryColor));
        }
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(primaryDarkColor);
        }
    }

    /** Colours the drawer's background, and its texts so that they read on it. */
    public void setDrawerBackgroundColor(int color) {
        drawerColor = color;
        drawer.setBackgroundColor(color);
        for (TextView subheader : subheaders) {
            subheader.setTextColor(textOn(color));
        }
        for (MaterialSection section : sections) {
            section.paint();
        }
    }

    /** Sets the drawer's texts again from their resources, after a change of language. */
    public void reloadTexts() {
        for (MaterialSection section : sections) {
            section.label.setText(section.title);
        }
        for (int i = 0; i < subheaders.size(); i++) {
            subheaders.get(i).setText(subheaderTitles.get(i));
        }
    }

    /** Opens the drawer. */
    public void openDrawer() {
        drawerLayout.openDrawer(drawer);
    }

    private int pad() {
        return (int) (16 * getResources().getDisplayMetrics().density);
    }

    /** Dark or white, whichever contrasts more with the given opaque colour. */
    private static int textOn(int background) {
        return ColorUtils.calculateContrast(DARK_TEXT, background)
                >= ColorUtils.calculateContrast(Color.WHITE, background) ? DARK_TEXT : Color.WHITE;
    }

    /** One row of the drawer. */
    public class MaterialSection implements View.OnClickListener {
        final int title;
        final Fragment fragment;
        final Intent intent;
        final LinearLayout view;
        final TextView label;
        private final TextView badge;
        private Integer color;

        MaterialSection(int title, int icon, Fragment fragment, Intent intent) {
            this.title = title;
            this.fragment = fragment;
            this.intent = intent;
            view = new LinearLayout(MaterialNavigationDrawer.this);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setPadding(pad(), pad(), pad(), pad());
            view.setOnClickListener(this);
            label = new TextView(MaterialNavigationDrawer.this);
            label.setText(title);
            label.setCompoundDrawablePadding(pad());
            if (icon != 0) {
                label.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            }
            view.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            badge = new TextView(MaterialNavigationDrawer.this);
            badge.setVisibility(View.GONE);
            view.addView(badge);
            paint();
        }

        /** Marks the section's row with the given colour, framed in the drawer's text colour. */
        public MaterialSection setSectionColor(int color) {
            this.color = color;
            paint();
            return this;
        }

        /** Colours the row and its texts for the drawer's colour and the section's own. */
        void paint() {
            int back = drawerColor;
            if (color != null) {
                back = color;
                GradientDrawable mark = new GradientDrawable();
                mark.setColor(color);
                mark.setStroke(pad() / 8, textOn(drawerColor));
                view.setBackground(mark);
            }
            label.setTextColor(textOn(back));
            badge.setTextColor(textOn(back));
        }

        /** Shows a badge with the given count. */
        public MaterialSection setNotifications(int notifications) {
            badge.setText(String.valueOf(notifications));
            badge.setVisibility(View.VISIBLE);
            return this;
        }

        @Override
        public void onClick(View v) {
            // No row is marked as the current one, while the library's sections show which one is
            // selected.
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().replace(CONTENT_ID, fragment).commit();
            } else {
                startActivity(intent);
            }
            drawerLayout.closeDrawers();
        }
    }
}
