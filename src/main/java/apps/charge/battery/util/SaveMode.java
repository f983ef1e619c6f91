/*
 * Gives the mode fields their own names on top of the BatteryRecord getters, and adds a running
 * flag that is held only in this object, for the mode list.
 */
package apps.charge.battery.util;

/**
 * One power-saving mode as the mode list shows and applies it. The values live in the
 * BatteryRecord fields that the mode screens and receivers read (see the BatteryRecord setters);
 * the id is the record's scale.
 */
public class SaveMode extends BatteryRecord {
	/**
	 * Starts at 0, so a mode is drawn as not running until setRunning(1).
	 */
	private int running;

	/** The mode's id in the store; 1, 2 and 3 are the built-in modes. */
	public int getId() {
		// SaveModeAdapter offers edit and delete only for ids above 3.
		return getScale();
	}

	public String getName() {
		return getCurrent();
	}

	public String getWifi() {
		return getNote();
	}

	public String getMobileData() {
		return getTemperature();
	}

	public String getSync() {
		return getTimestamp();
	}

	public String getBluetooth() {
		return getHealth();
	}

	/** Ringer value: "0" silent, "1" vibrate, "2" normal. */
	public String getRingerMode() {
		return getCapacity();
	}

	public String getHapticFeedback() {
		return getVoltage();
	}

	public String getScreenTimeout() {
		return getRemaining();
	}

	public String getBrightness() {
		return getPlugType();
	}

	/** Marks the mode running (1) or not (0) in the mode list. */
	public void setRunning(int running) {
		this.running = running;
	}

	/** 1 when the mode list marks the mode running, else 0. */
	public int getRunning() {
		return running;
	}
}
