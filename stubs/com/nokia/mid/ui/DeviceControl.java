// Stand-in for the Nokia phone's API (com.nokia.mid.ui): the phone's backlight and vibrator, of
// which this machine has neither, so each call prints what the phone would do.
package com.nokia.mid.ui;

public class DeviceControl
{
	public static void setLights(int num, int level)
	{
		System.out.println("Lights " + num + ": level " + level);
	}

	public static void startVibra(int freq, long duration)
	{
		System.out.println("Vibra: frequency " + freq + " for " + duration + " ms");
	}
}
