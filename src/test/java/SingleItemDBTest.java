/*
 * Checks that an unsaved name loads null, that a second save replaces the first item, and that
 * delete leaves nothing to load.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SingleItemDBTest
{
	@Test
	public void keepsOneItemUnderAName() throws Exception
	{
		// The emulator provides the record stores that SingleItemDB uses.
		Phone.start();
		assertNull(SingleItemDB.load("never saved"));
		assertTrue(SingleItemDB.save("item", new byte[] { 1, 2 }));
		assertArrayEquals(new byte[] { 1, 2 }, SingleItemDB.load("item"));
		assertTrue(SingleItemDB.save("item", new byte[] { 3 }));
		assertArrayEquals(new byte[] { 3 }, SingleItemDB.load("item"));
		SingleItemDB.delete("item");
		assertNull(SingleItemDB.load("item"));
	}
}
