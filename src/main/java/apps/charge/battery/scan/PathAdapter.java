/*
 * RecyclerView adapter that shows a list of path strings, one TextView row each, all drawn in
 * Roboto Regular loaded from assets. onCreateViewHolder inflates item_path through
 * createPathHolder, and onBindViewHolder casts the holder back to PathViewHolder and sets text and
 * typeface through bindPath.
 */
package apps.charge.battery.scan;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apps.charge.battery.R;

import java.util.ArrayList;

public class PathAdapter extends RecyclerView.Adapter {

    private ArrayList<String> paths;
    private Context context;
    private Typeface typeface;

    public class PathViewHolder extends RecyclerView.ViewHolder{
        View itemView;

        TextView pathText;

        public PathViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            pathText = (TextView) itemView.findViewById(R.id.tv_path);

        }
    }

    public PathAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        // Loaded once here and shared by every row, so binding does not read the asset again.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        // The list is kept by reference, and getItemCount reads its size on each call, so later
        // changes to it show once the adapter is notified.
        this.paths = paths;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPathHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createPathHolder makes every holder, whatever the view type.
        bindPath((PathViewHolder) holder,position);
    }

    public void bindPath(PathViewHolder holder, int position) {
        holder.pathText.setText(paths.get(position));
        holder.pathText.setTypeface(typeface);
    }

    public PathViewHolder createPathHolder(ViewGroup group, int i) {
        // Inflated with a null parent, so the root layout parameters in item_path are not applied.
        View itemView = LayoutInflater.from(group.getContext()).inflate(R.layout.item_path, null);
        return new PathViewHolder(itemView);
    }
}
