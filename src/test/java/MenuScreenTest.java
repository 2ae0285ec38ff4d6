/*
 * Checks that the options form sets the effect flags and the block kinds, and that a game left
 * with '*' can be continued once, paused and unchanged, before Continue reports that nothing is
 * saved.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuScreenTest
{
	@BeforeClass
	public static void start() throws Exception { Phone.start(); }

	@Test
	public void optionsSetTheEffectsAndTheDifficulty() throws Exception
	{
		Phone.menu(2);
		// This emulator offers all three effects, so items 0, 2 and 3 are sound, light and
		// difficulty; choice 3 is Expert.
		Form options = (Form) Phone.current();
		((ChoiceGroup) options.get(0)).setSelectedIndex(1, true);
		((ChoiceGroup) options.get(2)).setSelectedIndex(1, true);
		((ChoiceGroup) options.get(3)).setSelectedIndex(3, true);
		Phone.capture();
		// Going back applies the options and switches the light on through the stub, which prints
		// level 100.
		Phone.softKey(options);
		assertTrue(Phone.captured().contains("level 100"));
		assertTrue(Effects.sound);
		assertFalse(Effects.vibra);
		assertTrue(Effects.light);
		assertTrue(Phone.current() instanceof List);

		Phone.menu(0);
		assertEquals(6, Phone.State.of(Phone.game()).kinds);
		// At 6 kinds one kind-1 throw is expected to score (1 + 1) * 8.
		Phone.State s = new Phone.State(6);
		s.grid[4][0] = 1;
		s.grid[Phone.columns - 1][0] = 1;
		GameScreen game = s.play();
		Phone.key(Phone.LEFT);
		Phone.key(Phone.RIGHT);
		assertEquals((1 + 1) * 8, Phone.State.of(game).score);
	}

	@Test
	public void aLeftGameContinuesOncePaused() throws Exception
	{
		Phone.menu(0);
		// Leaving with '*' returns to the menu and leaves a quick save.
		Phone.key('*');
		assertTrue(Phone.current() instanceof List);
		byte[] saved = SingleItemDB.load("QuickSave");
		assertNotNull(saved);

		// Continue loads the save and deletes it.
		Phone.menu(1);
		GameScreen game = Phone.game();
		assertNull(SingleItemDB.load("QuickSave"));
		// The game waits paused, so saving again gives the same bytes.
		Thread.sleep(400);
		assertTrue(game.quickSave());
		byte[] back = SingleItemDB.load("QuickSave");
		// All but the last int, the animation frame, which runs on while paused.
		assertArrayEquals(Arrays.copyOf(saved, saved.length - 4), Arrays.copyOf(back, back.length - 4));

		SingleItemDB.delete("QuickSave");
		// With no save, Continue shows the alert instead of the game.
		Phone.menu(1);
		assertTrue(Phone.current() instanceof Alert);
	}
}
