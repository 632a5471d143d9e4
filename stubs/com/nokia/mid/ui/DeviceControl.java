/*
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves. The vibra is a device
 * that the emulator lacks, so both calls do nothing.
 */
package com.nokia.mid.ui;

/**
 * Has no setLights or flashLights, which Nokia's DeviceControl offers for the backlight.
 */
public class DeviceControl {

	public static void startVibra(int freq, long duration) {
	}

	public static void stopVibra() {
	}
}
