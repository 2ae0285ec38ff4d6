import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shown while MenuScreen is built; it has no timer of its own, as MenuScreen replaces it.
 */
public class splashscreen extends Effects.FullScreen
{
	private Image image = GameMidlet.getImage("splash");

	protected void paint(Graphics g)
	{
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (image != null) g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
	}
}
