/*
 * Tests of the screens before play, each driven from a fresh run of the MIDlet. They cover the
 * logos, the title menu's wrapping, help and about, achievements, exit, sound, the new-game path
 * and pausing. Screens are told apart by GameCanvas.state and by pixels of the 176 by 208 frame.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The screens before play, each driven from the start of the MIDlet. */
public class ScreensTest extends GameHarness
{
	@Test
	public void logosShowInTurnThenTheTitleMenu()
	{
		frames(2);
		// Each logo holds the centre pixel for about 30 frames, and the title appears after 93
		// frames.
		assertEquals(0xc82828, pixel(88, 104));
		frames(30);
		assertEquals(0x2878c8, pixel(88, 104));
		frames(30);
		assertEquals(0x28a03c, pixel(88, 104));
		frames(31);
		assertEquals(-6, GameCanvas.state);
		assertEquals(0x483f36, pixel(5, 5)); // title.png
	}

	@Test
	public void titleMenuStepsBothWaysAndWraps()
	{
		toTitle();
		press(LEFT); // from "new game", the first item, round to the last: exit
		press(FIRE);
		assertEquals(-9, GameCanvas.state);
		press(SOFT_RIGHT);
		assertEquals(-6, GameCanvas.state);
		// RIGHT wraps from the last item back to the first.
		press(RIGHT); // the menu is still on exit, the last item: round to new game
		press(FIRE);
		assertEquals(3, GameCanvas.state);
	}

	@Test
	public void helpPagesWithTheLeftSoftKeyAndReturns()
	{
		toTitle();
		press(RIGHT);
		press(FIRE);
		TextBox help = GameCanvas.dialog;
		assertTrue(help.getPageCount() > 1);
		for (int i = 1; i < help.getPageCount(); i++)
			press(SOFT_LEFT);
		assertEquals(help.getPageCount() - 1, help.getPage());
		// On the last page, the left soft key goes back one page instead of forward.
		press(SOFT_LEFT); // the hint is now "previous page"
		assertEquals(help.getPageCount() - 2, help.getPage());
		press(SOFT_RIGHT);
		assertEquals(-6, GameCanvas.state);
		press(RIGHT); // about, after help
		press(FIRE);
		assertEquals(4, GameCanvas.state);
		press(SOFT_RIGHT);
		assertEquals(-6, GameCanvas.state);
	}

	@Test
	public void achievementsSwitchBetweenChaptersAndStats() throws Exception
	{
		toTitle();
		for (int i = 0; i < 3; i++)
			press(RIGHT);
		press(FIRE);
		assertEquals(9, GameCanvas.state);
		assertTrue(((String) field(GameCanvas.dialog, "text")).startsWith("第一章"));
		press(LEFT);
		// With nothing defeated, the stats page starts with its first label and 0.
		assertTrue(((String) field(GameCanvas.dialog, "text")).startsWith(GameTextData.summaryStatLabels[0] + "  0"));
		press(RIGHT);
		assertTrue(((String) field(GameCanvas.dialog, "text")).startsWith("第一章"));
		press(SOFT_RIGHT);
		assertEquals(-6, GameCanvas.state);
	}

	@Test
	public void exitAsksThenEndsTheMidlet() throws Exception
	{
		toTitle();
		press(LEFT);
		press(FIRE);
		press(SOFT_RIGHT);
		assertEquals(-6, GameCanvas.state);
		press(FIRE); // still on exit
		press(SOFT_LEFT);
		// Waits up to 100 × 20 ms for the emulator to stop running this MIDlet.
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++)
			Thread.sleep(20);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void soundOffTurnsTheEngineOff()
	{
		toTitle();
		// Sound is the fifth item, four steps to the right.
		for (int i = 0; i < 4; i++)
			press(RIGHT);
		assertTrue(GameCanvas.sound.isOn());
		press(FIRE);
		assertFalse(GameCanvas.sound.isOn());
	}

	@Test
	public void newGameLeadsThroughStoryAndLevelSelectToTheBriefing()
	{
		toTitle();
		press(FIRE);
		assertEquals(3, GameCanvas.state);
		press(SOFT_RIGHT);
		assertEquals(53, GameCanvas.state);
		press(SOFT_LEFT);
		assertEquals(7, GameCanvas.state);
		press(SOFT_RIGHT);
		assertEquals(53, GameCanvas.state);
		press(SOFT_RIGHT);
		assertEquals(-6, GameCanvas.state);
	}

	@Test
	public void hidingPausesAndAnyKeyReturns()
	{
		toTitle();
		press(RIGHT);
		press(FIRE);
		// Hiding the canvas makes the next frame show the pause screen, state 66. A key then
		// returns to help, state 5.
		canvas.hideNotify();
		frames(1);
		assertEquals(66, GameCanvas.state);
		press(-3);
		assertEquals(5, GameCanvas.state);
	}
}
