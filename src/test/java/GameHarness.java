import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator (no window) once per test class, stops its own loop from
 * painting, and drives a GameCanvas through its key and paint calls, one frame per paint.
 */
public abstract class GameHarness
{
	protected static Main midlet;
	private static GameCanvas shown;
	protected GameCanvas canvas;
	protected Image screen;
	protected Graphics g;

	@Before
	public void startMidlet() throws Exception
	{
		if (midlet == null)
		{
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Main" });
			while (!(GameCanvas.display.getCurrent() instanceof GameCanvas))
				Thread.sleep(20);
			midlet = (Main) MIDletBridge.getCurrentMIDlet();
			shown = (GameCanvas) GameCanvas.display.getCurrent();
			// the MIDlet's own loop stops painting while its canvas is hidden
			shown.hideNotify();
			Thread.sleep(200);
		}
		try
		{
			RecordStore.deleteRecordStore("save");
		} catch (Exception none)
		{
		}
		if (g == null)
		{
			screen = Image.createImage(176, 208);
			g = screen.getGraphics();
		}
		GameCanvas.sound = new SoundEngine();
		// what a new run of the MIDlet starts with
		LevelScene.player = new Sprite((short) 0);
		GameLogic.savedStates = new byte[56][3][40];
		GameLogic.stopAll();
		GameLogic.currentLevel = 0;
		canvas = new GameCanvas(midlet, GameCanvas.display);
	}

	/** A new run of the MIDlet over the same record store. */
	protected void restart()
	{
		GameLogic.release();
		GameCanvas.gameActive = false;
		LevelScene.player = new Sprite((short) 0);
		GameLogic.levelCap = 0;
		canvas = new GameCanvas(midlet, GameCanvas.display);
		toTitle();
	}

	protected void frames(int n)
	{
		for (int i = 0; i < n; i++)
			canvas.paint(g);
	}

	/** Presses and releases a key, a frame each. */
	protected void press(int keyCode)
	{
		canvas.keyPressed(keyCode);
		frames(1);
		canvas.keyReleased(keyCode);
		frames(1);
	}

	/** Holds a key down for n frames. */
	protected void hold(int keyCode, int n)
	{
		canvas.keyPressed(keyCode);
		frames(n);
		canvas.keyReleased(keyCode);
		frames(1);
	}

	/** From the start of the MIDlet through the logos to the title menu. */
	protected void toTitle()
	{
		for (int i = 0; i < 200 && GameCanvas.state != -6; i++)
			frames(1);
	}

	/** From the title menu, with no save, to the briefing of chapter 1 and into play. */
	protected void newGameToPlay()
	{
		toTitle();
		press(-5); // new game (the first item without a save)
		press(-7); // intro story to level select
		press(-5); // chapter 1
		press(-5); // briefing: start
		untilPlay();
	}

	/** The colour of a pixel of the last frame drawn. */
	protected int pixel(int x, int y)
	{
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/** A private field of an object, read as the tests read state that has no accessor. */
	protected static Object field(Object of, String name) throws Exception
	{
		java.lang.reflect.Field f = of.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(of);
	}

	/** Plays on until the level being loaded is in play. */
	protected void untilPlay()
	{
		for (int i = 0; i < 100 && GameLogic.nextState != 41; i++)
			frames(1);
		frames(1);
	}

	/** Into a level of the running game at its record 0, as a fresh start enters it. */
	protected void enter(int level)
	{
		GameLogic.currentLevel = (byte) level;
		GameLogic.targetX = 0;
		GameLogic.targetY = 0;
		GameLogic.nextState = 40;
		untilPlay();
	}

	protected static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
}
