/*
 * Fills a fragment's schedule list with one row per ScheduleItem, showing the zero-padded start
 * and end times, the name of the mode chosen for the start time, and a checked or unchecked radio
 * icon. Each row looks up its start mode through SettingsStore by id and shows three built-in
 * names as localized strings. Tapping the row's more area opens ScheduleItemActivity to edit that
 * position, and tapping the row body asks the host, which must be a ScheduleFragment, to toggle
 * that entry.
 */
package apps.charge.battery.schedule;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.charge.battery.R;
import apps.charge.battery.activity.ScheduleFragment;
import apps.charge.battery.activity.ScheduleItemActivity;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.util.BatteryRecord;
import apps.charge.battery.util.ThemeColors;

import com.rey.material.widget.RelativeLayout;

import java.util.ArrayList;

public class ScheduleAdapter extends ArrayAdapter<ScheduleItem> {

    private int itemLayout;
    private ArrayList<ScheduleItem> items;
    private Fragment host;
    private Typeface typeface;
    /**
     * Opened in the constructor and queried once on every getView to name the row's start mode.
     */
    private SettingsStore modeManager;

    public ScheduleAdapter(Fragment fragment, int resource, ArrayList<ScheduleItem> objects) {
        super(fragment.getActivity(), resource, objects);
        this.host = fragment;
        this.itemLayout = resource;
        this.items = objects;
        typeface = Typeface.createFromAsset(fragment.getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        modeManager = new SettingsStore(fragment.getActivity());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(itemLayout, null);
        }

        // The holder is built again on every call, so the view lookups run for every row bind,
        // recycled rows included.
        ViewHolder holder = new ViewHolder(convertView);
        convertView.setTag(holder);

        ScheduleItem item = items.get(position);
        holder.time.setTypeface(typeface);
        holder.mode.setTypeface(typeface);

        // Only the last row hides its divider, so no line appears under the end of the list.
        if(position == items.size() - 1)
            holder.divider.setVisibility(View.GONE);
        else holder.divider.setVisibility(View.VISIBLE);

        // Zero-padded "HH:mm - HH:mm" range
        StringBuilder time = new StringBuilder();
        // Each part below 10 gets a leading "0" and larger ones are appended as ints. For example,
        // 7:5 to 22:30 becomes "07:05 - 22:30".
        time.append(item.getStartHour() < 10 ? "0" +  item.getStartHour() : item.getStartHour());
        time.append(":");
        time.append(item.getStartMinute() < 10 ? "0" +  item.getStartMinute() : item.getStartMinute());
        time.append(" - ");
        time.append(item.getEndHour() < 10 ? "0" +  item.getEndHour() : item.getEndHour());
        time.append(":");
        time.append(item.getEndMinute() < 10 ? "0" +  item.getEndMinute() : item.getEndMinute());
        holder.time.setText(time.toString());

        // The start mode id is turned into a string and the first matching record is used. An
        // empty result throws IndexOutOfBoundsException.
        BatteryRecord batteryRecord = modeManager.getModesById(String.valueOf(item.getStartMode())).get(0);
        String name = batteryRecord.getCurrent().toString();

        // The three built-in modes are shown under localized names only when the stored name
        // matches the English text exactly. Any other name is shown as stored.
        if(name.equals("Normal Mode")) {
            holder.mode.setText(R.string.mode_normal);
        }
        else if(name.equals("Sleep Mode")) {
            holder.mode.setText(R.string.mode_sleep);
        }
        else if(name.equals("Extra Mode")) {
            holder.mode.setText(R.string.mode_extra);
        }
        else {
            holder.mode.setText(name);
        }

        holder.moreIcon.setColorFilter(ThemeColors.accentColor);

        // The position is kept in the view's tag so the click reads it when the tap happens. The
        // listener is set again on every bind of the recycled view.
        holder.moreContainer.setTag(position);
        holder.moreContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(host.getActivity(), ScheduleItemActivity.class);
                intent.putExtra("isEdit", true);
                // The list position, not a mode id, is sent as "modeEdit", together with "isEdit"
                // set to true.
                intent.putExtra("modeEdit", (int)v.getTag());

                host.getActivity().startActivity(intent);
                host.getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
            }
        });

        holder.itemButton.setTag(position);
        holder.itemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ScheduleFragment) host).toggleSchedule(Integer.parseInt(v.getTag().toString()));
            }
        });

        // The radio drawables are looked up by name and decoded on every bind. The checked one is
        // tinted with the accent color, and the unchecked one with the gray text color.
        if(item.isEnabled()) {
            int resId = host.getResources().getIdentifier("radio_button_checked", "drawable", host.getActivity().getPackageName());
            holder.checkIcon.setImageBitmap(BitmapFactory.decodeResource(host.getResources(), resId));
            holder.checkIcon.setColorFilter(ThemeColors.accentColor);
        }
        else {
            int resId = host.getResources().getIdentifier("radio_button_uncheck", "drawable", host.getActivity().getPackageName());
            holder.checkIcon.setImageBitmap(BitmapFactory.decodeResource(host.getResources(), resId));
            holder.checkIcon.setColorFilter(host.getResources().getColor(R.color.color_text_gray));
        }

        return convertView;
    }

    class ViewHolder {

        private View divider;
        private TextView time;
        private TextView mode;
        private ImageView checkIcon;
        private ImageView moreIcon;
        private LinearLayout moreContainer;
        private RelativeLayout itemButton;

        ViewHolder(View view) {
            time = (TextView) view.findViewById(R.id.schedule_time);
            mode = (TextView) view.findViewById(R.id.schedule_mode);
            checkIcon = (ImageView) view.findViewById(R.id.icon_image_check);
            moreIcon = (ImageView) view.findViewById(R.id.icon_image_more);
            moreContainer = (LinearLayout) view.findViewById(R.id.icon_more);
            divider = view.findViewById(R.id.view_divider);
            itemButton = (RelativeLayout) view.findViewById(R.id.btn_item_schedule);
        }
    }
}
