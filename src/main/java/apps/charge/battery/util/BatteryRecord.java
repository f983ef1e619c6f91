/*
 * Holds one record as plain string and int properties behind getters and setters, and carries two
 * kinds of data through the same fields. A battery reading is stored through the battery-named
 * setters. A mode's settings are stored through setWifi, setBluetooth and the other switch
 * setters, which write into those same battery fields, so a mode must be read back with the paired
 * getters named in those setters' comments. Nothing is validated or converted, and every field
 * starts null or 0 until set. The class is Serializable, so a record can be written to a Java
 * object stream with all its fields.
 */
package apps.charge.battery.util;

import java.io.Serializable;

public class BatteryRecord implements Serializable{
	/**
	 * Also holds a mode's brightness, so setPlugType and setBrightness write the same slot and the
	 * later call wins.
	 */
	private String plugType;
	private String level;
	private String voltage;
	/**
	 * One of only two int fields; it defaults to 0 until setScale is called, and no mode setter
	 * writes it.
	 */
	private int scale;
	private String temperature;
	private String current;
	/**
	 * Public, so callers can write it directly without setTitle.
	 */
	public String title;
	/**
	 * Also holds the mode sound value; neither setter converts between the two meanings.
	 */
	private String capacity;
	private String timestamp;
	private String remaining;
	private String note;
	private String chargeStatus;
	private String health;
	/**
	 * Defaults to 0 until setCycleCount is called, and no mode setter touches it.
	 */
	private int cycleCount;
	
	public String getChargeStatus() {
		return chargeStatus;
	}
	
	public void setCycleCount(int value) {
		cycleCount = value;
	}

	public void setChargeStatus(String chargeStatus) {
		this.chargeStatus = chargeStatus;
	}

	public String getHealth() {
		return health;
	}
	
	public void setScale(int scale) {
		this.scale = scale;
	}
	
	public void setHealth(String health) {
		this.health = health;

	}


	public BatteryRecord() {
		super();
	}
	public String getPlugType() {
		return plugType;
	}
	public void setPlugType(String plugType) {
		this.plugType = plugType;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getVoltage() {
		return voltage;
	}
	public void setVoltage(String voltage) {
		this.voltage = voltage;
	}
	public int getScale() {
		return scale;
	}

	

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
	public String getTemperature() {
		return temperature;
	}
	public void setCurrent(String current) {
		this.current = current;
	}
	public String getCurrent() {
		return current;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}
	public String getCapacity() {
		return capacity;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setRemaining(String remaining) {
		this.remaining = remaining;
	}
	public String getRemaining() {
		return remaining;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getNote() {
		return note;
	}
	public int getCycleCount() {
		return this.cycleCount;
	}

	/** Mode Wi-Fi switch, "1" on or "0" off; read back by getNote. */
	public void setWifi(String wifi) {
		this.note = wifi;
	}

	/** Mode Bluetooth switch, "1" or "0"; read back by getHealth. */
	public void setBluetooth(String bluetooth) {
		this.health = bluetooth;
	}

	/** Mode mobile data switch, "1" or "0"; read back by getTemperature. */
	public void setMobileData(String data) {
		this.temperature = data;
	}

	/** Mode sync switch, "1" or "0"; read back by getTimestamp. */
	public void setSync(String sync) {
		this.timestamp = sync;
	}

	/** Mode haptic feedback switch, "1" or "0"; read back by getVoltage. */
	public void setHaptic(String haptic) {
		this.voltage = haptic;
	}

	/** Mode sound value; read back by getCapacity. */
	public void setSound(String sound) {
		this.capacity = sound;
	}

	/** Mode brightness, "1000" for auto or a level such as "50%"; read back by getPlugType. */
	public void setBrightness(String brightness) {
		this.plugType = brightness;
	}

	/** Mode screen timeout code, "15s" to "30m"; read back by getRemaining. */
	public void setScreenTimeout(String timeout) {
		this.remaining = timeout;
	}

	/** Mode name; read back by getCurrent. */
	public void setName(String name) {
		this.current = name;
	}
	

}
