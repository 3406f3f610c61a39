/*
 * Tests of the player's controls, physics and combat, each starting from a new game on chapter 1.
 * Keys go in through the canvas and time passes one paint per frame. Position, state and stats are
 * read straight off the sprites.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The player's controls, physics and combat, in play on the first chapter. */
public class PlayTest extends GameHarness
{
	private Sprite player()
	{
		return LevelScene.player;
	}

	private Sprite enemy(int type)
	{
		return LevelScene.findByType(GameLogic.stage.enemies, type);
	}

	@Test
	public void walkJumpOntoTheLedgeAndFall()
	{
		newGameToPlay();
		int x = player().x;
		hold(RIGHT, 10);
		// Ten held frames move the player 40 px.
		assertEquals(x + 40, player().x);
		hold(RIGHT, 30); // stopped by the ledge, two tiles high, at x 160
		// A tolerance of 3 accepts player x from 145 through 151.
		assertEquals(160 - 9, player().x + 3, 3);
		// RIGHT stays held through the jump so the player moves forward onto the ledge.
		canvas.keyPressed(RIGHT);
		press(UP);
		frames(6);
		canvas.keyReleased(RIGHT);
		frames(14);
		assertEquals(95, player().y); // on the ledge
		canvas.keyPressed(RIGHT);
		// The loop waits until the player's y leaves the ledge height of 95.
		while (player().y == 95)
			frames(1); // off its far end
		canvas.keyReleased(RIGHT);
		frames(12);
		// The player lands back at ground height 127.
		assertEquals(127, player().y);
		assertEquals(2, player().state);
	}

	@Test
	public void attacksKillAnEnemyForItsExperience()
	{
		newGameToPlay();
		Sprite e = enemy(10);
		player().x = e.x - 30;
		player().facing = 0;
		e.facing = 1;
		// Presses at most 200 times. Either state 34 or state 0 is accepted for the beaten enemy.
		for (int i = 0; i < 200 && e.state != 34 && e.state != 0; i++)
			press(FIRE);
		assertTrue(e.state == 34 || e.state == 0);
		assertEquals(LevelData.baseScale[0], player().stats[4]);
		assertEquals(1, GameLogic.enemiesDefeated);
	}

	@Test
	public void strangleWorksOnlyFromBehind()
	{
		newGameToPlay();
		Sprite e = enemy(10);
		frames(1);
		// An enemy with facing 0 faces the same way as the player, so its back is turned.
		e.facing = 1; // facing the player: no strangle, an attack instead
		e.setAnim(2);
		player().x = e.x - 20;
		player().facing = 0;
		press(FIRE);
		assertEquals(4, player().state);
		frames(12);
		e.facing = 0; // turned away
		e.x = player().x + 20;
		press(FIRE);
		assertEquals(9, player().state);
		assertEquals(9, e.state);
		// The strangle runs for these frames and leaves the enemy below full life.
		frames(31);
		assertTrue(e.stats[0] < e.stats[1]);
	}

	@Test
	public void skillsTakeEnergyAndAreRefusedWithoutIt()
	{
		newGameToPlay();
		int energy = player().stats[2];
		press('0');
		assertEquals(29, player().state); // dash strike
		// The dash strike costs exactly skillCost(29) energy.
		assertEquals(energy - Sprite.skillCost(29), player().stats[2]);
		frames(12);
		press('9');
		assertEquals(8, player().state); // shadow strike, a black-out
		assertTrue(GameLogic.inMenu);
		frames(20);
		assertFalse(GameLogic.inMenu);
		// Energy is refilled to the maximum before the dart skill is used.
		player().stats[2] = player().stats[3];
		press('7');
		frames(2);
		assertNotNull(LevelScene.findByType(GameLogic.stage.projectiles, 501)); // a dart
		frames(10);
		player().stats[2] = 0;
		// With no energy, the skill is refused and the player stays in state 2.
		press('0');
		assertEquals(2, player().state);
	}

	@Test
	public void starShowsTheSmallMapWhileHeld()
	{
		newGameToPlay();
		canvas.keyPressed('*');
		frames(1);
		// 88 - 40 - 2 = 46. This pixel is white only while '*' is held.
		assertEquals(0xffffff, pixel(88 - 40 - 2, 28));
		canvas.keyReleased('*');
		frames(1);
		assertTrue(pixel(88 - 40 - 2, 28) != 0xffffff);
	}

	@Test
	public void inGameMenuOpensHelpAndReturnsToTitle()
	{
		newGameToPlay();
		press(SOFT_RIGHT);
		assertEquals(42, GameLogic.nextState);
		press(DOWN);
		press(FIRE);
		assertEquals(5, GameCanvas.state);
		press(SOFT_LEFT); // a page on
		press(SOFT_RIGHT);
		assertEquals(-7, GameCanvas.state);
		assertEquals(42, GameLogic.nextState); // the menu again
		press(FIRE); // help again, from its first page
		press(SOFT_LEFT);
		assertEquals(1, GameCanvas.dialog.getPage());
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		assertEquals(41, GameLogic.nextState);
		int x = player().x;
		hold(RIGHT, 4);
		assertTrue(player().x > x);
		press(SOFT_RIGHT);
		press(UP); // round to the last item
		press(FIRE);
		assertEquals(-6, GameCanvas.state);
		assertNull(GameLogic.stage);
	}

	@Test
	public void aFallenPlayerStartsTheLevelAgain()
	{
		newGameToPlay();
		hold(RIGHT, 10);
		player().stats[0] = 0;
		player().setAnim(34);
		// Forty frames let the fall finish. The level then restarts at x 24 with full life and one
		// death counted.
		frames(40);
		assertEquals(41, GameLogic.nextState);
		assertEquals(24, player().x);
		assertEquals(player().stats[1], player().stats[0]);
		assertEquals(1, GameLogic.deaths);
	}

	@Test
	public void platformsCarryThePlayerAndEightTwiceDropsThroughAPlank()
	{
		newGameToPlay();
		enter(18);
		Sprite platform = LevelScene.findByType(LevelScene.items, 200);
		player().x = 176;
		hold(RIGHT, 6); // off the edge onto the moving platform
		assertEquals(127, player().y);
		int x = player().x;
		int from = platform.x;
		frames(10);
		assertEquals(player().x - x, platform.x - from); // carried
		enter(41);
		player().x = 120;
		player().y = 95; // on the plank
		frames(2);
		assertEquals(95, player().y);
		press(DOWN);
		// Two DOWN presses drop the player from the plank at y 95 to the ground at 127.
		press(DOWN);
		frames(12);
		assertEquals(127, player().y);
	}

	@Test
	public void levelUpsFollowTheRuleUpToTheCap()
	{
		newGameToPlay();
		Sprite p = player();
		p.setStats(100, 570, 10, 88, 0, 250, 40, 154);
		// The threshold in stats[5] is 250, so 260 experience gives level 2 with 10 left over.
		// Maximum life rises by 20 and is refilled, energy rises by 8, power by 10 and defense by
		// 4.
		p.gainExp(260);
		assertEquals(2, p.level);
		assertEquals(10, p.stats[4]);
		assertEquals(590, p.stats[1]);
		assertEquals(590, p.stats[0]);
		assertEquals(96, p.stats[3]);
		assertEquals(50, p.power);
		assertEquals(158, p.defense);
		assertEquals(250, p.stats[5]);
		p.gainExp(250);
		assertEquals(3, p.level);
		// The threshold for the level after this one rises to 290.
		assertEquals(290, p.stats[5]);
		p.level = 24;
		p.gainExp(300);
		assertEquals(25, p.level);
		assertEquals(290, p.stats[4]); // the cap takes the old threshold, as handleSelect does
		assertEquals(11290, p.stats[5]);
		p.gainExp(20000);
		assertEquals(25, p.level);
		// At level 25 no further level is gained, and the stored experience stops at the
		// threshold, 11290, instead of reaching 20290.
		assertEquals(11290, p.stats[4]);
	}
}
