import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. The first start creates the sound engine and the canvas, shows the canvas and runs
 * its game loop in a thread of its own.
 */
public final class Main extends MIDlet
{
	private GameCanvas canvas;

	protected void startApp()
	{
		if (canvas != null)
			return;
		GameCanvas.sound = new SoundEngine();
		canvas = new GameCanvas(this, Display.getDisplay(this));
		Display.getDisplay(this).setCurrent(canvas);
		new Thread(canvas).start();
	}

	protected void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
		GameCanvas.sound.stopAll();
		notifyDestroyed();
	}
}
