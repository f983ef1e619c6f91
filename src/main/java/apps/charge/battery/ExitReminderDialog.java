package apps.charge.battery;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import apps.charge.battery.scan.PathAdapter;
import apps.charge.battery.scan.ResultFragment;
import apps.charge.battery.scan.SizeFormatter;

/**
 * The small dialogs that several screens open over themselves.
 */
public class ExitReminderDialog {

    private Context context;

    public ExitReminderDialog(Context context) {
        this.context = context;
    }

    /**
     * Shows a clean-junk item: its name, its size in bytes, and its files, which ResultFragment
     * keeps in currentItems for the item last tapped.
     */
    public void show(String itemName, Double size) {
        RecyclerView paths = new RecyclerView(context);
        paths.setLayoutManager(new LinearLayoutManager(context));
        paths.setAdapter(new PathAdapter(context, ResultFragment.currentItems));
        new AlertDialog.Builder(context)
                .setTitle(itemName)
                .setMessage(SizeFormatter.formatBytes(size))
                .setView(paths)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Shows a charging tip: 1 the general tip, 2 the fast, 3 the full and 4 the trickle stage.
     */
    public void showTip(int tip) {
        int[] titles = {R.string.home_charging_tip, R.string.fast_charging, R.string.full_charging,
                R.string.trickle_charging};
        int[] texts = {R.string.tip_charging, R.string.tip_fast_charging, R.string.tip_full_charging,
                R.string.tip_trickle_charging};
        new AlertDialog.Builder(context)
                .setTitle(titles[tip - 1])
                .setMessage(texts[tip - 1])
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
