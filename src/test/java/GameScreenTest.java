/*
 * Drives GameScreen through states loaded by Continue and through key presses, then reads each
 * result back from a fresh quick save via Phone.State.of. It covers the new-game layout, the
 * timers pushing both edges inward, grabbing and throwing blocks, pausing, and the game-over check
 * beside the separator.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameScreenTest
{
	/**
	 * last is the index of the right edge column.
	 */
	private static int last, middle;

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
		last = Phone.columns - 1;
		middle = Phone.middle;
	}

	/**
	 * A cleared cell may read as empty or as 7 or more, so either passes.
	 */
	private static boolean removed(byte cell) { return cell == 0 || cell >= 7; }

	@Test
	public void newGameFillsBothEdgesWithTheChosenKindsAtTheChosenLevel() throws Exception
	{
		// Difficulty choice 2 gives 3 + 2 = 5 kinds; level choice 1 is the "3" in MenuScreen's
		// level names.
		GameMidlet.instance.menuScreen.difficulty.setSelectedIndex(2, true);
		GameMidlet.instance.menuScreen.level.setSelectedIndex(1, true);
		Phone.menu(0);
		Phone.State s = Phone.State.of(Phone.game());
		assertEquals(5, s.kinds);
		assertEquals(3, s.level);
		assertEquals(0, s.score);
		for (int row = 0; row < Phone.rows; row++)
		{
			assertTrue(s.grid[0][row] != 0 && s.grid[last][row] != 0);
			for (int col = 0; col <= last; col++)
			{
				assertTrue(s.grid[col][row] <= 5);
				// Only the three outer columns on each side may hold blocks at the start.
				if (col > 2 && col < last - 2) assertEquals(0, s.grid[col][row]);
			}
		}
	}

	@Test
	public void timersPushBothHalvesInAndTenPushesRaiseTheLevel() throws Exception
	{
		// Both timers at 1 fire on the first frames, and advanceCount 9 makes this push the tenth,
		// so the level goes from 0 to 1 and the count restarts at 0.
		Phone.State s = new Phone.State(3);
		s.grid[0][0] = 1;
		s.grid[last][0] = 2;
		s.shiftTimer = 1;
		s.advanceTimer = 1;
		s.advanceCount = 9;
		GameScreen game = s.play();
		// Gives the frame timer time to run while the test thread waits.
		Thread.sleep(600);
		Phone.State t = Phone.State.of(game);
		assertEquals(1, t.grid[1][0]);
		assertEquals(2, t.grid[last - 1][0]);
		assertTrue(t.grid[0][0] != 0 && t.grid[last][0] != 0);
		assertEquals(1, t.level);
		assertEquals(0, t.advanceCount);
	}

	@Test
	public void grabbingAndThrowing() throws Exception
	{
		Phone.State s = new Phone.State(3);
		// row 0 a match, row 1 one block that misses, row 2 two that miss, row 3 no room
		s.grid[2][0] = 2;
		s.grid[3][0] = 1;
		s.grid[4][0] = 1;
		s.grid[last - 1][0] = 1;
		s.grid[last][0] = 1;
		s.grid[4][1] = 3;
		s.grid[last][1] = 2;
		s.grid[3][2] = 3;
		s.grid[4][2] = 3;
		s.grid[last][2] = 2;
		s.grid[4][3] = 3;
		s.grid[middle + 1][3] = 1;
		GameScreen game = s.play();
		Effects.sound = true;
		Effects.vibra = true;

		// After these keys one kind-1 pair is held and the kind-2 block at column 2 stays behind.
		Phone.key(Phone.LEFT);
		Phone.key(GameScreen.KEY_NUM4);
		Phone.key(Phone.LEFT);
		Phone.State t = Phone.State.of(game);
		assertEquals(1, t.held);
		assertEquals(2, t.count);
		assertEquals(2, t.grid[2][0]);
		// Captures standard output so the Sound stub's line can be checked, as sound was switched
		// on above.
		Phone.capture();
		Phone.key(Phone.RIGHT);
		assertTrue(Phone.captured().contains("Sound"));
		t = Phone.State.of(game);
		assertEquals(0, t.held);
		assertEquals((1 + 2) * 3, t.score);
		for (int col = last - 2; col <= last; col++) assertTrue(removed(t.grid[col][0]));

		// Row 1: the kind-3 block lands beside the kind-2 edge block and the score stays 9.
		Phone.key(Phone.DOWN);
		Phone.key(Phone.LEFT);
		Phone.key(Phone.RIGHT);
		t = Phone.State.of(game);
		assertEquals(3, t.grid[last - 1][1]);
		assertEquals(9, t.score);

		// Row 2: the throw adds 2 * 3 and its landing cell counts as removed.
		Phone.key(GameScreen.KEY_NUM8);
		Phone.key(Phone.LEFT);
		Phone.key(Phone.LEFT);
		Phone.key(Phone.RIGHT);
		t = Phone.State.of(game);
		assertTrue(removed(t.grid[last - 1][2]));
		assertEquals(9 + 2 * 3, t.score);

		// Row 3: the kind-1 block at middle + 1 blocks the throw, so the vibrator stub prints, the
		// held block is gone and the score stays 15.
		Phone.key(Phone.DOWN);
		Phone.key(Phone.LEFT);
		Phone.capture();
		Phone.key(Phone.RIGHT);
		assertTrue(Phone.captured().contains("Vibra"));
		t = Phone.State.of(game);
		assertEquals(0, t.held);
		assertEquals(0, t.grid[4][3]);
		assertEquals(1, t.grid[middle + 1][3]);
		assertEquals(15, t.score);
	}

	@Test
	public void zeroPausesAndTheNextKeyOnlyUnpauses() throws Exception
	{
		// The first DOWN after the pause only unpauses, leaving the cursor at 0; the second moves
		// it.
		Phone.menu(0);
		GameScreen game = Phone.game();
		Phone.key(GameScreen.KEY_NUM0);
		Phone.State a = Phone.State.of(game);
		Thread.sleep(500);
		assertEquals(a.shiftTimer, Phone.State.of(game).shiftTimer);
		Phone.key(Phone.DOWN);
		assertEquals(0, Phone.State.of(game).cursor);
		Phone.key(Phone.DOWN);
		assertEquals(1, Phone.State.of(game).cursor);

		// A game that the phone hides comes back paused.
		GameMidlet.instance.setDisplayable(new Form("call"));
		// Each sync lets the emulator deliver the hide and show events before the next step.
		Phone.sync();
		GameMidlet.instance.setDisplayable(game);
		Phone.sync();
		Phone.key(Phone.DOWN);
		assertEquals(1, Phone.State.of(game).cursor);
	}

	@Test
	public void twoFilledCellsNextToTheSeparatorEndTheGame() throws Exception
	{
		// Both pairs sit in row 5, one ending just left of the middle and one starting at it.
		int[] firstColumns = { middle - 2, middle };
		for (int i = 0; i < firstColumns.length; i++)
		{
			Phone.State s = new Phone.State(3);
			s.grid[firstColumns[i]][5] = 1;
			s.grid[firstColumns[i] + 1][5] = 2;
			s.score = 42;
			s.play();
			// No alert shows from time alone; the next key raises the game-over alert, whose text
			// ends with the score.
			Thread.sleep(400);
			assertFalse(Phone.current() instanceof Alert);
			Phone.key(GameScreen.KEY_NUM1);
			assertTrue(((Alert) Phone.current()).getString().endsWith(" 42"));
		}
	}
}
