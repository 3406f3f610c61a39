/*
 * Tests that build a LevelScene straight from a map file, skipping the menus. They check what
 * loadLevel fills in: items, enemies, start points, ice walls, tiles and solid tiles. They also
 * check that a missing or overfull file prints a message instead of failing. The last test walks
 * every unlocked chapter through the menus and checks that the camera stays between 0 and the map
 * width less the 176 px screen.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Loading the shipped levels: maps, sprites, doors, saved states, and the camera in play. */
public class LevelTest extends GameHarness
{
	private LevelScene load(int level, String file)
	{
		// The level number is set before loading because the saved states are indexed by level.
		// The first test writes savedStates[1] and then loads level 1.
		GameLogic.currentLevel = (byte) level;
		LevelScene scene = new LevelScene();
		GameLogic.stage = scene;
		scene.loadLevel(file);
		// Sprites are animated for startRow + 1 steps, numbered 0 through startRow.
		for (int step = 0; step <= scene.startRow; step++)
			scene.animateSprites(step);
		return scene;
	}

	@Test
	public void aShippedMapFillsSpritesDoorsAndStartPointsAndAppliesSavedStates() throws Exception
	{
		GameLogic.savedStates[1][0][0] = -1; // the switch was taken away
		GameLogic.savedStates[1][0][1] = 2; // the door was left open (state 3)
		LevelScene scene = load(1, "/level1.txt");
		assertEquals(2, LevelScene.items.length);
		assertEquals(225, LevelScene.items[0].id);
		assertEquals(0, LevelScene.items[0].state);
		assertEquals(228, LevelScene.items[1].id);
		assertEquals(3, LevelScene.items[1].state);
		assertEquals(300, LevelScene.items[1].x);
		assertEquals(1, LevelScene.items[1].dialogue);
		assertEquals(11, scene.enemies[0].id);
		assertEquals(220, scene.enemies[0].x);
		assertEquals(127, scene.enemies[0].y);
		assertEquals(14, scene.enemies[1].id);
		// startPoint and iceWallLocations have no accessor, so they are read by reflection.
		int[] start = (int[]) field(scene, "startPoint");
		assertEquals(1, start[0]);
		assertEquals(80, start[1]);
		scene = load(41, "/level41.txt");
		int[] walls = (int[]) field(scene, "iceWallLocations");
		assertEquals(1, walls[0]);
		assertEquals(200, walls[1]);
		assertEquals(512, GameLogic.cameraBoundsX);
		assertNotNull(Assets.images[GameCanvas.hitDigitsImage == -1 ? Assets.load("num1") : GameCanvas.hitDigitsImage]);
	}

	@Test
	public void aMissingFileOrTooManyTrapsEndInTheMessageNotACrash()
	{
		// Captures standard output so the printed messages can be checked. The finally block puts
		// System.out back even when an assertion fails.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try
		{
			LevelScene scene = load(0, "/no-such-level.txt");
			// A missing file leaves no items and reads every tile as 0.
			assertEquals(0, LevelScene.items.length);
			assertEquals(0, scene.getTile(10, 10));
			load(0, "/traps.txt");
		} finally
		{
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("map /no-such-level.txt not loaded"));
		assertTrue(printed.toString().contains("lableManage  Debug  ==555"));
	}

	@Test
	public void spawnTilesDoNotCutTheLoadShort()
	{
		LevelScene scene = load(0, "/spawns.txt");
		assertEquals(205, LevelScene.items[0].id);
		assertEquals(10, scene.enemies[0].id);
	}

	@Test
	public void tilesAndSolidTilesOfALoadedMap()
	{
		LevelScene scene = load(0, "/level0.txt");
		assertEquals(1, scene.getTile(5, 130)); // ground
		assertEquals(0, scene.getTile(5, 100)); // air
		assertEquals(4, scene.getTile(165, 100)); // the ledge
		assertEquals(2, scene.getTile(17 * 16, 130)); // a trap
		assertEquals(0, scene.getTile(-20, 130)); // outside the map
		// The tile kinds found here are 0 for air, 1 for ground and 4 for the ledge.
		assertEquals(0, scene.findSolidTile(100, 127, 16, 40, 1));
		assertEquals(1, scene.findSolidTile(100, 128, 16, 0, 1));
		assertEquals(4, scene.findSolidTile(160, 127, 18, 40, 0));
		assertEquals(0, scene.findSolidTile(17 * 16 + 16, 128, 8, 0, 1)); // traps do not hold
	}

	@Test
	public void everyUnlockedChapterLoadsWithProgressAndTheViewStaysInTheMap()
	{
		GameLogic.currentLevel = -1;
		GameLogic.levelCap = 9;
		GameLogic.refresh();
		toTitle();
		press(FIRE); // continue
		int[] starts = { 0, 7, 12, 18, 24, 30, 35, 41, 46, 51 };
		for (int chapter = 0; chapter < 10; chapter++)
		{
			assertEquals(53, GameCanvas.state); // on the highest chapter
			// The menu opens on chapter 9, so chapter c takes 9 - c UP presses.
			for (int i = chapter; i < 9; i++)
				press(UP);
			press(FIRE);
			press(FIRE);
			assertEquals(40, GameLogic.nextState);
			assertEquals(0xffffff, pixel(36, 112)); // the progress bar
			untilPlay();
			// starts holds the first level of each chapter, and the difficulty equals the chapter
			// index.
			assertEquals(starts[chapter], GameLogic.currentLevel);
			assertEquals(chapter, GameLogic.difficulty);
			assertTrue(GameLogic.stage.enemies.length > 0);
			Sprite p = LevelScene.player;
			assertTrue(Camera.x >= 0 && Camera.x <= GameLogic.cameraBoundsX - 176);
			// With the player 40 px from the map's end, the camera is pinned at cameraBoundsX -
			// 176. At x 30 it is pinned at 0.
			p.x = GameLogic.cameraBoundsX - 40;
			frames(1);
			assertEquals(GameLogic.cameraBoundsX - 176, Camera.x);
			p.x = 30;
			frames(1);
			assertEquals(0, Camera.x);
			press(SOFT_RIGHT);
			press(UP);
			press(FIRE); // back to the title
			GameLogic.currentLevel = -1; // as if the chapter had been left at its end
			// Saving with no level in progress makes continue open level select again, so the
			// loop's check for state 53 holds.
			GameLogic.refresh();
			press(FIRE); // continue
		}
	}
}
