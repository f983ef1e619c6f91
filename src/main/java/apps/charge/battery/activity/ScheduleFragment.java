/*
 * Shows the stored schedules, lets one of them be on at a time and keeps two daily alarms in step
 * with it. All schedules live in one string under NEW_VALUE_1 in SettingsStore. loadSchedules
 * parses it into the schedules list that the adapter shows, and saveSchedules writes it back.
 * onCreateView seeds a default record when the store holds "NULL", and onResume reloads the list
 * and rearms the alarms each time. toggleSchedule saves and rearms after every change.
 * scheduleAlarms aims AlarmReceiverStart at the enabled schedule's start time and AlarmReceiverEnd
 * at its end time.
 */
package apps.charge.battery.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import apps.charge.battery.R;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.schedule.ScheduleAdapter;
import apps.charge.battery.schedule.ScheduleItem;
import apps.charge.battery.widget.AlarmReceiverEnd;
import apps.charge.battery.widget.AlarmReceiverStart;

import com.rey.material.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleFragment extends Fragment {

    private View rootView;
    private FrameLayout addButton;
    private SettingsStore settingsStore;
    private ListView listView;

    public ArrayList<ScheduleItem> schedules = new ArrayList<>();
    /**
     * Built in onCreateView and set to null in onDestroy, which is why callers check it before
     * notifyDataSetChanged.
     */
    public ScheduleAdapter adapter;

    // schedules are stored as '@'-separated records of seven '_'-separated fields
    private void loadSchedules() {
        if (schedules != null)
            schedules.clear();
        // There is no field-count check, so every record must split into at least seven fields or
        // the indexing throws.
        String[] strs_schedule = settingsStore.getValue("NEW_VALUE_1").split("@");
        for (int i = 0; i < strs_schedule.length; i++) {
            String[] strs_items = strs_schedule[i].split("_");
            ScheduleItem item = new ScheduleItem(strs_items[0], strs_items[1], strs_items[2],
                    strs_items[3], strs_items[4], strs_items[5], strs_items[6]);
            schedules.add(item);
        }
    }

    /**
     * Uses the same field order as loadSchedules; an empty list leaves the stored string
     * unchanged.
     */
    private void saveSchedules() {
        String str = "";
        if (schedules != null) {
            for (int i = 0; i < schedules.size(); i++) {
                str = str + schedules.get(i).isEnabled() + "_" + schedules.get(i).getStartHour() + "_" + schedules.get(i).getStartMinute()
                        + "_" + schedules.get(i).getEndHour()
                        + "_" + schedules.get(i).getEndMinute() + "_" + schedules.get(i).getStartMode()
                        + "_" + schedules.get(i).getEndMode() + "@";
            }
        }
        if (str.length() > 0)
            settingsStore.putValue("NEW_VALUE_1", str);
    }

    /**
     * Opens ScheduleItemActivity with isEdit false and expects no result; the list is reloaded in
     * onResume when this fragment returns.
     */
    View.OnClickListener addClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_add:
                    Intent intent = new Intent(getActivity(), ScheduleItemActivity.class);
                    intent.putExtra("isEdit", false);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                    break;
            }
        }
    };
    /**
     * Set by newInstance and again by onCreateView, so it is the fragment shown even after the
     * system rebuilds it. SaveModeFragment.deleteMode refreshes the schedule tab through it.
     */
    public static ScheduleFragment instance;

    public static ScheduleFragment newInstance() {
        Bundle args = new Bundle();
        instance = new ScheduleFragment();
        instance.setArguments(args);
        return instance;
    }


    /**
     * Cancels both alarms first, then arms them again for the first enabled schedule only, so each
     * call replaces the earlier alarms. With no schedule enabled, both stay cancelled.
     */
    public void scheduleAlarms() {
        int shour, sminute, ehour, eminute;
        // 重复预订方法实现
        Intent intentS = new Intent(getActivity(), AlarmReceiverStart.class);
        PendingIntent senderS = PendingIntent.getBroadcast(getActivity(), 1, intentS,
                0);
        AlarmManager alarmS = (AlarmManager) getActivity().getSystemService(
                getActivity().ALARM_SERVICE);
        alarmS.cancel(senderS);

        Intent intentE = new Intent(getActivity(), AlarmReceiverEnd.class);
        PendingIntent senderE = PendingIntent.getBroadcast(getActivity(), 2, intentE, 0);
        AlarmManager alarmE = (AlarmManager) getActivity().getSystemService(
                getActivity().ALARM_SERVICE);
        alarmE.cancel(senderE);
        for (int i = 0; i < schedules.size(); i++) {
            if (schedules.get(i).isEnabled()) {// schedule is running
                shour = schedules.get(i).getStartHour();
                sminute = schedules.get(i).getStartMinute();
                Calendar cStart = Calendar.getInstance();// 现在的时间
                Calendar cFirstStart = (Calendar) cStart.clone();// 复制一个calendar
                // 修改复制的calendar 为自己设置的时间
                cFirstStart.set(Calendar.HOUR_OF_DAY, shour);
                cFirstStart.set(Calendar.MINUTE, sminute);
                cFirstStart.set(Calendar.SECOND, 0);
                cFirstStart.set(Calendar.MILLISECOND, 0);
                // A time equal to now counts as passed. At 09:30 a start of 08:00 moves to 08:00
                // tomorrow, while 10:00 stays today.
                if (cFirstStart.compareTo(cStart) <= 0) {
                    // 如果设置的时间在 现在时间之前，那么就从 明天的这个时候启动
                    cFirstStart.add(Calendar.DAY_OF_MONTH, 1);
                }

                // Repeats every INTERVAL_DAY from that first time and wakes the device.
                alarmS.setRepeating(AlarmManager.RTC_WAKEUP,
                        cFirstStart.getTimeInMillis(), AlarmManager.INTERVAL_DAY, senderS);

                // schedule end
                ehour = schedules.get(i).getEndHour();
                eminute = schedules.get(i).getEndMinute();
                Calendar cFirstEnd = (Calendar) cStart.clone();// 复制一个calendar
                // 修改复制的calendar 为自己设置的时间
                cFirstEnd.set(Calendar.HOUR_OF_DAY, ehour);
                cFirstEnd.set(Calendar.MINUTE, eminute);
                cFirstEnd.set(Calendar.SECOND, 0);
                cFirstEnd.set(Calendar.MILLISECOND, 0);
                // Worked out apart from the start, so an end earlier in the day than the start, as
                // in 23:00 to 07:00, can fire first.
                if (cFirstEnd.compareTo(cStart) <= 0) {
                    // 如果设置的时间在 现在时间之前，那么就从 明天的这个时候启动
                    cFirstEnd.add(Calendar.DAY_OF_MONTH, 1);
                }

                alarmE.setRepeating(AlarmManager.RTC_WAKEUP,
                        cFirstEnd.getTimeInMillis(), AlarmManager.INTERVAL_DAY, senderE);

                // Stops at the first enabled schedule; toggleSchedule keeps at most one enabled.
                break;
            }
        }
    }

    /**
     * Needs rootView to be inflated, so onCreateView calls it after inflation.
     */
    public void initViews() {
        listView = (ListView) rootView.findViewById(R.id.list_view_schedule);
        addButton = (FrameLayout) rootView.findViewById(R.id.btn_add);
        addButton.setOnClickListener(addClickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_battery_schedule, container, false);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        ((TextView) rootView.findViewById(R.id.tv_add)).setTypeface(font);
        instance = this;
        if (settingsStore == null)
            settingsStore = new SettingsStore(getActivity());
        String schedulesStore = settingsStore.getValue("NEW_VALUE_1");
        // A stored value of "NULL" becomes one disabled record from 00:00 to 08:00, with start
        // mode 2 and end mode 1, so loadSchedules has a record to parse.
        if (schedulesStore.equals("NULL"))
            settingsStore.putValue("NEW_VALUE_1", "false_00_00_08_00_2_1@");
        initViews();
        loadSchedules();
        try {
            adapter = new ScheduleAdapter(this, R.layout.schedule_item, schedules);

            listView.setAdapter(adapter);

        } catch (Exception ex) {
            // If building the adapter throws, getActivity().finish() is called and the view is still
            // returned.
            getActivity().finish();
        }

        return rootView;
    }

    // only one schedule can be enabled at a time
    public void toggleSchedule(int position) {
        // Tapping the enabled schedule turns it off and leaves none enabled. Tapping another one
        // turns all of them off first and then enables it.
        if (schedules.get(position).isEnabled()) {// schedule is running
            schedules.get(position).setEnabled(false);
        } else {
            for (int i = 0; i < schedules.size(); i++)
                schedules.get(i).setEnabled(false);
            schedules.get(position).setEnabled(true);
        }
        saveSchedules();
        // Alarms are rearmed from the in-memory list just saved; with none enabled, they end up
        // cancelled.
        scheduleAlarms();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the schedules back from the store every time the fragment resumes, then rearms the
        // alarms to match.
        loadSchedules();
        scheduleAlarms();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        if (schedules != null) {
            // The add button shows while there are fewer than five schedules: four keeps it
            // visible and five hides it.
            if (schedules.size() < 5) {
                rootView.findViewById(R.id.btn_add_layout).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.btn_add_layout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Closes the store and drops the list and the adapter; instance still points at this fragment
     * afterwards.
     */
    @Override
    public void onDestroy() {

        if (schedules != null)
            schedules.clear();
        schedules = null;
        adapter = null;
        if (settingsStore != null) {
            settingsStore.close();
            settingsStore = null;
        }
        super.onDestroy();
    }
}
