/*
 * Runs a two-sided block puzzle on a full-screen canvas, with grid holding both halves of the
 * board and the player's cursor sitting between them. A Timer task calls repaint at fps; each
 * paint draws the board and, while the game is neither paused nor over, counts down timers that
 * push random columns in from both outer edges and raise the level. Keys move the cursor, grab
 * matching blocks from the left half and drop them onto the right half for points. resetGame must
 * run before play, and quickSave and quickLoad move the whole state through SingleItemDB under the
 * key QuickSave.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends Effects.FullScreen
{
	private MenuScreen menu;
	private Random random;
	private Timer timer;
	private int fps;
	private TimerTask frameTask;
	/**
	 * Read by showNotify and cleared by hideNotify: unless it is true when the screen becomes
	 * visible, the game starts paused.
	 */
	public boolean reallyStarting = false;
	// flags
	private boolean running;
	private boolean paused;
	/**
	 * Holds PLAYING or GAME_OVER; drawGame sets GAME_OVER and keyPressed reacts to it.
	 */
	private int gameOverFlag;
	private static final int PLAYING = 0;
	private static final int GAME_OVER = 1;
	
	private static final int CELL_WIDTH = 10;
	private static final int CELL_HEIGHT = 10;
	private static int columns = 13;
	/**
	 * Index of the first right-half column; columns 0..middle-1 form the left half. It is
	 * recomputed from the screen width in loadResources, e.g. 13 columns give 7.
	 */
	private static int middle = (columns + 1) / 2;
	/**
	 * Indexed [column][row]. 0 is empty, 1..blockKinds is a block kind, and 7..9 mark a removed
	 * block fading out; each value v is drawn with blockImages[v - 1].
	 */
	private byte[][] grid;
	private byte heldBlock;
	/**
	 * Number of heldBlock blocks grabbed so far; meaningful only while heldBlock is non-zero.
	 */
	private byte heldCount;
	private int cursorRow;
	private int blockKinds;
	/**
	 * Frame countdowns to the next left and right shifts, reloaded from levelSpeeds[level].
	 */
	private int shiftTimer;
	private int advanceTimer;
	private int advanceCount;
	private int score;
	private int level;
	/**
	 * Cycles 0..23 and drives blinking: even frames hide game-over rows and show the held-block
	 * markers.
	 */
	private int animFrame;
	// images
	private Image backgroundImage;
	private Image[] blockImages = new Image[9];
	private Image[] miscImages = new Image[5];
	// level data (speeds)
	private int[][] levelSpeeds =
	{
		{ 200, 400 }, { 180, 360 }, { 160, 320 }, { 140, 280 }, { 120, 240 },
		{ 100, 200 }, { 90, 180 }, { 80, 160 }, { 70, 140 }, { 64, 130 }, 
		{ 58, 120 }, { 52, 110 }, { 48, 105 }, { 45, 100 }, { 42, 96 },
		{ 40, 92 }, { 38, 88 }, { 36, 84 }, { 34, 80 }, { 32, 76 },
		{ 30, 72 }, { 28, 68 }, { 26, 64 }, { 24, 60 }, { 22, 56 },
		{ 20, 52 }, { 18, 48 }, { 16, 44 }
	};
	
	/**
	 * Points per block, indexed by blockKinds - 3, so it covers blockKinds 3 to 6.
	 */
	private int[] scoreMultipliers =
	{
		3, 4, 6, 8
	};
	
	public GameScreen(MenuScreen menu)
	{
		super();
		// The repaint period is 1000 / 6 = 166 ms, and because drawGame counts its timers down
		// once per repaint, game speed is measured in frames.
		this.fps = 6;
		
		this.menu = menu;
		try { loadResources(); }
		catch (Exception e) { e.printStackTrace(); }
	}

	public void pause() 
	{
		if (!running) return;
		paused = true;
		stopTimer();
	}

	public void resume()
	{
		if (!running) return;
		// Only repainting restarts; paused stays true from pause, so the first key press unfreezes
		// the board.
		startTimer();
	}
	
	private void startTimer()
	{
		if (timer == null) timer = new Timer();
		// Cancelling the old task first keeps a single repaint task scheduled when this is called
		// again.
		if (frameTask != null) frameTask.cancel();
		frameTask = new FrameUpdateTask();
		timer.schedule(frameTask, 0, 1000 / fps);
	}
	
	/**
	 * Assumes startTimer has already created frameTask.
	 */
	private void stopTimer() { frameTask.cancel(); }
	
	private void loadResources() throws Exception
	{
		// Grid size follows the screen: width 128 gives 12 columns and middle 6, and height 208
		// gives (208 - 12) / 10 = 19 rows, the top 12 pixels holding the score line.
		columns = getWidth() / CELL_WIDTH;
		middle = (columns + 1) / 2;
		
		System.out.println("MIddle: " + middle);
		
		grid = new byte[columns][(((getHeight() == 146) ? 160 : getHeight()) - 12) / CELL_HEIGHT];
		random = new Random();
		blockImages[0] = GameMidlet.getImage("image1");
		blockImages[1] = GameMidlet.getImage("image2");
		blockImages[2] = GameMidlet.getImage("image3");
		blockImages[3] = GameMidlet.getImage("image4");
		blockImages[4] = GameMidlet.getImage("image5");
		blockImages[5] = GameMidlet.getImage("image6");
		blockImages[6] = GameMidlet.getImage("image7");
		blockImages[7] = GameMidlet.getImage("image8");
		blockImages[8] = GameMidlet.getImage("image9");
		miscImages[0] = GameMidlet.getImage("selector");
		miscImages[1] = GameMidlet.getImage("misc1");
		miscImages[2] = GameMidlet.getImage("misc2");
		miscImages[3] = GameMidlet.getImage("misc3");
		miscImages[4] = GameMidlet.getImage("misc4");
	}
	
	public void showNotify()
	{
		System.out.println("shownotify");
		// Unless a caller set reallyStarting just before showing the screen, returning to it
		// resumes in the paused state.
		if (!reallyStarting) paused = true;
		startTimer();
	}
	
	public void hideNotify()
	{
		System.out.println("hideNtif");
		stopTimer();
		// Cleared so the next showNotify pauses unless reallyStarting is set again.
		reallyStarting = false;
	}
	
	public void newGame()
	{
		resetGame();
		startTimer();
	}
	
	private void resetGame()
	{
		// Difficulty index 0 gives three kinds; the starting level is three times the menu's level
		// index.
		blockKinds = 3 + menu.difficulty.getSelectedIndex();
		level = menu.level.getSelectedIndex() * 3;
		cursorRow = 0;
		heldBlock = 0;
		shiftTimer = levelSpeeds[level][0];
		advanceTimer = levelSpeeds[level][1];
		advanceCount = 0;
		emptyArea();
		// Each row of the fresh board gets one to three random blocks at each outer edge.
		randomFill();
		gameOverFlag = PLAYING;
		score = 0;
		animFrame = 0;
		running = true;
		paused = false;
	}
	
	private void increaseLevel()
	{
		// Caps level at the last levelSpeeds row so the speed lookups stay in range.
		if (level < levelSpeeds.length - 1) level++;
	}
	
	private void addScore(int ballsShot)
	{
		// Example: blockKinds 4 uses multiplier 4, so addScore(3) adds 12.
		score += ballsShot * scoreMultipliers[blockKinds - 3];
	}
	
	public void emptyArea()
	{
		for (int i = 0; i < grid.length; i++)
		{
			for (int j = 0; j < grid[0].length; j++)
			{
				grid[i][j] = 0;
			}
		}
	}
	
	/**
	 * Returns a kind in 1..blockKinds.
	 */
	public byte getRandomBlock() { return (byte) (1 + Math.abs(random.nextInt()) % blockKinds); }
	
	public void randomFill()
	{
		for (int i = 0; i < grid[0].length; i++)
		{
			int k = Math.abs(random.nextInt()) % 3;
			// k from 0..2 fills columns 0..k, giving one to three blocks; the next loop mirrors
			// this from the last column.
			for (int j = k; j >= 0; j--) { grid[j][i] = getRandomBlock(); }
			k = Math.abs(random.nextInt()) % 3;
			for (int j = k; j >= 0; j--) { grid[grid.length - 1 - j][i] = getRandomBlock(); }
		}
	}
	
	private void shiftLeftHalf()
	{
		// Moves columns 0..middle-2 one step toward the centre, overwriting column middle-1, then
		// feeds a new random column in at column 0.
		for (int i = middle - 1; i > 0; i--)
		{
			for (int j = 0; j < grid[0].length; j++)
			{
				grid[i][j] = grid[i - 1][j];
			}
		}
		for (int i = 0; i < grid[0].length; i++)
		{
			grid[0][i] = getRandomBlock();
		}
	}
	
	private void shiftRightHalf()
	{
		// Mirror of shiftLeftHalf: columns middle+1..columns-1 move one step toward the centre,
		// overwriting column middle, and a random column enters at the right edge.
		for (int i = middle; i < columns - 1; i++)
		{
			for (int j = 0; j < grid[0].length; j++)
			{
				grid[i][j] = grid[i + 1][j];
			}
		}
		for (int i = 0; i < grid[0].length; i++)
		{
			grid[columns-1][i] = getRandomBlock();
		}
	}
	
	private void grabBlock()
	{
		int row = cursorRow;
		int col = middle - 1;
		// Scans outward from the left half's innermost column for the nearest block in the cursor
		// row; an empty row grabs nothing.
		while (grid[col][row] == 0) 
		{
			col--;
			if (col == -1) return;
		}

		// An empty hand takes the block and a block of the same kind raises the count; any other
		// kind leaves both the grid and the hand unchanged.
		if (heldBlock == 0)
		{
			heldBlock = grid[col][row];
			grid[col][row] = 0;
			heldCount = 1;
		}
		else if (heldBlock == grid[col][row])
		{
			grid[col][row] = 0;
			heldCount++;
		}
	}
	
	private void dropBlock()
	{
		int row = cursorRow;
		if (heldBlock == 0) return;
		// clear blocks that are still fading out
		for (int i = columns - 1; i >= middle + 1; i--)
		{
			// Markers past their first fading frame are cleared at once so they do not block the
			// landing scan.
			if (grid[i][row] >= 8)
			{
				grid[i][row] = 0;
			}
		}
		
		// col ends on the last empty cell before the first occupied one going right from middle;
		// it stays at middle when column middle+1 is occupied.
		int col = middle;
		while (col < columns - 1)
		{
			if (grid[col + 1][row] != 0)
			{
				break;
			}
			col++;
		}

		// col2 extends over the run of held-kind blocks right after col; col2 == col means the
		// adjacent block does not match.
		int col2 = col;
		while (col2 < columns - 1)
		{
			if (grid[col2 + 1][row] != heldBlock)
			{
				break;
			}
			col2++;
		}

		if (col2 == col) // miss
		{
			Effects.playMissSound();

			// With no empty cell, the held blocks are discarded and the phone vibrates.
			if (col == middle) // no room to drop
			{
				Effects.vibrate();
				heldBlock = 0;
			}
			else
			{
				// A single missed block is placed at the landing cell, while a missed stack scores
				// heldCount and leaves only a fading marker there.
				if (heldCount == 1)
				{
					grid[col][row] = heldBlock;
				}
				else
				{
					addScore(heldCount);

					grid[col][row] = 7; // removed-block marker
				}
			}
		}
		else // match
		{
			// The matched run and the landing cell become fading markers, skipping column middle.
			// Holding two blocks against a matching run scores addScore(3).
			for (int i = col; i <= col2; i++)
			{
				if (i > middle) grid[i][row] = 7; // removed-block marker
			}
			
			Effects.playMatchSound();
			addScore(1 + heldCount);
		}
		
		heldBlock = 0;
	}
	
	private void drawGame(Graphics g)
	{
		try
		{
			// Centres the board horizontally: width 128 with 12 columns shifts it by (128 - 120) /
			// 2 + 1 = 5 pixels.
			if (g.getTranslateX() == 0) g.translate((getWidth() - (grid.length * CELL_WIDTH)) / 2 + 1, 0);
			
			g.setColor(0, 0, 0);
			
			// left side
			for (int i = 0; i < grid[0].length; i++)
			{
				// A row whose two innermost left cells are both filled ends the game; it is drawn
				// only on odd frames so it blinks, and its fading markers stop advancing
				// meanwhile.
				if (grid[middle - 1][i] != 0 && grid[middle - 2][i] != 0)
				{
					gameOverFlag = GAME_OVER;
					if (animFrame % 2 == 0) continue;
				}
				for (int j = 0; j <= middle - 2; j++)
				{
					if (grid[j][i] > 0)
					{
						g.drawImage(blockImages[grid[j][i] - 1], 0 + j * CELL_WIDTH, 12 + i * CELL_HEIGHT, Graphics.LEFT | Graphics.TOP);
					
						// Fading markers advance one step per drawn frame, 7 to 8 to 9, and vanish
						// on reaching 10.
						if (grid[j][i] >= 7) grid[j][i]++;
						if (grid[j][i] == 10) grid[j][i] = 0;
					}
				}
			}

			// right side
			for (int i = 0; i < grid[0].length; i++)
			{
				if (grid[middle][i] != 0 && grid[middle + 1][i] != 0)
				{
					gameOverFlag = GAME_OVER;
					if (animFrame % 2 == 0) continue;
				}
				for (int j = middle + 1; j < grid.length; j++)
				{
					if (grid[j][i] > 0)
					{
						g.drawImage(blockImages[grid[j][i] - 1], j * CELL_WIDTH - 1, 12 + i * CELL_HEIGHT, Graphics.LEFT | Graphics.TOP);

						if (grid[j][i] >= 7) grid[j][i]++;
						if (grid[j][i] == 10) grid[j][i] = 0;
					}
				}
			}

			// The two innermost columns, middle-1 and middle, lie under this strip and are never
			// drawn as blocks.
			for (int i = 0; i < grid[0].length; i++) // middle separator
			{
				g.drawImage(miscImages[1], CELL_WIDTH * (middle - 1) + 1, 12 + i * CELL_HEIGHT, Graphics.LEFT | Graphics.TOP);
				g.drawImage(miscImages[1], CELL_WIDTH * (middle - 1) + 15, 12 + i * CELL_HEIGHT, Graphics.LEFT | Graphics.TOP);
			}

			g.drawImage(miscImages[0], CELL_WIDTH * (middle - 1) + 1, 8 + cursorRow * CELL_HEIGHT, Graphics.LEFT | Graphics.TOP); // selector

			if (heldBlock != 0)
			{
				g.drawImage(blockImages[heldBlock - 1], CELL_WIDTH * (middle - 1) + 4, 12 + cursorRow * CELL_HEIGHT, Graphics.LEFT | Graphics.TOP); // held block
				
				if (animFrame % 2 == 0)
				{
					g.drawImage(miscImages[3], CELL_WIDTH * (middle - 1) + 15, 13 + cursorRow * CELL_HEIGHT, Graphics.LEFT | Graphics.TOP);
					// Same landing scan as dropBlock, so the marker shows where a drop would land.
					int col = middle;
					
					while (col < grid.length - 1)
					{
						if (grid[col+1][cursorRow] != 0) break;
						col++;
					}
					
					if (col > middle - 1)
					{
						g.drawImage(miscImages[4], col * CELL_WIDTH - 1, 12 + cursorRow * CELL_HEIGHT, Graphics.LEFT | Graphics.TOP); // drop target
					}
				}
				
				if (heldCount > 1) // number of held blocks
				{
					g.drawString(Integer.toString(heldCount), CELL_WIDTH * (middle - 1) + 6, cursorRow * CELL_HEIGHT - 2, Graphics.LEFT | Graphics.TOP);
				}
			}
			
			if (animFrame % 2 == 0)
			{
				g.drawImage(miscImages[2], CELL_WIDTH * (middle - 1), 13 + cursorRow * CELL_HEIGHT, Graphics.LEFT | Graphics.TOP);
			}

			g.drawString(menu.str[34] + " " + Integer.toString(score), 0, 0, Graphics.LEFT | Graphics.TOP);
			g.drawString(menu.str[35] + " " + Integer.toString(level), grid.length * CELL_WIDTH - 2, 0, Graphics.RIGHT | Graphics.TOP);

			if (paused) g.drawString(menu.str[22], (grid.length * CELL_WIDTH) / 2, 0, Graphics.TOP | Graphics.HCENTER);

			// Timers advance only while the board is live, once per repaint.
			if (paused || gameOverFlag != PLAYING) { }
			else
			{
				shiftTimer--;
				if (shiftTimer == 0)
				{
					shiftTimer = levelSpeeds[level][0];
					shiftLeftHalf();
				}
				advanceTimer--;
				if (advanceTimer == 0)
				{
					advanceTimer = levelSpeeds[level][1];
					shiftRightHalf();
					advanceCount++;
					// Every ten right-side advances raise the level, which shortens both periods
					// from then on.
					if (advanceCount == 10)
					{
						advanceCount = 0;
						increaseLevel();
					}
				}
			}

			if (gameOverFlag == GAME_OVER)
			{
				g.setColor(255, 255, 255);
				// White box as wide as the message plus 4 pixels, sitting just above the screen
				// centre where the text is bottom-anchored.
				g.fillRect(getWidth() / 2 - g.getFont().stringWidth(menu.str[21]) / 2 - 2, getHeight() / 2 - 20,
						g.getFont().stringWidth(menu.str[21]) + 4, 20);
				
				g.setColor(255, 0, 0);
				g.drawString(menu.str[21], getWidth() / 2, getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
			}
			
			animFrame++;
			if (animFrame == 24) animFrame = 0;
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	public void keyPressed(int keyCode)
	{
		int gameAction = getGameAction(keyCode);
		
		// Any key while paused only unpauses.
		if (paused)
		{
			paused = false;
			return;
		}

		// Any key after game over ends the run and hands the score to the menu.
		if (gameOverFlag == GAME_OVER)
		{
			running = false;
			menu.showGameOver(score);
			return;
		}

		// GAME_OVER has already returned above, so this test always passes and the chain below
		// handles keys 2, 8, 4 and 6 and the arrow actions.
		if (gameOverFlag == PLAYING)
		if (keyCode == KEY_NUM2 || gameAction == Canvas.UP) // up
		{
			if (this.cursorRow > 0) this.cursorRow--;
			return;
		}
		else
		if (keyCode == KEY_NUM8 || gameAction == Canvas.DOWN) // down
		{
			if (this.cursorRow < grid[0].length - 1) this.cursorRow++;
			return;
		}
		else
		if (keyCode == KEY_NUM4 || gameAction == Canvas.LEFT) // left
		{
			grabBlock();
			return;
		}
		else
		if (keyCode == KEY_NUM6 || gameAction == Canvas.RIGHT) // right
		{
			dropBlock();
			return;
		}

		// Key 0 pauses; keys 1, 3, 5, 7 and 9 and fire are ignored; any other key saves and
		// returns to the menu.
		if (keyCode == KEY_NUM0)
		{
			paused = !paused;
			return;
		}
		else
		if (keyCode != KEY_NUM1 &&
			keyCode != KEY_NUM3 &&
			keyCode != KEY_NUM7 &&
			keyCode != KEY_NUM9 &&
			keyCode != KEY_NUM5 &&
			gameAction != Canvas.FIRE)
		{
			exitToMenu();
		}
	}

	public  void keyReleased(int keyCode) { }
	public  void update(Graphics g) { this.paint(g); }
	
	private void exitToMenu()
	{
		// The save happens before running is cleared.
		quickSave();
		running = false;
		menu.showMenu();
	}

	protected void paint(Graphics g)
	{
		int width = getWidth();
		int height = getHeight();

		// Same height substitution as loadResources.
		if (height == 146) height = 160;

		g.setColor(255, 255, 255);
		g.fillRect(0, 0, width, height);

		drawGame(g);
	}
	
	public void cleanUp()
	{
		if (timer != null) timer.cancel();
		// Saves only when a game is in progress.
		if (running) quickSave();
	}
	
	public boolean quickSave()
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		
		if (!writeState(new DataOutputStream(os))) return false;
		if (!SingleItemDB.save("QuickSave", os.toByteArray())) return false;
		
		return true;
	}
	
	public boolean quickLoad()
	{
		byte[] buffer = SingleItemDB.load("QuickSave");
		if (buffer == null) return false;
		
		ByteArrayInputStream is = new ByteArrayInputStream(buffer);
		if (!readState(new DataInputStream(is))) return false;
		
		// Deleting after a successful read means a save is restored at most once.
		SingleItemDB.delete("QuickSave");
		
		return true;
	}
	
	private boolean writeState(DataOutputStream os)
	{
		try
		{
			// Layout: every grid cell, column by column, then heldBlock and heldCount as bytes,
			// then eight ints; readState reads them in the same order. A 12 by 19 grid writes 228
			// + 2 + 32 = 262 bytes.
			for (int i = 0; i < grid.length; i++)
			{
				for (int j = 0; j < grid[0].length; j++)
				{
					os.writeByte(grid[i][j]);
				}
			}

			os.writeByte(heldBlock);
			os.writeByte(heldCount);
			os.writeInt(cursorRow);

			os.writeInt(blockKinds);
			os.writeInt(shiftTimer);
			os.writeInt(advanceTimer);
			os.writeInt(advanceCount);
			os.writeInt(score);
			os.writeInt(level);
			
			os.writeInt(animFrame);
			
			return true;
		}
		catch (Exception e) { return false; }
	}
	
	private boolean readState(DataInputStream is)
	{
		// resetGame sets defaults and running = true before the fields are overwritten; the grid
		// is read in the current screen's dimensions, so the save must come from the same size.
		resetGame();
		
		try
		{
			for (int i = 0; i < grid.length; i++)
			{
				for (int j = 0; j < grid[0].length; j++)
				{
					grid[i][j] = is.readByte();
				}
			}
			
			heldBlock = is.readByte();
			heldCount = is.readByte();
			cursorRow = is.readInt();
			
			blockKinds = is.readInt();
			shiftTimer = is.readInt();
			advanceTimer = is.readInt();
			advanceCount = is.readInt();
			score = is.readInt();
			level = is.readInt();
			
			animFrame = is.readInt();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
		// The restored game starts paused until a key is pressed.
		paused = true;
		startTimer();
		
		return true;
	}
	
	private class FrameUpdateTask extends TimerTask
	{
		/**
		 * Each tick only requests a repaint; paint does both the drawing and the game stepping.
		 */
		public void run() { repaint(); }
	}

}
