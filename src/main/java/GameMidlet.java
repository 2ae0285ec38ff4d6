/*
 * Starts the application by showing the splash screen, publishing itself in the static instance
 * field and building the menu. It also provides image helpers that load PNGs from /Images/ and cut
 * them into pieces. quitApp runs destroyApp, which cleans up the menu, before notifyDestroyed, and
 * then clears instance.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{
	public static GameMidlet instance;
	public splashscreen splashS;
	public MenuScreen menuScreen;
	public GameMidlet()
	{
		splashS = new splashscreen();
		// Assigned before MenuScreen is built, so code run by that constructor can reach the
		// MIDlet through instance.
		instance = this;
		setDisplayable(splashS);
		menuScreen = new MenuScreen();
	}
	
	public void startApp()
	{
		
	}
	
	public void setDisplayable(Displayable dis) { Display.getDisplay(this).setCurrent(dis); }
	public void pauseApp() {}
	public void destroyApp(boolean unconditional)
	{
		menuScreen.cleanUp();
	}
	
	public static void quitApp()
	{
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
	
	public static Image getImage(String name)
	{
		Image image = null;
		// A missing or unreadable resource yields null rather than an exception, so callers get
		// null entries.
		try { image = Image.createImage("/Images/" + name + ".png"); }
		catch (IOException e) {}
		return image;
	}
	
	public static Image grabSubImage(Image In, int X, int Y, int Width, int Height)
	{
		try
		{
			if (X + Width > In.getWidth() || Y + Height > In.getHeight()) return null;
			Image ret = Image.createImage(Width, Height);
			Graphics g = ret.getGraphics();
			// Drawing at (-X, -Y) puts source pixel (X, Y) at the new image's origin, and the
			// Width by Height size clips the rest; X=20, Y=10, Width=Height=10 copies pixels
			// 20..29 by 10..19.
			g.drawImage(In, -X, -Y, Graphics.LEFT | Graphics.TOP);
			return ret;
		}
		catch (Exception e) { return null; }
	}
	
	public static Image[] grabSubImages(Image In, int[][] cuts)
	{
		try
		{
			Image[] ret = new Image[cuts.length];
			for (int i = 0; i < cuts.length; i++)
			{
				// Each cut is {x, y, width, height}; one failed cut makes the whole result null.
				ret[i] = grabSubImage(In, cuts[i][0], cuts[i][1], cuts[i][2], cuts[i][3]);
				if (ret[i] == null) return null;
			}
			return ret;
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
