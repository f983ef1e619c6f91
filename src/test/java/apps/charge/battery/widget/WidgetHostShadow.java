/*
 * Shadows AppWidgetManager so that an update addressed to a provider is applied to each widget id
 * placed for that provider. ShadowAppWidgetManager.getViewFor then shows views that the app pushed
 * by provider rather than by id.
 */
package apps.charge.battery.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home screen's part: views pushed to a provider reach each of its placed widgets. */
@Implements(AppWidgetManager.class)
public class WidgetHostShadow extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
