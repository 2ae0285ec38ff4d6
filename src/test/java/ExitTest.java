import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest
{
	// Closing cancels the game's frame timer for good, so this runs in a JVM of its own.
	@Test
	public void closingSavesOnlyARunningGame() throws Exception
	{
		Phone.start();
		GameMidlet.instance.destroyApp(true);
		assertNull(SingleItemDB.load("QuickSave"));
		Phone.menu(0);
		GameMidlet.instance.destroyApp(true);
		Phone.State saved = Phone.State.saved();
		assertTrue(saved.grid[0][0] != 0 && saved.grid[Phone.columns - 1][0] != 0);
	}
}
