/*
 * Plain field holder for one child row's views: two text views, two image views, a frame and a
 * material-library root layout.
 */
package apps.charge.battery.scan;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.RelativeLayout;

class ChildViewHolder {
    ImageView arrow;
    RelativeLayout root;
    TextView title;
    TextView subtitle;
    ImageView icon;
    FrameLayout iconContainer;
}
