/*
 * Stand-in for the Nokia Sound API, which no registry serves. It reads Smart Messaging ringing-tone
 * data (FORMAT_TONE) and plays its notes in order, on a thread of its own, through MIDP's
 * Manager.playTone.
 */
package com.nokia.mid.sound;

import java.util.Vector;

import javax.microedition.media.Manager;

public class Sound implements Runnable {
	private static final int[] TEMPOS = { 25, 28, 31, 35, 40, 45, 50, 56, 63, 70, 80, 90, 100,
			112, 125, 140, 160, 180, 200, 225, 250, 285, 320, 355, 400, 450, 500, 565, 635, 715,
			800, 900 };

	/**
	 * Each element is { MIDI note or -1 for a pause, length in ms }.
	 */
	private Vector notes;
	private int gain = 255;
	private int loops;
	private volatile Thread playThread;
	private byte[] data;
	private int bit;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	/**
	 * type is ignored and every array is parsed as a ringing tone, while Nokia's Sound also plays
	 * FORMAT_WAV data.
	 */
	public void init(byte[] data, int type) {
		stop();
		this.data = data;
		this.bit = 0;
		this.notes = new Vector();
		// Command part: count, ringing-tone programming and its filler bit, sound.
		read(8 + 8 + 7);
		if (read(3) == 1)
			read(read(4) * 8);
		int tempo = 63;
		int scale = 1;
		for (int patterns = read(8); patterns > 0; patterns--) {
			read(3 + 2);
			int repeat = read(4);
			int count = read(8);
			int first = notes.size();
			for (int i = 0; i < count; i++) {
				switch (read(3)) {
				case 1:
					int note = read(4);
					int length = 60000 * 4 / tempo >> read(3);
					switch (read(2)) {
					case 1:
						length = length * 3 / 2;
						break;
					case 2:
						length = length * 7 / 4;
						break;
					case 3:
						length = length * 2 / 3;
					}
					// A is note 10, and MIDI 69 is A at 440 Hz.
					notes.addElement(new int[] { note == 0 ? -1 : 69 + 12 * scale + note - 10, length });
					break;
				case 2:
					scale = read(2);
					break;
				case 3:
					read(2);
					break;
				case 4:
					tempo = TEMPOS[read(5)];
					break;
				case 5:
					read(4);
				}
			}
			int last = notes.size();
			for (int r = 0; r < repeat; r++) {
				for (int i = first; i < last; i++)
					notes.addElement(notes.elementAt(i));
			}
		}
	}

	/**
	 * The next n bits, most significant first; past the end they read as 0.
	 */
	private int read(int n) {
		int value = 0;
		for (int i = 0; i < n; i++, bit++) {
			int b = bit >> 3 < data.length ? data[bit >> 3] >> (7 - (bit & 7)) & 1 : 0;
			value = value << 1 | b;
		}
		return value;
	}

	/**
	 * A loops of 0 plays nothing here; on Nokia's Sound it repeats without end.
	 */
	public void play(int loops) {
		this.loops = loops;
		playThread = new Thread(this);
		playThread.start();
	}

	public void run() {
		Thread current = Thread.currentThread();
		try {
			for (int l = 0; l < loops; l++) {
				for (int i = 0; i < notes.size(); i++) {
					if (playThread != current)
						return;
					int[] note = (int[]) notes.elementAt(i);
					if (note[0] >= 0) {
						try {
							Manager.playTone(note[0], note[1], gain * 100 / 255);
						} catch (Exception e) {
							System.out.println(e.toString());
						}
					}
					Thread.sleep(note[1]);
				}
			}
		} catch (InterruptedException e) {
		}
		if (playThread == current)
			playThread = null;
	}

	public void stop() {
		playThread = null;
	}

	/**
	 * 0 (SOUND_PLAYING) from play() until the last note has passed or stop(), else 1
	 * (SOUND_STOPPED).
	 */
	public int getState() {
		return playThread != null ? 0 : 1;
	}

	public void setGain(int gain) {
		this.gain = gain;
	}
}
