// Stand-in for the Nokia phone's API (com.nokia.mid.sound): the phone's speaker. It keeps the tone
// it was given and, on play, prints one line naming it.
package com.nokia.mid.sound;

public class Sound
{
	public static final int FORMAT_TONE = 1;
	private byte[] data;
	private int freq;
	private long duration;

	public Sound(byte[] data, int type) { init(data, type); }
	public Sound(int freq, long duration) { init(freq, duration); }

	public void init(byte[] data, int type) { this.data = data; }

	public void init(int freq, long duration)
	{
		data = null;
		this.freq = freq;
		this.duration = duration;
	}

	public void play(int loop)
	{
		if (data != null) System.out.println("Sound: tone of " + data.length + " bytes");
		else System.out.println("Sound: " + freq + " Hz for " + duration + " ms");
	}
}
