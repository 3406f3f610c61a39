/*
 * Drives the game through GameHarness to check level changes: walking past a level edge, the
 * position and facing the player arrives with, item states kept across levels, chapter ends that
 * raise GameLogic.levelCap and save, and gates that hold the player until a condition is met. Each
 * test starts with newGameToPlay, then jumps with enter or walks with hold, and reads the outcome
 * from static game state. After a walk into another level, untilPlay runs before the new position
 * is read.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Level changes, their saved states, story gates and chapter ends. */
public class ExitTest extends GameHarness
{
	/**
	 * LevelScene.player is static, so the Sprite held before a level change is the same one
	 * checked after it, as p in the first test relies on.
	 */
	private Sprite player()
	{
		return LevelScene.player;
	}

	@Test
	public void walkingIntoLevelOneAndBackKeepsWhatWasTaken()
	{
		newGameToPlay();
		Sprite p = player();
		hold(RIGHT, 20); // over the potion at 100
		assertEquals(0, LevelScene.items[0].state);
		// From 610, four frames of RIGHT carry the player out of level 0.
		p.x = 610;
		hold(RIGHT, 4);
		untilPlay();
		assertEquals(1, GameLogic.currentLevel);
		assertEquals(12, p.x);
		assertEquals(0, p.facing); // arrived on the left, facing right
		hold(LEFT, 4);
		untilPlay();
		assertEquals(0, GameLogic.currentLevel);
		assertEquals(620, p.x);
		assertEquals(1, p.facing);
		assertEquals(0, LevelScene.items[0].state); // still taken
		assertEquals(2, LevelScene.items[1].state);
	}

	@Test
	public void theFirstChaptersEndUnlocksTheSecond()
	{
		newGameToPlay();
		enter(1);
		player().x = 450;
		hold(RIGHT, 5);
		assertEquals(53, GameCanvas.state);
		assertEquals(1, GameLogic.levelCap);
		assertEquals("已通关", GameCanvas.achievementStatus[0]);
		assertEquals(1, GameLogic.chaptersCleared);
		assertNull(GameLogic.stage);
		// levelCap is zeroed so that prepare must restore 1 from the save, showing the chapter end
		// was written there.
		GameLogic.levelCap = 0;
		GameLogic.prepare();
		assertFalse(GameLogic.confirmed); // saved with no level in progress
		assertEquals(1, GameLogic.levelCap);
		assertEquals(1, GameCanvas.achievementFlags[0]);
	}

	@Test
	public void levelNinesExitWaitsForItsSoundThenEndsTheChapter()
	{
		newGameToPlay();
		enter(7);
		player().x = 488;
		hold(RIGHT, 4);
		untilPlay();
		assertEquals(9, GameLogic.currentLevel);
		assertEquals(12, player().x);
		player().x = 360;
		canvas.keyPressed(RIGHT);
		// At most 10 frames are run, so the test cannot hang if the player stops moving before
		// passing 364.
		for (int i = 0; i < 10 && player().x <= 364; i++)
			frames(1);
		frames(1); // the first frame that finds the player past the exit
		assertTrue(GameCanvas.sound.isPlaying(0));
		assertEquals(9, GameLogic.currentLevel);
		assertEquals(41, GameLogic.nextState);
		frames(1); // sound 0 is playing: the level changes
		canvas.keyReleased(RIGHT);
		assertEquals(17, GameLogic.currentLevel);
		frames(2);
		assertEquals(53, GameCanvas.state);
		assertEquals(2, GameLogic.levelCap);
	}

	@Test
	public void levelTwentyFourKeepsThePlayerUntilTheJadeIsTaken()
	{
		newGameToPlay();
		enter(24);
		assertEquals(440, player().x);
		assertEquals(1, player().facing);
		player().x = 24;
		hold(LEFT, 4);
		assertEquals(24, GameLogic.currentLevel);
		assertEquals(41, GameLogic.nextState);
		assertTrue(GameLogic.stage.playAction[0] == 1); // "no jade, no leaving"
		Sprite jade = LevelScene.findByType(LevelScene.items, 240);
		// Animation 6 on the jade lets canUseMummso turn true on the next frame, after which the
		// same walk left ends the chapter.
		jade.setAnim(6);
		frames(1);
		assertTrue(GameLogic.canUseMummso);
		hold(LEFT, 4);
		assertEquals(53, GameCanvas.state);
		assertEquals(5, GameLogic.levelCap);
	}

	@Test
	public void anIceWallOpensAndAStartPointSaves()
	{
		newGameToPlay();
		enter(41);
		player().x = 160;
		hold(RIGHT, 6);
		frames(2);
		assertTrue(GameLogic.iceWallOpen);
		assertEquals(-1, GameLogic.reqKeyType);
		assertEquals(41, GameLogic.nextState);
		enter(1);
		player().x = 60;
		hold(RIGHT, 5);
		frames(2);
		assertEquals(-1, GameLogic.reqStartType);
		int savedX = GameLogic.targetX;
		assertTrue(savedX > 60);
		// targetX is zeroed so that its value after prepare can only have come from the save.
		GameLogic.targetX = 0;
		GameLogic.prepare();
		assertTrue(GameLogic.confirmed);
		assertEquals(1, GameLogic.nextStage);
		assertEquals(savedX, GameLogic.targetX);
		assertEquals(-4, GameLogic.savedStates[1][2][0]); // the start point is used
	}

	@Test
	public void theTenthChapterEndsInTheStoryAndTheTitle()
	{
		newGameToPlay();
		enter(51);
		player().x = 480;
		hold(RIGHT, 5);
		// The tenth chapter ends in state 8, not 53, and SOFT_RIGHT leaves it for -6.
		assertEquals(8, GameCanvas.state);
		assertEquals("已通关", GameCanvas.achievementStatus[9]);
		press(SOFT_RIGHT);
		assertEquals(-6, GameCanvas.state);
	}
}
