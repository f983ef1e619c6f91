/*
 * A plain Realm row. BatteryHistoryService.moveDay deletes the earlier rows and refills this table
 * from yesterday's rows whenever the day changes.
 */
package apps.charge.battery.model;

import io.realm.RealmObject;

/**
 * One stored battery reading of the day before yesterday: its id ("start", "now", "full" or the
 * whole hour it stands for), the time of day in hours and the battery level in percent.
 */
public class BatteryRecord extends RealmObject {

    private String id;
    /**
     * Hours with the minutes as a fraction, e.g. 14.5 for 14:30.
     */
    private float hour;
    private float level;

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

    public float getLevel() {
        return level;
    }

    public void setLevel(float level) {
        this.level = level;
    }
}
