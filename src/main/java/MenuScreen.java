import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public class MenuScreen implements CommandListener
{
	/**
	 * GameScreen reads 21 (game over), 22 (paused), 34 (score) and 35 (level); 23..32 name the
	 * starting levels; the empty slots are free.
	 */
	public String[] str =
	{
		"Menu", "New game", "Continue", "Options", "Exit",
		"Back", "Sound", "Vibration", "Lights", "Off",
		"On", "Difficulty", "Easy", "Normal", "Hard",
		"Expert", "Starting level", "No saved game", "", "",
		"", "Game over", "Paused", "0", "3",
		"6", "9", "12", "15", "18",
		"21", "24", "27", "", "Score",
		"Level"
	};
	public ChoiceGroup difficulty;
	public ChoiceGroup level;
	private ChoiceGroup sound;
	private ChoiceGroup vibra;
	private ChoiceGroup light;
	private List mainMenu;
	private Form options;
	private GameScreen game;
	
	public MenuScreen()
	{
		Effects.Init();
		
		mainMenu = new List(str[0], Choice.IMPLICIT, new String[] { str[1], str[2], str[3], str[4] }, null);
		mainMenu.setCommandListener(this);
		
		String[] onOff = { str[9], str[10] };
		sound = new ChoiceGroup(str[6], Choice.EXCLUSIVE, onOff, null);
		vibra = new ChoiceGroup(str[7], Choice.EXCLUSIVE, onOff, null);
		light = new ChoiceGroup(str[8], Choice.EXCLUSIVE, onOff, null);
		// Choice i gives 3 + i kinds of block.
		difficulty = new ChoiceGroup(str[11], Choice.EXCLUSIVE, new String[] { str[12], str[13], str[14], str[15] }, null);
		String[] levels = new String[10];
		System.arraycopy(str, 23, levels, 0, levels.length);
		level = new ChoiceGroup(str[16], Choice.EXCLUSIVE, levels, null);
		
		options = new Form(str[3]);
		// A switch is offered only where the phone has that effect; one not offered stays off.
		if (Effects.hasSound) options.append(sound);
		if (Effects.hasVibra) options.append(vibra);
		if (Effects.hasLight) options.append(light);
		options.append(difficulty);
		options.append(level);
		options.addCommand(new Command(str[5], Command.BACK, 1));
		options.setCommandListener(this);
		
		game = new GameScreen(this);
		showMenu();
	}
	
	public void commandAction(Command c, Displayable d)
	{
		if (d == options)
		{
			Effects.sound = sound.getSelectedIndex() == 1;
			Effects.vibra = vibra.getSelectedIndex() == 1;
			Effects.light = light.getSelectedIndex() == 1;
			Effects.setLight(true);
			showMenu();
			return;
		}
		
		switch (mainMenu.getSelectedIndex())
		{
			case 0:
				// Set before the game is shown, so showNotify does not pause the new game.
				game.reallyStarting = true;
				GameMidlet.instance.setDisplayable(game);
				game.newGame();
				break;
			case 1:
				if (game.quickLoad()) GameMidlet.instance.setDisplayable(game);
				else showAlert(str[2], str[17]);
				break;
			case 2:
				GameMidlet.instance.setDisplayable(options);
				break;
			case 3:
				GameMidlet.quitApp();
				break;
		}
	}
	
	public void showMenu() { GameMidlet.instance.setDisplayable(mainMenu); }
	
	public void showGameOver(int score) { showAlert(str[21], str[34] + " " + score); }
	
	/**
	 * The alert stays until a key dismisses it, then the main menu shows.
	 */
	private void showAlert(String title, String text)
	{
		Alert alert = new Alert(title, text, null, AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(GameMidlet.instance).setCurrent(alert, mainMenu);
	}
	
	public void cleanUp() { game.cleanUp(); }
}
