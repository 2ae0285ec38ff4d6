/*
 * Exposes the phone's sound, backlight and vibration as static calls that the game screens make on
 * events such as a matched or missed drop. Each call first checks its user toggle (sound, light or
 * vibra) and discards device exceptions, so missing hardware never interrupts play. The three
 * Sound objects are built when the class loads, and Init re-initialises them with the same data.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

public class Effects {

/**
 * Screens such as GameScreen extend this to get a FullCanvas base.
 */
public abstract static class FullScreen extends FullCanvas {}

	private static final byte matchSoundData[] =
	{ 0x02, 0x4A, 0x3A, 0x51, (byte) 0x89,
	  (byte) 0x95, (byte) 0x95, (byte) 0xc0, 0x04, 0x00, 0x04, (byte) 0xa2, 0x71, 0x00
	};
	
	private static final byte missSoundData[] = {
		0x02, 0x4a, 0x3A, 0x51, (byte)0x89, (byte)0x95, (byte)0x95, (byte)0xc0, 0x04, 0x00, 0x02, 0x69, (byte)0xa0, 0x00
	};
	
	private static Sound matchSound = new Sound(matchSoundData, Sound.FORMAT_TONE);
	private static Sound missSound = new Sound(missSoundData, Sound.FORMAT_TONE);
	private static Sound sound3 = new Sound(1000, 50);
	
	public static boolean hasSound = true;
	public static boolean hasLight = true;
	public static boolean hasVibra = true;
	public static boolean sound = false;
	public static boolean vibra = false;
	public static boolean light = false;
	
	public static void Init()
	{
		matchSound.init(matchSoundData, Sound.FORMAT_TONE);
		missSound.init(missSoundData, Sound.FORMAT_TONE);
		sound3.init(1000, 50);
	}
	
	public static void setLight(boolean on)
	{
		// With the light toggle off, every request becomes brightness 0, so the backlight is
		// switched off rather than left alone.
		if (!light) on = false;
		try { DeviceControl.setLights(0, (on) ? 100 : 0); }
		catch (Exception e) {}
	}
	
	public static void playMatchSound()
	{
		if (!sound) return;
		try { matchSound.play(1); }
		catch (Exception e) {}
	}
	
	public static void playMissSound()
	{
		if (!sound) return;
		try { missSound.play(1); }
		catch (Exception e) {}
	}
	
	public static void playSound3()
	{
		if (!sound) return;
		try { sound3.play(1);  }
		catch (Exception e) {}
	}
	
	public static void vibrate()
	{
		if (!vibra) return;
		try { DeviceControl.startVibra(50, 200); }
		catch (Exception e) { Effects.hasVibra = false;  Effects.vibra = false; }
	}
}
