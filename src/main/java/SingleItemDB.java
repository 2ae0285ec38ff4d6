import javax.microedition.rms.RecordStore;

/**
 * Keeps one byte item under a name, in a record store of that name.
 */
public class SingleItemDB
{
	public static boolean save(String name, byte[] data)
	{
		// A fresh store holds the item as record 1, which load reads.
		delete(name);
		try
		{
			RecordStore rs = RecordStore.openRecordStore(name, true);
			rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
			return true;
		}
		catch (Exception e) { return false; }
	}

	public static byte[] load(String name)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(name, false);
			byte[] data = rs.getRecord(1);
			rs.closeRecordStore();
			return data;
		}
		catch (Exception e) { return null; }
	}

	public static void delete(String name)
	{
		try { RecordStore.deleteRecordStore(name); }
		catch (Exception e) {}
	}
}
