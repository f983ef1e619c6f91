/*
 * Plain field holder for one group row's views: title and size texts, arrow, check and expand
 * icons, and two frames.
 */
package apps.charge.battery.scan;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.RelativeLayout;

class GroupViewHolder {

    RelativeLayout root;
    TextView title;
    TextView size;
    ImageView arrowIcon;
    ImageView checkIcon;
    FrameLayout checkFrame;
    FrameLayout expandFrame;
    ImageView expandIcon;
}
