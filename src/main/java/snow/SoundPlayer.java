/*
 * Plays short tone clips through one Nokia Sound object and controls the vibrator. Each play
 * method passes a fixed priority to playSound: click 1, warning 2, hit 3, music 4. While a clip is
 * still playing, a new one cuts in only if its priority is higher; otherwise a fresh Sound is
 * built and played. isSoundOn and isVibraOn always return true.
 */
package snow;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

class SoundPlayer {

	private static final byte[] clickData = { 0x02, 0x4A, 0x3A, (byte) 0x80,
			0x40, 0x00, (byte) 0xF3, 0x48, 0x22, (byte) 0xC3, 0x4C, 0x35,
			0x02, (byte) 0xAC, 0x22, (byte) 0xC0, 0x00 };

	private static final byte[] hitData = { 0x02, 0x4A, 0x3A, (byte) 0x80,
			0x40, 0x01, 0x52, 0x48, 0x2D, 0x02, 0x71, 0x49, 0x18, 0x20,
			(byte) 0xD4, 0x12, 0x72, 0x00, 0x00 };

	private static final byte[] warningData = { 0x02, 0x4A, 0x3A, (byte) 0x80,
			0x40, 0x00, (byte) 0xD2, (byte) 0xC8, 0x31, 0x03, (byte) 0x90,
			0x23, 0x12, (byte) 0xB0, 0x00 };

	private static final byte[] ambientData = { 0x02, 0x4A, 0x3A, (byte) 0x80,
			0x40, 0x06, (byte) 0xB2, 0x08, 0x22, (byte) 0x82, (byte) 0xC8,
			0x2C, (byte) 0xC3, 0x0C, 0x34, (byte) 0x83, 0x4C, 0x30,
			(byte) 0xC2, (byte) 0xC8, 0x2C, (byte) 0xC2, 0x6C, 0x22,
			(byte) 0x82, 0x2C, 0x2A, (byte) 0xC2, (byte) 0xC8, 0x2C,
			(byte) 0xC2, (byte) 0xCC, 0x2C, (byte) 0x83, 0x4C, 0x49, 0x16,
			0x13, 0x21, 0x14, 0x10, (byte) 0x81, 0x14, 0x13, 0x41, 0x36,
			0x11, 0x62, 0x0D, 0x20, (byte) 0xD3, 0x12, 0x45, (byte) 0x88,
			0x38, (byte) 0xC3, 0x4C, 0x30, (byte) 0xC2, (byte) 0xCC, 0x26,
			(byte) 0x82, 0x2C, 0x26, (byte) 0xC2, (byte) 0xD0, 0x2C,
			(byte) 0xD3, 0x50, 0x49, 0x16, (byte) 0x93, 0x41, 0x16, 0x20,
			(byte) 0xD3, 0x0C, 0x10, (byte) 0xB1, 0x00, 0x00 };

	private static final byte[] fanfareData = { 0x02, 0x4A, 0x3A, (byte) 0x80,
			0x40, 0x04, 0x11, (byte) 0xE8, 0x2C, (byte) 0xD3, 0x10, 0x2C,
			(byte) 0xC2, 0x6C, 0x2C, (byte) 0xC3, 0x0C, 0x34, (byte) 0xC2,
			(byte) 0xCC, 0x2A, (byte) 0xD2, (byte) 0xD0, 0x2A, (byte) 0xC2,
			0x6C, 0x22, (byte) 0xD2, 0x70, 0x2A, (byte) 0xC2, 0x0C, 0x2C,
			(byte) 0xD3, 0x10, 0x2C, (byte) 0xC2, 0x6C, 0x2C, (byte) 0xC3,
			0x0C, 0x34, (byte) 0xC2, (byte) 0xCC, 0x2A, (byte) 0xC3,
			0x4C, 0x30, (byte) 0xC3, (byte) 0x8C, 0x34, (byte) 0x83,
			0x4C, 0x00 };

	private volatile boolean playing;

	private volatile int currentPriority;

	private Sound player;

	SoundPlayer() {
		this.playing = true;
		this.player = null;
		this.currentPriority = 0;
	}
	boolean isSoundOn(){
		return true;
	}
	boolean isVibraOn(){
		return true;
	}
	/**
	 * Stops the current clip and any running vibration.
	 */
	void stop() {
		setPlaying(true);
		if (this.player != null)
			this.player.stop();
		DeviceControl.stopVibra();
	}

	void playHit() {
		playSound(3, SoundPlayer.hitData);
	}

	void playWarning() {
		playSound(2, SoundPlayer.warningData);
	}

	void playClick() {
		playSound(1, SoundPlayer.clickData);
	}

	void playMusic(boolean fanfare) {
		if (fanfare)
			playSound(4, SoundPlayer.fanfareData);
		else
			playSound(4, SoundPlayer.ambientData);
	}

	private void playSound(int priority, byte[] clip) {
		try {
			// State 0 is Sound.SOUND_PLAYING. During a warning (2), a hit (3) cuts in, but a click
			// (1) during a hit is dropped.
			if ((this.player != null) && (this.player.getState() == 0)) {
				if (priority > this.currentPriority) {
					this.player.stop();
					this.player.init(clip, 1);
					this.player.play(1);
					this.currentPriority = priority;
				}
			} else {
				this.player = new Sound(clip, 1);
				// 255 is the top of the gain range.
				this.player.setGain(255);
				this.player.play(1);
				this.currentPriority = priority;
			}
		} catch (Exception e) {
			// Resetting to 0 lets the next clip of any priority start.
			this.currentPriority = 0;
		}
	}

	void pause() {
		setPlaying(false);
	}

	private synchronized void setPlaying(boolean value) {
		this.playing = value;
	}

	void vibrate() {
		try {
			// Runs the vibrator at frequency 100 for 300 ms; any exception is ignored.
			DeviceControl.startVibra(100, 300L);
		} catch (Exception e) {
		}
	}
}
