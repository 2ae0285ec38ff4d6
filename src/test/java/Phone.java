import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet headless once per test JVM and drives it as the phone does.
 */
public class Phone
{
	public static final int DOWN = -2, LEFT = -3, RIGHT = -4;
	public static List mainMenu;
	public static int columns, rows, middle;
	private static PrintStream out;
	private static ByteArrayOutputStream printed;

	public static void start() throws Exception
	{
		if (GameMidlet.instance != null) return;
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMidlet" });
		sync();
		mainMenu = (List) current();
		columns = GameMidlet.instance.splashS.getWidth() / 10;
		rows = (GameMidlet.instance.splashS.getHeight() - 12) / 10;
		middle = (columns + 1) / 2;
	}

	/**
	 * Waits until the phone's event thread has handled all that was sent to it before, and what
	 * that sent on in turn.
	 */
	public static void sync() throws InterruptedException
	{
		for (int i = 0; i < 2; i++)
		{
			CountDownLatch done = new CountDownLatch(1);
			Display.getDisplay(GameMidlet.instance).callSerially(done::countDown);
			assertTrue(done.await(5, TimeUnit.SECONDS));
		}
	}

	public static Displayable current() { return Display.getDisplay(GameMidlet.instance).getCurrent(); }

	public static GameScreen game() { return (GameScreen) current(); }

	public static void key(int code) throws InterruptedException
	{
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		sync();
	}

	public static void command(Command c, Displayable d) throws InterruptedException
	{
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, d);
		sync();
	}

	/**
	 * Chooses an item of the main menu: 0 New game, 1 Continue, 2 Options, 3 Exit.
	 */
	public static void menu(int item) throws InterruptedException
	{
		// The player chooses from the menu on screen. Making the game current again while it is
		// shown would stop its frames: MicroEmulator sends hideNotify after showNotify.
		if (current() != mainMenu) GameMidlet.instance.setDisplayable(mainMenu);
		sync();
		mainMenu.setSelectedIndex(item, true);
		key(-5);
	}

	/**
	 * Fires the first command that the screen holds, as its soft key would.
	 */
	public static void softKey(Displayable d) throws Exception
	{
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		command((Command) ((Vector) commands.invoke(d)).elementAt(0), d);
	}

	public static void capture()
	{
		out = System.out;
		printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
	}

	public static String captured()
	{
		System.setOut(out);
		return printed.toString();
	}

	/**
	 * The game's quick save, in the layout that GameScreen.writeState documents.
	 */
	public static class State
	{
		public byte[][] grid = new byte[columns][rows];
		public int held, count, cursor, kinds, shiftTimer = 1000, advanceTimer = 1000, advanceCount, score, level;

		public State(int kinds) { this.kinds = kinds; }

		public static State saved() throws IOException
		{
			DataInputStream is = new DataInputStream(new ByteArrayInputStream(SingleItemDB.load("QuickSave")));
			State s = new State(0);
			for (int i = 0; i < columns; i++) is.readFully(s.grid[i]);
			s.held = is.readByte();
			s.count = is.readByte();
			s.cursor = is.readInt();
			s.kinds = is.readInt();
			s.shiftTimer = is.readInt();
			s.advanceTimer = is.readInt();
			s.advanceCount = is.readInt();
			s.score = is.readInt();
			s.level = is.readInt();
			return s;
		}

		public static State of(GameScreen game) throws IOException
		{
			assertTrue(game.quickSave());
			return saved();
		}

		/**
		 * Saves this state and brings it back through Continue, unpaused.
		 */
		public GameScreen play() throws Exception
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream os = new DataOutputStream(bytes);
			for (int i = 0; i < columns; i++) os.write(grid[i]);
			os.writeByte(held);
			os.writeByte(count);
			int[] ints = { cursor, kinds, shiftTimer, advanceTimer, advanceCount, score, level, 0 };
			for (int i = 0; i < ints.length; i++) os.writeInt(ints[i]);
			assertTrue(SingleItemDB.save("QuickSave", bytes.toByteArray()));
			menu(1);
			key(GameScreen.KEY_NUM1);
			return game();
		}
	}
}
