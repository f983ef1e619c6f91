/*
 * Draws a line chart of stored battery records on a 0 to 24 hour axis, with levels from 0 to 100
 * percent. onCreateView inflates the layout and calls initChart, which styles the axes and then
 * calls loadChartData. onResume calls loadChartData again and redraws, so the chart field must be
 * set by initChart before any load. loadChartData reads every BatteryRecord except the one with id
 * "now" from the default Realm, sorted by hour. It splits them into circle-marked stretches at
 * each record whose id contains "full", and gives each such record its own filled segment. A
 * dashed lead-in from the origin to the "start" record is added last.
 */
package apps.charge.battery.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import apps.charge.battery.R;
import apps.charge.battery.model.BatteryRecord;
import apps.charge.battery.util.ThemeColors;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class BeforeYesterdayChartFragment extends Fragment {

    /**
     * Assigned in initChart; loadChartData writes into it, so it must be set before the first
     * load.
     */
    private LineChart chart;

    /**
     * Opens the default Realm for the whole read and closes it on both the normal and the
     * exception path. An exception ends the load with nothing applied, because setData runs only
     * at the very end.
     */
    private void loadChartData() {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            BatteryRecord recordStart = realm.where(BatteryRecord.class).equalTo("id", "start").findFirst();
            LineData dataSets = new LineData();
            RealmResults<BatteryRecord> datas = null;
            if (recordStart != null) {
                // When a "start" record exists, records whose hour equals its hour rounded to the
                // nearest whole hour are dropped. A start hour of 7.6 rounds to 8, so a record at
                // hour 8.0 is left out, while the start record at 7.6 stays.
                datas = realm.where(BatteryRecord.class).notEqualTo("id", "now").notEqualTo("hour", Float.valueOf(Math.round(recordStart.getHour()))).findAll()
                        .sort("hour");

            } else {
                datas = realm.where(BatteryRecord.class).notEqualTo("id", "now").findAll().sort("hour");
            }

            // Index in datas of the first record not yet drawn.
            int stretchStart = 0;
            // Worked example with ids sorted as a, b, full, c, d. At index 2 a segment b-full-c
            // and a stretch a-b are added, and stretchStart becomes 3. At index 4 the last-record
            // branch adds the stretch c-d, so c appears in both the segment and the next stretch.
            for (int i = 0; i < datas.size(); i++) {
                String id = datas.get(i).getId();
                // A "full" record closes the pending stretch. If it sits at index 0 that stretch
                // is empty. If it is the last record, the else-if below never runs, so nothing is
                // drawn after it.
                if (id.contains("full")) {

                    ArrayList<Entry> yValues = new ArrayList<Entry>();
                    // Neighbour points are added only when they exist, so a "full" record at
                    // either end gives a two-point segment, and a lone "full" record gives one
                    // point.
                    if (i != 0) {
                        yValues.add(new Entry(datas.get(i - 1).getHour(), datas.get(i - 1).getLevel()));
                    }
                    yValues.add(new Entry(datas.get(i).getHour(), datas.get(i).getLevel()));
                    if (i < datas.size() - 1) {
                        yValues.add(new Entry(datas.get(i + 1).getHour(), datas.get(i + 1).getLevel()));
                    }
                    LineDataSet set1;

                    set1 = new LineDataSet(yValues, "");

                    set1.setColor(ThemeColors.LINE_COLOR);

                    set1.setDrawCircles(false);

                    set1.setLineWidth(1.5f);
                    set1.setDrawValues(false);
                    set1.setDrawFilled(true);

                    // Runs from stretchStart up to but not including the "full" record, which is
                    // drawn only in set1.
                    ArrayList<Entry> yValues2 = new ArrayList<Entry>();
                    for (int j = stretchStart; j < i; j++) {
                        yValues2.add(new Entry(datas.get(j).getHour(), datas.get(j).getLevel()));
                    }
                    LineDataSet set2 = new LineDataSet(yValues2, "");
                    set2.setColor(ThemeColors.LINE_COLOR);
                    set2.setCircleColor(ThemeColors.CIRCLE_COLOR);
                    set2.setLineWidth(1.5f);
                    set2.setCircleRadius(3f);
                    set2.setCircleHoleRadius(3f);
                    set2.setDrawCircleHole(true);
                    set2.setDrawValues(false);
                    set2.setDrawFilled(true);
                    // From JELLY_BEAN_MR2 up the fill is ThemeColors.FILL_DRAWABLE; below it the
                    // flat ThemeColors.FILL_COLOR is used.
                    if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        Drawable gradient = android.support.v4.content.ContextCompat.getDrawable(getActivity(), ThemeColors.FILL_DRAWABLE);
                        set1.setFillDrawable(gradient);
                        set2.setFillDrawable(gradient);
                    } else {

                        set1.setFillColor(ThemeColors.FILL_COLOR);
                        set2.setFillColor(ThemeColors.FILL_COLOR);
                    }
                    dataSets.addDataSet(set1);
                    dataSets.addDataSet(set2);

                    // Moves past the "full" record, so the next stretch begins after it.
                    stretchStart = i + 1;
                } else if (i == datas.size() - 1) {
                    ArrayList<Entry> yValues2 = new ArrayList<Entry>();
                    for (int j = stretchStart; j <= i; j++) {
                        yValues2.add(new Entry(datas.get(j).getHour(), datas.get(j).getLevel()));
                    }

                    LineDataSet set2 = new LineDataSet(yValues2, "");
                    set2.setColor(ThemeColors.LINE_COLOR);
                    set2.setCircleColor(ThemeColors.CIRCLE_COLOR);
                    set2.setLineWidth(1.5f);
                    set2.setCircleRadius(3f);
                    set2.setCircleHoleRadius(3f);
                    set2.setDrawCircleHole(true);
                    set2.setDrawValues(false);
                    set2.setDrawFilled(true);
                    if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        Drawable gradient = android.support.v4.content.ContextCompat.getDrawable(getActivity(), ThemeColors.FILL_DRAWABLE);
                        set2.setFillDrawable(gradient);
                    } else {

                        set2.setFillColor(ThemeColors.FILL_COLOR);
                    }
                    dataSets.addDataSet(set2);
                }
            }

            // With no records setData is never called, so the chart keeps any data from an earlier
            // load or shows the no-data text set in initChart.
            if (!datas.isEmpty()) {
                ArrayList<Entry> yValues = new ArrayList<Entry>();
                // The lead-in set always starts at (0, 0). It gains the hour and level of
                // startInDatas when that is non-null.
                yValues.add(new Entry(0, 0));

                // Looked up within datas rather than the whole store, so it appears only when it
                // passed the filters above.
                BatteryRecord startInDatas = datas.where().equalTo("id", "start").findFirst();
                if (startInDatas != null)
                    yValues.add(new Entry(startInDatas.getHour(), startInDatas.getLevel()));

                LineDataSet set1;

                set1 = new LineDataSet(yValues, "");

                set1.setColor(ThemeColors.LINE_COLOR);
                // Dashes of 10 with gaps of 5 and no phase set this lead-in apart from the
                // stretches of records.
                set1.enableDashedLine(10f, 5f, 0f);
                set1.setDrawCircles(false);
                set1.setLineWidth(1.5f);

                set1.setDrawValues(false);
                set1.setDrawFilled(true);
                if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                    Drawable gradient = android.support.v4.content.ContextCompat.getDrawable(getActivity(), ThemeColors.FILL_DRAWABLE);
                    set1.setFillDrawable(gradient);
                } else {
                    set1.setFillColor(ThemeColors.FILL_COLOR);
                }
                dataSets.addDataSet(set1);

                // Sets are added in this order: for each "full" record its segment and then its
                // stretch, then the final stretch, and the lead-in last.
                chart.setData(dataSets);
            }
            realm.close();
        } catch (Exception e) {
            if (realm != null)
                realm.close();
        }
    }

    /**
     * Returns a fragment with an empty argument bundle; nothing here reads the arguments.
     */
    public static BeforeYesterdayChartFragment newInstance() {
        Bundle args = new Bundle();
        BeforeYesterdayChartFragment fragment = new BeforeYesterdayChartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets up a chart that takes no touch input and has no legend, no description and no right
     * axis, then loads data once.
     */
    private void initChart(View view) {
        chart = (LineChart) view.findViewById(R.id.before_yesterday_chart);
        // no description text
        chart.setDescription(null);
        chart.getLegend().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        chart.setNoDataText(getString(R.string.no_chart_data_available));

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Labels whole hours with two digits by truncating, so 7.5 becomes "07:00" and 13
                // becomes "13:00".
                if (value < 10) {
                    return "0" + (int) value + ":00";
                } else {
                    return (int) value + ":00";
                }
            }
        });

        // Fixes the axis to a full day, whatever hours the records cover.
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(24f);

        xAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(getActivity().getResources().getColor(R.color.color_text_chart));

        YAxis axis = chart.getAxisLeft();
        axis.setDrawZeroLine(false);
        axis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Truncates to a whole percent and hides the zero label: 45.7 gives "45%" and 0
                // gives an empty string.
                String percent = (int) value + "%";
                if (value == 0) {
                    return "";
                } else {
                    return percent;
                }
            }
        });
        axis.setAxisMaximum(100f);
        axis.setAxisMinimum(0f);
        axis.enableGridDashedLine(10, 10, 0);
        axis.setTextColor(getActivity().getResources().getColor(R.color.color_text_chart));
        axis.setGridColor(getActivity().getResources().getColor(R.color.color_text_chart));
        axis.setAxisLineColor(getActivity().getResources().getColor(R.color.axis_line_color));

        YAxis axisRight = chart.getAxisRight();
        axisRight.setEnabled(false);

        loadChartData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_before_yesterday_chart, container, false);
        initChart(rootView);
        return rootView;
    }

    /**
     * Reloads from Realm each time the fragment resumes, so records stored while it was paused
     * appear; invalidate redraws with the new data.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadChartData();
        chart.invalidate();
    }

}
