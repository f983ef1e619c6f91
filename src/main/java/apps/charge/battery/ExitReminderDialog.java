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
}
