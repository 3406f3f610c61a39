/*
 * Tests of the save in the record store. Each test writes state with GameLogic.refresh, starts a
 * new run with restart, and drives the title menu or reads the state back with GameLogic.prepare.
 * The harness deletes the "save" store before each test, so every test starts with no save.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The save in the record store, through the title menu, continue, new game and achievements. */
public class SaveTest extends GameHarness
{
	@Test
	public void continueAppearsOnceALevelWasStartedAndResumesIt()
	{
		toTitle();
		assertFalse(GameLogic.hasSaveFile());
		press(FIRE); // the first item is new game
		assertEquals(3, GameCanvas.state);
		press(SOFT_RIGHT);
		press(FIRE);
		// Starting a level is what writes the first save.
		press(FIRE); // the level starts
		assertTrue(GameLogic.hasSaveFile());
		restart();
		// Continue resumes the saved level 0 at its start, x 24, and ignores the 5 set in memory.
		GameLogic.currentLevel = 5;
		press(FIRE); // the first item is now continue
		untilPlay();
		assertEquals(-7, GameCanvas.state);
		assertEquals(0, GameLogic.currentLevel);
		assertEquals(24, LevelScene.player.x);
	}

	@Test
	public void continueWithNoLevelInProgressOpensLevelSelectAtTheHighestChapter() throws Exception
	{
		GameLogic.currentLevel = -1;
		GameLogic.levelCap = 3;
		GameLogic.refresh();
		restart();
		press(FIRE);
		assertEquals(53, GameCanvas.state);
		assertEquals(3, GameLogic.levelCap);
		// levelIndex has no accessor, so it is read by reflection.
		assertEquals((byte) 3, field(canvas, "levelIndex"));
	}

	@Test
	public void newGameOverASaveAsksBeforeResetting()
	{
		GameLogic.currentLevel = -1;
		GameLogic.levelCap = 2;
		LevelScene.player.level = 7;
		GameLogic.refresh();
		restart();
		// With a save, LEFT wraps from the first item to new game, the last item.
		press(LEFT); // new game, the last item with a save
		press(FIRE);
		assertEquals(-8, GameCanvas.state);
		press(SOFT_RIGHT);
		assertEquals(-6, GameCanvas.state);
		// Declining the prompt leaves the save untouched, as the reload shows.
		GameLogic.prepare();
		assertEquals(2, GameLogic.levelCap);
		assertEquals(7, LevelScene.player.level);
		press(FIRE);
		press(SOFT_LEFT);
		assertEquals(3, GameCanvas.state);
		GameLogic.levelCap = 5;
		// Once new game is confirmed, the reloaded save gives level cap 0 and player level 1, even
		// though 5 was set in memory.
		GameLogic.prepare();
		assertEquals(0, GameLogic.levelCap);
		assertEquals(1, LevelScene.player.level);
	}

	@Test
	public void achievementsShowTheSavedChaptersAndStats() throws Exception
	{
		GameLogic.currentLevel = -1;
		// Only flag 0 is set, so the first chapter's line differs from the second chapter's
		// dashes.
		GameCanvas.achievementFlags[0] = 1;
		GameLogic.enemiesDefeated = 7;
		GameLogic.refresh();
		GameLogic.stopAll();
		restart();
		for (int i = 0; i < 3; i++)
			press(RIGHT);
		press(FIRE);
		assertEquals(9, GameCanvas.state);
		String chapters = (String) field(GameCanvas.dialog, "text");
		assertTrue(chapters.startsWith("第一章    城门   已通关|第二章    竹林   -------"));
		// LEFT switches to the stats page, which shows the 7 enemies defeated.
		press(LEFT);
		assertTrue(((String) field(GameCanvas.dialog, "text")).startsWith("击败敌人  7|"));
	}

	@Test
	public void whatIsWrittenComesBackAndNoSaveReadsAsNone()
	{
		GameLogic.prepare();
		// With no save, prepare leaves confirmed false and player level 1.
		assertFalse(GameLogic.confirmed);
		assertEquals(1, LevelScene.player.level);
		GameLogic.currentLevel = 12;
		GameLogic.elapsed = 345;
		GameLogic.levelCap = 4;
		GameLogic.chaptersCleared = 4;
		GameLogic.iceWallOpen = true;
		GameLogic.unlocked[GameLogic.slotOf(29)] = true;
		GameLogic.savedStates[12][0][3] = -1;
		LevelScene.player.setStats(300, 600, 40, 96, 120, 290, 60, 160);
		LevelScene.player.level = 3;
		GameLogic.refresh();
		GameLogic.stopAll();
		GameLogic.prepare();
		assertTrue(GameLogic.confirmed);
		// The saved level returns as nextStage, and the elapsed count returns as nextCount.
		assertEquals(12, GameLogic.nextStage);
		assertEquals(345, GameLogic.nextCount);
		assertEquals(4, GameLogic.levelCap);
		assertEquals(4, GameLogic.chaptersCleared);
		assertTrue(GameLogic.iceWallOpen);
		assertTrue(GameLogic.unlocked[GameLogic.slotOf(29)]);
		assertEquals(-1, GameLogic.savedStates[12][0][3]);
		assertEquals(3, LevelScene.player.level);
		assertEquals(600, LevelScene.player.stats[1]);
		assertEquals(160, LevelScene.player.defense);
	}
}
