/*
 * Shows yesterday's battery readings from Realm as a non-interactive line chart over hours 0–24
 * and percent 0–100. onCreateView inflates the layout, and setupChart styles the chart and then
 * calls loadChartData; onResume reloads and redraws. loadChartData takes every stored entry except
 * "now", with no hour cut-off. It splits them into segments around entries whose id contains
 * "full" and adds a dashed lead-in from the origin to the "start" entry. No segment to the "now"
 * entry is drawn, and the chart field set in setupChart is the only shared state.
 */
package apps.charge.battery.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import apps.charge.battery.model.YesterdayBatteryEntry;
import apps.charge.battery.util.ThemeColors;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class YesterdayChartFragment extends Fragment {
    private LineChart chart;

    /**
     * The Bundle holds no values, so each instance is configured only by the code below.
     */
    public static YesterdayChartFragment newInstance() {
        Bundle args = new Bundle();
        YesterdayChartFragment fragment = new YesterdayChartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false lets the fragment framework attach the view to container rather than the
        // inflater.
        View view = inflater.inflate(apps.charge.battery.R.layout.fragment_yesterday_chart, container, false);
        setupChart(view);
        return view;
    }

    /**
     * Has to run before loadChartData() and onResume(). Both dereference chart, which stays null until
     * the lookup below.
     */
    private void setupChart(View view) {
        chart = (LineChart) view.findViewById(apps.charge.battery.R.id.yesterday_chart);
        chart.setDescription(null);
        chart.getLegend().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        // Displayed whenever the chart has no data set, as after a first load that finds no
        // readings.
        chart.setNoDataText(getString(apps.charge.battery.R.string.no_chart_data_available));

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Turns an x value into an hour label, zero-padded below 10: 9 gives "09:00", and 22.5
        // truncates to "22:00".
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (value < 10)
                    return "0" + (int) value + ":00";
                else
                    return (int) value + ":00";
            }
        });
        // A fixed 0–24 range shows the full day whatever hours the readings span.
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(24f);
        xAxis.setAxisLineColor(getActivity().getResources().getColor(apps.charge.battery.R.color.axis_line_color));
        xAxis.setTextColor(getActivity().getResources().getColor(apps.charge.battery.R.color.color_text_chart));

        YAxis yAxis = chart.getAxisLeft();
        yAxis.setDrawZeroLine(false);
        // Labels are whole percents with the zero label left empty: 75 shows "75%", and 0 shows
        // nothing.
        yAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String formattedValue = (int) value + "%";
                if (value == 0) {
                    formattedValue = "";
                }
                return formattedValue;
            }
        });
        yAxis.setAxisMaximum(100f);
        yAxis.setAxisMinimum(0f);
        yAxis.enableGridDashedLine(10f, 10f, 0f);

        yAxis.setTextColor(getActivity().getResources().getColor(apps.charge.battery.R.color.color_text_chart));
        yAxis.setGridColor(getActivity().getResources().getColor(apps.charge.battery.R.color.color_text_chart));
        yAxis.setAxisLineColor(getActivity().getResources().getColor(apps.charge.battery.R.color.axis_line_color));

        // The left axis alone carries the percent scale.
        chart.getAxisRight().setEnabled(false);

        // Data is first loaded while the view is still being created.
        loadChartData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up readings stored since the last load; invalidate redraws with them.
        loadChartData();
        chart.invalidate();
    }

    private void loadChartData() {
        // Kept outside the try so the catch can close it if a later step throws.
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();

            YesterdayBatteryEntry startBatteryEntry = realm.where(YesterdayBatteryEntry.class).equalTo("id", "start").findFirst();

            LineData data = new LineData();

            RealmResults<YesterdayBatteryEntry> results = null;

            // No upper bound on hour here, so all readings except "now" are used. When start
            // exists, readings at its rounded hour are dropped: start at 14.0 excludes itself,
            // while start at 14.4 stays and only 14.0 readings go.
            if (startBatteryEntry != null) {
                results = realm.where(YesterdayBatteryEntry.class).notEqualTo("id", "now").notEqualTo("hour", Float.valueOf(Math.round(startBatteryEntry.getHour()))).findAll().sort("hour");
            } else {
                results = realm.where(YesterdayBatteryEntry.class).notEqualTo("id", "now").findAll().sort("hour");
            }

            // Split the readings into segments at every "full" entry
            for (int j = 0, prevFullIndex = 0; j < results.size(); j++) {
                if (results.get(j).getId().contains("full")) {
                    ArrayList<Entry> fullDataPoints = new ArrayList<>();
                    ArrayList<Entry> prevFullDataPoints = new ArrayList<>();
                    // Neighbours are added only when present, so a full reading at the first or
                    // last index yields a shorter set.
                    if (j != 0)
                        fullDataPoints.add(new Entry(results.get(j - 1).getHour(), results.get(j - 1).getPercentage()));
                    fullDataPoints.add(new Entry(results.get(j).getHour(), results.get(j).getPercentage()));
                    if (j < results.size() - 1)
                        fullDataPoints.add(new Entry(results.get(j + 1).getHour(), results.get(j + 1).getPercentage()));

                    // No circles here, so the full reading itself is unmarked; its neighbours are
                    // marked by the adjacent runs.
                    LineDataSet fullEntry = new LineDataSet(fullDataPoints, "");
                    fullEntry.setColor(ThemeColors.LINE_COLOR);
                    fullEntry.setDrawCircles(false);
                    fullEntry.setLineWidth(1.5f);
                    fullEntry.setDrawValues(false);
                    fullEntry.setDrawFilled(true);

                    for (int h = prevFullIndex; h < j; h++)
                        prevFullDataPoints.add(new Entry(results.get(h).getHour(), results.get(h).getPercentage()));

                    LineDataSet prevFullEntry = new LineDataSet(prevFullDataPoints, "");
                    prevFullEntry.setColor(ThemeColors.LINE_COLOR);
                    prevFullEntry.setCircleColor(ThemeColors.CIRCLE_COLOR);
                    prevFullEntry.setLineWidth(1.5f);
                    prevFullEntry.setCircleRadius(3f);
                    // Runs ended by a full reading draw filled circles with no hole, while the
                    // closing run below keeps the hole.
                    prevFullEntry.setDrawCircleHole(false);
                    prevFullEntry.setCircleHoleRadius(3f);
                    prevFullEntry.setDrawValues(false);
                    prevFullEntry.setDrawFilled(true);

                    // Drawable fills need API 18 or later; earlier versions get a plain fill color
                    // instead.
                    if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        Drawable d = ContextCompat.getDrawable(getActivity(), ThemeColors.FILL_DRAWABLE);
                        fullEntry.setFillDrawable(d);
                        prevFullEntry.setFillDrawable(d);
                    } else {
                        fullEntry.setFillColor(ThemeColors.FILL_COLOR);
                        prevFullEntry.setFillColor(ThemeColors.FILL_COLOR);
                    }

                    data.addDataSet(fullEntry);
                    data.addDataSet(prevFullEntry);

                    // The next run starts after the full reading, which the full set already joins
                    // to it.
                    prevFullIndex = j + 1;
                } else if (j == results.size() - 1) {
                    ArrayList<Entry> fullDataPoints = new ArrayList<>();

                    for (int k = prevFullIndex; k <= j; k++)
                        fullDataPoints.add(new Entry(results.get(k).getHour(), results.get(k).getPercentage()));

                    LineDataSet fullEntry = new LineDataSet(fullDataPoints, "");
                    fullEntry.setColor(ThemeColors.LINE_COLOR);
                    fullEntry.setCircleColor(ThemeColors.CIRCLE_COLOR);
                    fullEntry.setLineWidth(1.5f);
                    fullEntry.setCircleRadius(3f);
                    fullEntry.setDrawCircleHole(true);
                    fullEntry.setCircleHoleRadius(3f);
                    fullEntry.setDrawValues(false);
                    fullEntry.setDrawFilled(true);

                    if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        Drawable d = ContextCompat.getDrawable(getActivity(), ThemeColors.FILL_DRAWABLE);
                        fullEntry.setFillDrawable(d);
                    } else {
                        fullEntry.setFillColor(ThemeColors.FILL_COLOR);
                    }

                    data.addDataSet(fullEntry);
                }
            }

            // An empty result sets no data, so the no-data text stays on first load and earlier
            // data stays on reload.
            if (!results.isEmpty()) {
                ArrayList<Entry> nowDataPoints = new ArrayList<>();
                // The lead-in runs from the origin to the start reading; if start was excluded
                // above, only the origin remains.
                nowDataPoints.add(new Entry(0f, 0f));
                YesterdayBatteryEntry startInResults = results.where().equalTo("id", "start").findFirst();
                if (startInResults != null)
                    nowDataPoints.add(new Entry(startInResults.getHour(), startInResults.getPercentage()));
                LineDataSet nowEntry = new LineDataSet(nowDataPoints, "");
                nowEntry.setColor(ThemeColors.LINE_COLOR);
                nowEntry.enableDashedLine(10f, 5f, 0f);
                nowEntry.setDrawCircles(false);
                nowEntry.setLineWidth(1f);
                nowEntry.setDrawValues(false);
                nowEntry.setDrawFilled(true);
                if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Drawable d = ContextCompat.getDrawable(getActivity(), ThemeColors.FILL_DRAWABLE);
                    nowEntry.setFillDrawable(d);
                } else {
                    nowEntry.setFillColor(ThemeColors.FILL_COLOR);
                }

                data.addDataSet(nowEntry);

                chart.setData(data);
            }
            // Closed on success; on failure the catch closes it and drops the exception, so the
            // chart keeps its previous state.
            realm.close();
        } catch (Exception e) {
            if (realm != null)
                realm.close();
        }
    }
}
