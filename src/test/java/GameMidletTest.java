/*
 * Checks that start-up leaves the main menu on screen, and that the image helpers give null for a
 * missing file or for a cut that reaches past an edge, while cuts that fit succeed.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameMidletTest
{
	@BeforeClass
	public static void start() throws Exception { Phone.start(); }

	@Test
	public void startEndsOnTheMainMenu()
	{
		assertTrue(Phone.current() instanceof List);
	}

	@Test
	public void imagesGiveNullForAMissingFileOrACutPastTheEdge()
	{
		assertNull(GameMidlet.getImage("missing"));
		Image splash = GameMidlet.getImage("splash");
		int w = splash.getWidth(), h = splash.getHeight();
		assertNotNull(GameMidlet.grabSubImage(splash, 0, 0, w, h));
		// A full-size cut moved one pixel right or down runs past the edge, so it must give null.
		assertNull(GameMidlet.grabSubImage(splash, 1, 0, w, h));
		assertNull(GameMidlet.grabSubImage(splash, 0, 1, w, h));
		assertNotNull(GameMidlet.grabSubImages(splash, new int[][] { { 0, 0, 1, 1 }, { 1, 1, 2, 2 } }));
		// One bad rectangle among good ones makes the whole array call give null.
		assertNull(GameMidlet.grabSubImages(splash, new int[][] { { 0, 0, 1, 1 }, { 0, 1, 1, h } }));
	}
}
