package apps.charge.battery.schedule;

/**
 * One schedule entry holds a start and end time of day, the modes set at start and at end, and
 * whether it is enabled. Every value arrives as a string and is parsed to an int.
 */
public class ScheduleItem {

    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    private int startMode;
    private int endMode;
    private boolean enabled;

    /**
     * Only the exact string "true" enables the entry, so "True" or any other value leaves it
     * disabled. A non-numeric time or mode throws NumberFormatException.
     */
    public ScheduleItem(String enabled, String startHour,String startMinute, String endHour, String endMinute, String startMode, String endMode)
    {
        if(enabled.equals("true"))
            this.enabled = true;
        else this.enabled = false;
        this.startHour = Integer.parseInt(startHour);
        this.startMinute = Integer.parseInt(startMinute);
        this.endHour = Integer.parseInt(endHour);
        this.endMinute = Integer.parseInt(endMinute);
        this.startMode = Integer.parseInt(startMode);
        this.endMode = Integer.parseInt(endMode);
    }

    /**
     * Setters parse the same way as the constructor and throw on non-numeric input. No range check
     * is made on hours or minutes.
     */
    public void setStartHour(String startHour) {
        this.startHour = Integer.parseInt(startHour);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartMinute(String startMinute) {
        this.startMinute = Integer.parseInt(startMinute);
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setEndHour(String endHour) {
        this.endHour = Integer.parseInt(endHour);
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndMinute(String endMinute) {
        this.endMinute = Integer.parseInt(endMinute);
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setStartMode(String startMode) {
        this.startMode = Integer.parseInt(startMode);
    }

    public int getStartMode() {
        return startMode;
    }

    public void setEndMode(String endMode) {
        this.endMode = Integer.parseInt(endMode);
    }

    public int getEndMode() {
        return endMode;
    }
}
