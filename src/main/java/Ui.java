import javax.microedition.lcdui.Font;

/** Holds the font the screens draw their interface text with. */
public final class Ui
{
	private Font font;

	public void setFont(Font font)
	{
		this.font = font;
	}
}
