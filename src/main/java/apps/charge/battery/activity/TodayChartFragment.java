/*
 * Shows today's battery readings from Realm as a non-interactive line chart, with hours 0–24 on
 * the x axis and percent 0–100 on the left y axis. onCreateView inflates the layout, and
 * setupChart styles the chart and then calls loadChartData to fill it. onResume calls
 * loadChartData again and redraws, so readings stored while the fragment was hidden appear.
 * loadChartData reads entries up to the current hour and splits them into line segments around
 * entries whose id contains "full". It also adds a dashed lead-in from the origin and a closing
 * segment to the "now" entry. The chart field, set once in setupChart, is the state these methods
 * share.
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
import com.github.mikephil.charting.data.realm.implementation.RealmLineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import apps.charge.battery.model.TodayBatteryEntry;
import apps.charge.battery.util.DateUtil;
import apps.charge.battery.util.ThemeColors;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class TodayChartFragment extends Fragment {
    private LineChart chart;

    /**
     * The attached Bundle carries no values, so every instance starts out the same way.
     */
    public static TodayChartFragment newInstance() {
        Bundle args = new Bundle();
        TodayChartFragment fragment = new TodayChartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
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
        // A null description, a hidden legend and disabled touch leave a static chart whose only
        // text is the axis labels.
        chart.setDescription(null);
        chart.getLegend().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        // The chart shows this text while it holds no data, which is the case when the first load
        // finds no readings.
        chart.setNoDataText(getString(apps.charge.battery.R.string.no_chart_data_available));

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Formats x values as clock hours: 5 becomes "05:00", and 13.7 is truncated by the int
        // cast to "13:00".
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (value < 10)
                    return "0" + (int) value + ":00";
                else
                    return (int) value + ":00";
            }
        });
        // Fixing the range at 0–24 keeps a whole day on screen even when readings cover only a few
        // hours.
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(24f);
        xAxis.setAxisLineColor(getActivity().getResources().getColor(apps.charge.battery.R.color.axis_line_color));
        xAxis.setTextColor(getActivity().getResources().getColor(apps.charge.battery.R.color.color_text_chart));

        YAxis yAxis = chart.getAxisLeft();
        yAxis.setDrawZeroLine(false);
        // Shows whole percents and blanks the zero label: 50 reads "50%", 37.9 truncates to "37%",
        // and 0 gets no text.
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
        yAxis.setLabelCount(5);

        yAxis.setTextColor(getActivity().getResources().getColor(apps.charge.battery.R.color.color_text_chart));
        yAxis.setGridColor(getActivity().getResources().getColor(apps.charge.battery.R.color.color_text_chart));
        yAxis.setAxisLineColor(getActivity().getResources().getColor(apps.charge.battery.R.color.axis_line_color));

        // Only the left axis carries the percent scale; disabling the right one stops it being
        // drawn twice.
        chart.getAxisRight().setEnabled(false);

        // The first load happens here, during onCreateView, before the fragment is resumed.
        loadChartData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads so readings stored after the view was created appear; invalidate then forces a
        // redraw with the new data.
        loadChartData();
        chart.invalidate();
    }

    private void loadChartData() {
        // Declared outside the try so the catch block can close an instance that was opened before
        // a failure.
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();

            // The "start" entry is used only to filter the readings below and to end the dashed
            // lead-in.
            TodayBatteryEntry startBatteryEntry = realm.where(TodayBatteryEntry.class).equalTo("id", "start").findFirst();

            LineData data = new LineData();

            RealmResults<TodayBatteryEntry> results = null;

            // With a start entry, readings at its hour rounded to a whole number are dropped.
            // Start at 7.0 removes every 7.0 reading, itself included, while start at 7.3 removes
            // only readings at exactly 7.0 and keeps itself. Both branches drop "now", keep hours
            // up to DateUtil.getHoursOfDay() and sort by ascending hour.
            if (startBatteryEntry != null) {
                results = realm.where(TodayBatteryEntry.class).lessThanOrEqualTo("hour", DateUtil.getHoursOfDay()).notEqualTo("id", "now").notEqualTo("hour", Float.valueOf(Math.round(startBatteryEntry.getHour()))).findAll().sort("hour");
            } else {
                results = realm.where(TodayBatteryEntry.class).lessThanOrEqualTo("hour", DateUtil.getHoursOfDay()).notEqualTo("id", "now").findAll().sort("hour");
            }

            // Split the readings into segments at every "full" entry
            for (int j = 0, prevFullIndex = 0; j < results.size(); j++) {
                if (results.get(j).getId().contains("full")) {
                    ArrayList<Entry> fullDataPoints = new ArrayList<>();
                    ArrayList<Entry> prevFullDataPoints = new ArrayList<>();
                    // Neighbours are added only when they exist, so a full reading at either end
                    // gives a two-point set, or one point if it is the only reading.
                    if (j != 0)
                        fullDataPoints.add(new Entry(results.get(j - 1).getHour(), results.get(j - 1).getPercentage()));
                    fullDataPoints.add(new Entry(results.get(j).getHour(), results.get(j).getPercentage()));
                    if (j < results.size() - 1)
                        fullDataPoints.add(new Entry(results.get(j + 1).getHour(), results.get(j + 1).getPercentage()));

                    // This set draws no circles, so the full reading gets no marker while its
                    // neighbours get one from the runs around it.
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
                    prevFullEntry.setDrawCircleHole(true);
                    prevFullEntry.setCircleHoleRadius(3f);
                    prevFullEntry.setDrawValues(false);
                    prevFullEntry.setDrawFilled(true);

                    // On API 18 and later both sets share the fill drawable; older versions fall
                    // back to a flat fill color.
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

                    // Skips the full reading, so the next run starts at the reading after it,
                    // which the full set already links to.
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
                    fullEntry.setCircleHoleRadius(3f);
                    fullEntry.setDrawCircleHole(true);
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

            // With no readings nothing is set, so a first load shows the no-data text while a
            // reload leaves the earlier data in place.
            if (!results.isEmpty()) {
                ArrayList<Entry> nowDataPoints = new ArrayList<>();
                // Dashed lead-in from (0,0) to the start reading; when start was filtered out
                // above, this set holds only the origin.
                nowDataPoints.add(new Entry(0f, 0f));
                TodayBatteryEntry startInResults = results.where().equalTo("id", "start").findFirst();
                if (startInResults != null)
                    nowDataPoints.add(new Entry(startInResults.getHour(), startInResults.getPercentage()));
                LineDataSet nowEntry = new LineDataSet(nowDataPoints, "");
                nowEntry.setColor(ThemeColors.LINE_COLOR);
                nowEntry.enableDashedLine(10f, 5f, 0f);
                nowEntry.setDrawCircles(false);
                nowEntry.setLineWidth(1f);
                nowEntry.setDrawValues(false);
                nowEntry.setDrawFilled(true);

                // Links the last plotted reading to the "now" entry by matching every entry at the
                // last reading's hour plus the one with id "now". RealmLineDataSet maps the hour
                // and percentage fields to x and y.
                RealmResults<TodayBatteryEntry> restResults = realm.where(TodayBatteryEntry.class).equalTo("hour", Float.valueOf(results.last().getHour())).or().equalTo("id", "now").findAll();
                RealmLineDataSet restEntry = new RealmLineDataSet(restResults, "hour", "percentage");
                restEntry.setColor(ThemeColors.LINE_COLOR);
                restEntry.setDrawCircles(false);
                restEntry.setLineWidth(1.5f);
                restEntry.setDrawValues(false);
                restEntry.setDrawFilled(true);

                if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Drawable d = ContextCompat.getDrawable(getActivity(), ThemeColors.FILL_DRAWABLE);
                    restEntry.setFillDrawable(d);
                    nowEntry.setFillDrawable(d);
                } else {
                    restEntry.setFillColor(ThemeColors.FILL_COLOR);
                    nowEntry.setFillColor(ThemeColors.FILL_COLOR);
                }

                data.addDataSet(nowEntry);
                data.addDataSet(restEntry);

                chart.setData(data);
            }
            // Closed on the success path; the catch closes it on failure and swallows the
            // exception, leaving the chart as it was.
            realm.close();
        } catch (Exception e) {
            if (realm != null)
                realm.close();
        }
    }
}
