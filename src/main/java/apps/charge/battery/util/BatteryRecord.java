package apps.charge.battery.util;

import java.io.Serializable;

public class BatteryRecord implements Serializable{
	private String plugType;
	private String level;
	private String voltage;
	private int scale;
	private String temperature;
	private String current;
	public String title;
	private String capacity;
	private String timestamp;
	private String remaining;
	private String note;
	private String chargeStatus;
	private String health;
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
	

}
