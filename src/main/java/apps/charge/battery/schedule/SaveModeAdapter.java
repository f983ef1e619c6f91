/*
 * Fills each row of the save-mode list from a SaveMode and sends the row's taps back to the owning
 * SaveModeFragment by list position. getView inflates or reuses a row, sets the display name
 * through getDisplayName, draws the running mark from the mode's running flag, shows edit and
 * delete only for ids above 3, and sets the three click listeners again. The adapter reads rows
 * from the same list it hands to ArrayAdapter, so the fragment's changes to that list reach both.
 */
package apps.charge.battery.schedule;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import apps.charge.battery.R;
import apps.charge.battery.activity.SaveModeFragment;
import apps.charge.battery.util.SaveMode;
import apps.charge.battery.util.ThemeColors;

import com.rey.material.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Adapter for the mode list: each row shows a mode's name and whether it is running. A tap on the
 * row applies the mode; the user's own modes also offer edit and delete. Clicks go back to the
 * SaveModeFragment.
 */
public class SaveModeAdapter extends ArrayAdapter<SaveMode> {

    private int itemLayout;
    /**
     * The list given to the superclass; rows are read from it by position, so the positions sent
     * to the fragment index this same list.
     */
    private ArrayList<SaveMode> modes;
    private SaveModeFragment host;
    private Typeface typeface;

    /**
     * selected and names are taken as the fragment passes them (-1 and null) and not used: the
     * running mark comes from each mode.
     */
    public SaveModeAdapter(Context context, int resource, ArrayList<SaveMode> objects, int selected,
                           ArrayList<String> names, SaveModeFragment host) {
        super(context, resource, objects);
        this.itemLayout = resource;
        this.modes = objects;
        this.host = host;
        // Loaded once per adapter and reused for every row rather than on each bind.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    /**
     * The name to show for a mode: the three built-in modes through their localized strings, any
     * other mode as stored.
     */
    public static String getDisplayName(Context context, SaveMode mode) {
        // Matches the stored English names exactly; a user mode given one of these names is shown
        // under the localized name too.
        if (mode.getName().equals("Normal Mode"))
            return context.getString(R.string.mode_normal);
        if (mode.getName().equals("Sleep Mode"))
            return context.getString(R.string.mode_sleep);
        if (mode.getName().equals("Extra Mode"))
            return context.getString(R.string.mode_extra);
        return mode.getName();
    }

    /** Binds one mode row and routes its apply, edit and delete clicks to the fragment. */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old views and state, so every field below is set on each bind,
        // including whether edit and delete are shown.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
        }
        SaveMode mode = modes.get(position);

        TextView name = (TextView) convertView.findViewById(R.id.tv_mode_name);
        name.setTypeface(typeface);
        name.setText(getDisplayName(getContext(), mode));

        ImageView running = (ImageView) convertView.findViewById(R.id.icon_mode_running);
        // Only the value 1 counts as running; any other value draws the unchecked button in the
        // gray text colour.
        if (mode.getRunning() == 1) {
            running.setImageResource(R.drawable.radio_button_checked);
            running.setColorFilter(ThemeColors.accentColor);
        } else {
            running.setImageResource(R.drawable.radio_button_uncheck);
            running.setColorFilter(getContext().getResources().getColor(R.color.color_text_gray));
        }

        // Modes 1 to 3 are built in: the store keeps them, so they offer no edit or delete.
        int userModeVisibility = mode.getId() > 3 ? View.VISIBLE : View.GONE;
        View edit = convertView.findViewById(R.id.icon_edit_mode);
        View delete = convertView.findViewById(R.id.icon_delete_mode);
        edit.setVisibility(userModeVisibility);
        delete.setVisibility(userModeVisibility);

        ((RelativeLayout) convertView.findViewById(R.id.btn_item_mode)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        host.applyMode(position);
                    }
                });
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.editMode(position);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.deleteMode(position);
            }
        });
        return convertView;
    }
}
