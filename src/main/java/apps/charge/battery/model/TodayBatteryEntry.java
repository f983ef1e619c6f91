/*
 * A Realm row that BatteryHistoryService writes through put, one row per id, except "full", which
 * is added anew each time a charge first reaches full.
 */
package apps.charge.battery.model;

import io.realm.RealmObject;

/**
 * One stored battery reading of today: its id ("start", "now", "full" or the whole hour it stands
 * for), the time of day in hours and the battery level in percent.
 */
public class TodayBatteryEntry extends RealmObject {

    private String id;
    private float hour;
    /**
     * A whole percent from the battery broadcast, kept as a float.
     */
    private float percentage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public float getHour() {
        return hour;
    }

    public void setHour(float hour) {
        this.hour = hour;
    }

    public float getPercentage() {
        return percentage;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }
}
