package apps.charge.battery.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.d.j;
import com.github.mikephil.charting.d.k;
import com.github.mikephil.charting.j.h;

import apps.charge.battery.model.TodayBatteryEntry;
import apps.charge.battery.util.DateUtil;
import apps.charge.battery.util.ThemeColors;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * Line chart built from TodayBatteryEntry rows. Axis and dataset styling match
 * YesterdayChartFragment. The query here adds a filter on DateUtil.getHoursOfDay() and draws one
 * extra dataset.
 */
public class TodayChartFragment extends Fragment {
    private LineChart chart;

    /**
     * Attaches an empty Bundle; this class never reads any arguments from it.
     */
    public static TodayChartFragment newInstance() {
        Bundle args = new Bundle();
        TodayChartFragment fragment = new TodayChartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(apps.charge.battery.R.layout.fragment_today_chart, container, false);
        setupChart(view);
        return view;
    }

    /**
     * Has to run before loadChartData() and onResume(). Both dereference chart, which stays null until
     * the lookup below.
     */
    private void setupChart(View view) {
        chart = (LineChart) view.findViewById(apps.charge.battery.R.id.today_chart);
        chart.setDescription(null);
        chart.getLegend().b(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        chart.setNoDataText(getString(apps.charge.battery.R.string.no_chart_data_available));

        com.github.mikephil.charting.c.h xAxis = chart.getXAxis();
        xAxis.a(com.github.mikephil.charting.c.h.a.BOTTOM);
        xAxis.a(false);
        xAxis.a(new com.github.mikephil.charting.e.d() {
            @Override
            public String a(float value, com.github.mikephil.charting.c.a axis) {
                // Hours below 10 get a leading zero, and fractions are cut off: 7.0 gives "07:00",
                // 13.75 gives "13:00".
                if (value < 10)
                    return "0" + (int) value + ":00";
                else
                    return (int) value + ":00";
            }
        });
        xAxis.a(0f);
        xAxis.b(24f);
        xAxis.b(getActivity().getResources().getColor(apps.charge.battery.R.color.axis_line_color));
        xAxis.e(getActivity().getResources().getColor(apps.charge.battery.R.color.color_text_chart));

        com.github.mikephil.charting.c.i yAxis = chart.getAxisLeft();
        yAxis.c(false);
        yAxis.a(new com.github.mikephil.charting.e.d() {
            @Override
            public String a(float value, com.github.mikephil.charting.c.a axis) {
                String formattedValue = (int) value + "%";
                // The zero label is left blank, so 0 shows nothing while 50 shows "50%".
                if (value == 0) {
                    formattedValue = "";
                }
                return formattedValue;
            }
        });
        yAxis.b(100f);
        yAxis.a(0f);
        yAxis.a(10f, 10f, 0f);
        yAxis.c(5);

        yAxis.e(getActivity().getResources().getColor(apps.charge.battery.R.color.color_text_chart));
        yAxis.a(getActivity().getResources().getColor(apps.charge.battery.R.color.color_text_chart));
        yAxis.b(getActivity().getResources().getColor(apps.charge.battery.R.color.axis_line_color));

        chart.getAxisRight().b(false);

        loadChartData();
    }

    @Override
    public void onResume() {
        // Every call rebuilds all datasets from the database, then invalidate() asks the view to
        // redraw.
        super.onResume();
        loadChartData();
        chart.invalidate();
    }

    /**
     * Turns the stored readings into line datasets. The chart only gets new data when at least one
     * row matches. On any exception the old data stays in place and only the handle is closed.
     */
    private void loadChartData() {
        Realm realmBackground = null;
        try {
            realmBackground = Realm.getDefaultInstance();

            TodayBatteryEntry startBatteryEntry = realmBackground.where(TodayBatteryEntry.class).equalTo("id", "start").findFirst();

            j data = new j();

            RealmResults<TodayBatteryEntry> results = null;

            if (startBatteryEntry != null) {
                // The two queries differ only in this extra condition. It uses the start row's
                // hour rounded to a whole number, e.g. 7.4 becomes 7.0 and 7.6 becomes 8.0.
                results = realmBackground.where(TodayBatteryEntry.class).lessThanOrEqualTo("hour", DateUtil.getHoursOfDay()).notEqualTo("id", "now").notEqualTo("hour", Float.valueOf(Math.round(startBatteryEntry.getHour()))).findAll().sort("hour");
            } else {
                results = realmBackground.where(TodayBatteryEntry.class).lessThanOrEqualTo("hour", DateUtil.getHoursOfDay()).notEqualTo("id", "now").findAll().sort("hour");
            }

            // Split the readings into segments at every "full" entry
            for (int j = 0, prevFullIndex = 0; j < results.size(); j++) {
                // Example with six rows and "full" at index 3. This branch plots rows 2-4 as one
                // segment and rows 0-2 as the one before it, then moves the start to row 4. The
                // tail branch later plots rows 4-5. Shared neighbour rows make the segments join.
                // Because of contains(), any id holding "full" counts.
                if (results.get(j).getId().contains("full")) {
                    ArrayList<com.github.mikephil.charting.d.i> fullDataPoints = new ArrayList<>();
                    ArrayList<com.github.mikephil.charting.d.i> prevFullDataPoints = new ArrayList<>();
                    // A "full" first row has no left neighbour, and its preceding segment is
                    // empty. A "full" last row has no right neighbour.
                    if (j != 0)
                        fullDataPoints.add(new com.github.mikephil.charting.d.i(results.get(j - 1).getHour(), results.get(j - 1).getPercentage()));
                    fullDataPoints.add(new com.github.mikephil.charting.d.i(results.get(j).getHour(), results.get(j).getPercentage()));
                    if (j < results.size() - 1)
                        fullDataPoints.add(new com.github.mikephil.charting.d.i(results.get(j + 1).getHour(), results.get(j + 1).getPercentage()));

                    k fullEntry = new k(fullDataPoints, "");
                    fullEntry.b(ThemeColors.LINE_COLOR);
                    fullEntry.b(false);
                    fullEntry.e(1.5f);
                    fullEntry.a(false);
                    fullEntry.d(true);

                    // The int h exists only inside this for, so h.d() below resolves to the
                    // imported type again. Keeping an int named h in scope there would not
                    // compile.
                    for (int h = prevFullIndex; h < j; h++)
                        prevFullDataPoints.add(new com.github.mikephil.charting.d.i(results.get(h).getHour(), results.get(h).getPercentage()));

                    k prevFullEntry = new k(prevFullDataPoints, "");
                    prevFullEntry.b(ThemeColors.LINE_COLOR);
                    prevFullEntry.f(ThemeColors.CIRCLE_COLOR);
                    prevFullEntry.e(1.5f);
                    prevFullEntry.c(3f);
                    prevFullEntry.c(true);
                    prevFullEntry.d(3f);
                    prevFullEntry.a(false);
                    prevFullEntry.d(true);

                    // Every dataset in this method uses this same condition, so fills are either
                    // all drawable or all colour. The one object d is handed to both datasets.
                    if (h.d() >= 18) {
                        Drawable d = ContextCompat.getDrawable(getActivity(), ThemeColors.FILL_DRAWABLE);
                        fullEntry.a(d);
                        prevFullEntry.a(d);
                    } else {
                        fullEntry.g(ThemeColors.FILL_COLOR);
                        prevFullEntry.g(ThemeColors.FILL_COLOR);
                    }

                    data.a(fullEntry);
                    data.a(prevFullEntry);

                    // When the last row is "full", the else-if below never runs and no tail
                    // segment is added.
                    prevFullIndex = j + 1;
                } else if (j == results.size() - 1) {
                    // Runs only for the last row, and only when it is not "full". It collects
                    // every row since the last full one, or all rows if none was full.
                    ArrayList<com.github.mikephil.charting.d.i> fullDataPoints = new ArrayList<>();

                    for (int k = prevFullIndex; k <= j; k++)
                        fullDataPoints.add(new com.github.mikephil.charting.d.i(results.get(k).getHour(), results.get(k).getPercentage()));

                    k fullEntry = new k(fullDataPoints, "");
                    fullEntry.b(ThemeColors.LINE_COLOR);
                    fullEntry.f(ThemeColors.CIRCLE_COLOR);
                    fullEntry.e(1.5f);
                    fullEntry.c(3f);
                    fullEntry.d(3f);
                    fullEntry.c(true);
                    fullEntry.a(false);
                    fullEntry.d(true);

                    if (h.d() >= 18) {
                        Drawable d = ContextCompat.getDrawable(getActivity(), ThemeColors.FILL_DRAWABLE);
                        fullEntry.a(d);
                    } else {
                        fullEntry.g(ThemeColors.FILL_COLOR);
                    }

                    data.a(fullEntry);
                }
            }

            if (!results.isEmpty()) {
                ArrayList<com.github.mikephil.charting.d.i> nowDataPoints = new ArrayList<>();
                // The origin is always the first point. When no "start" row is among the results,
                // this dataset holds only (0,0).
                nowDataPoints.add(new com.github.mikephil.charting.d.i(0f, 0f));
                TodayBatteryEntry latestBatteryEntry = results.where().equalTo("id", "start").findFirst();
                if (latestBatteryEntry != null)
                    nowDataPoints.add(new com.github.mikephil.charting.d.i(latestBatteryEntry.getHour(), latestBatteryEntry.getPercentage()));
                k nowEntry = new k(nowDataPoints, "");
                nowEntry.b(ThemeColors.LINE_COLOR);
                nowEntry.a(10f, 5f, 0f);
                nowEntry.b(false);
                nowEntry.e(1f);
                nowEntry.a(false);
                nowEntry.d(true);

                RealmResults<TodayBatteryEntry> restResults = realmBackground.where(TodayBatteryEntry.class).equalTo("hour", Float.valueOf(results.last().getHour())).or().equalTo("id", "now").findAll();
                // "hour" and "percentage" are the same field names the queries use, so renaming a
                // model field means updating these strings too.
                com.github.mikephil.charting.d.a.b.a restEntry = new com.github.mikephil.charting.d.a.b.a(restResults, "hour", "percentage");
                restEntry.b(ThemeColors.LINE_COLOR);
                restEntry.c(false);
                restEntry.b(1.5f);
                restEntry.a(false);
                restEntry.b(true);

                if (h.d() >= 18) {
                    Drawable d = ContextCompat.getDrawable(getActivity(), ThemeColors.FILL_DRAWABLE);
                    restEntry.a(d);
                    nowEntry.a(d);
                } else {
                    restEntry.f(ThemeColors.FILL_COLOR);
                    nowEntry.g(ThemeColors.FILL_COLOR);
                }

                data.a(nowEntry);
                data.a(restEntry);

                chart.setData(data);
            }
            // The handle is closed here on success and in the catch on failure. If opening it
            // throws, it is still null and nothing is closed.
            realmBackground.close();
        } catch (Exception e) {
            if (realmBackground != null)
                realmBackground.close();
        }
    }
}
