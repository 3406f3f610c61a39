/*
 * Tests for play on the first chapter and on later chapters. Each test reaches play either by a
 * new game or by playChapter, sets sprite fields directly, and then steps frames to check combat
 * damage, item effects, keys and doors, switches and altars, traps, and shots. The sprites live in
 * static arrays of GameLogic.stage and LevelScene, so a test reads them back after the frames run.
 * The harness resets this shared state before each test.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Enemies, items, locks, switches, traps and projectiles in play. */
public class ItemsTest extends GameHarness
{
	private Sprite player()
	{
		return LevelScene.player;
	}

	/** From level select straight into a chapter. */
	private void playChapter(int chapter)
	{
		GameLogic.currentLevel = -1;
		GameLogic.levelCap = (byte) chapter;
		LevelScene.player.setStats(570, 570, 88, 88, 0, 250, 40, 154);
		GameLogic.refresh();
		restart();
		press(FIRE); // continue: level select on this chapter
		press(FIRE);
		GameLogic.targetX = 0;
		press(FIRE);
		untilPlay();
	}

	private boolean dialogShown()
	{
		// Play is taken to be showing a message when the stage's first play action is 1.
		return GameLogic.stage.playAction[0] == 1;
	}

	@Test
	public void hitsTakePowerLessDefenseAndDeathGivesExperience()
	{
		newGameToPlay();
		Sprite e = LevelScene.findByType(GameLogic.stage.enemies, 13);
		Sprite p = player();
		int life = e.stats[0];
		e.defense = 50;
		e.hit(p, 3);
		// Damage is the attacker's power less a fifth of the target's defense. Here a defense of
		// 50 takes 10 off the blow.
		assertEquals(life - (p.power - 10), e.stats[0]);
		assertEquals(6, e.state);
		assertEquals(16, e.pushDistance);
		e.hit(p, 300); // a blow no one survives
		assertEquals(34, e.state);
		// The player starts with no experience, so after this kill stats[4] holds exactly the
		// first entry of baseScale.
		assertEquals(LevelData.baseScale[0], p.stats[4]);
		assertEquals(1, GameLogic.enemiesDefeated);
		int hurt = p.stats[0];
		Sprite shooter = new Sprite((short) 11);
		shooter.power = 100;
		p.hit(shooter, 3);
		// The same rule runs the other way: 100 power less the player's defense divided by 5.
		assertEquals(hurt - (100 - p.defense / 5), p.stats[0]);
	}

	@Test
	public void theGuardBlocksBlowsWhileWalkingButNotWhileStanding()
	{
		// A guard in animation 1 turns the blow into state 37 and loses no life. In animation 2,
		// with the player 30 px away, the same attack lands.
		playChapter(2);
		Sprite guard = LevelScene.findByType(GameLogic.stage.enemies, 17);
		Sprite p = player();
		guard.setAnim(1);
		guard.facing = 1; // walking at the player, not yet in its reach
		p.x = guard.x - 40;
		p.facing = 0;
		int life = guard.stats[0];
		press(FIRE);
		frames(3);
		assertEquals(37, guard.state);
		assertEquals(life, guard.stats[0]);
		// These 12 frames let the first attack finish before the second press.
		frames(12);
		guard.setAnim(2);
		guard.x = p.x + 30;
		press(FIRE);
		frames(3);
		assertTrue(guard.stats[0] < life);
	}

	@Test
	public void potionsAndPillsDoWhatTheirMessagesSay()
	{
		newGameToPlay();
		Sprite p = player();
		int[] ids = { 202, 203, 204, 205, 206, 207, 208, 209, 240 };
		// Energy starts at 10 of 88, so the energy potion (202) is seen to fill it, and the life
		// potion (204) is seen to refill life to 570.
		p.setStats(100, 570, 10, 88, 0, 250, 40, 154);
		for (int i = 0; i < ids.length; i++)
		{
			Sprite item = new Sprite((short) ids[i]);
			item.setAnim(6); // touched
			// A touched item uses itself up in one tick, ending in state 0.
			item.tick();
			assertEquals(0, item.state);
			if (ids[i] == 202)
				assertEquals(88, p.stats[2]);
			if (ids[i] == 204)
				assertEquals(570, p.stats[0]);
		}
		// Together the items raise power from 40 to 50, maximum energy from 88 to 108 and maximum
		// life from 570 to 620.
		assertEquals(50, p.power);
		assertEquals(108, p.stats[3]);
		assertEquals(620, p.stats[1]);
		assertEquals(10, p.critRate);
		assertTrue(GameLogic.canUseMummso);
		assertEquals(ids.length, GameLogic.itemsTaken);
		p.stats[2] = 0;
		Sprite small = new Sprite((short) 203);
		small.setAnim(6);
		small.tick();
		// Item 203 restores a third of maximum energy: 108 / 3 = 36.
		assertEquals(108 / 3, p.stats[2]);
	}

	@Test
	public void theRedKeyOpensTheRedDoorWhichBlocksWithoutIt()
	{
		newGameToPlay();
		Sprite p = player();
		Sprite door = LevelScene.findByType(LevelScene.items, 226);
		p.x = 430;
		hold(RIGHT, 10);
		// The player is stopped 17 px (8 + 9) before the door's x, and the door shows its message
		// in state 2.
		assertEquals(door.x - 8 - 9, p.x); // stopped in front of the door
		assertTrue(dialogShown());
		assertEquals(2, door.state);
		hold(LEFT, 10); // back over the key at 400
		// Walking back over the key at 400 removes it (state 0) and counts one red key.
		assertEquals(0, LevelScene.findByType(LevelScene.items, 210).state);
		assertEquals(1, GameLogic.keysHeld[0]);
		hold(RIGHT, 20);
		assertEquals(0, door.state);
		assertTrue(p.x > door.x);
	}

	@Test
	public void aSwitchOpensItsDoorAndAltarsOpenTheirsOnlyWhenAllAreLit()
	{
		newGameToPlay();
		enter(1);
		Sprite door = LevelScene.findByType(LevelScene.items, 228);
		player().x = 130;
		// Walking over the switch opens door 228 to state 3 with width 0, so it no longer blocks.
		hold(RIGHT, 10); // over the switch at 150
		frames(2);
		assertEquals(3, door.state);
		assertEquals(0, door.width);
		playChapter(6);
		door = LevelScene.findByType(LevelScene.items, 228);
		Sprite[] altars = { LevelScene.items[0], LevelScene.items[1] };
		altars[0].setAnim(6);
		// Lighting one of the two altars puts that altar in state 3 but leaves the door shut in
		// state 2. Only the second altar opens it.
		frames(3);
		assertEquals(3, altars[0].state);
		assertEquals(2, door.state);
		altars[1].setAnim(6);
		frames(3);
		assertEquals(3, door.state);
	}

	@Test
	public void trapsHurtAndShotsHurt()
	{
		newGameToPlay();
		Sprite p = player();
		int life = p.stats[0];
		// 17 * 16 + 12 = 284, which lies inside tile column 17, the trap.
		p.x = 17 * 16 + 12; // over the trap pit
		frames(1);
		assertEquals(6, p.state);
		// A trap takes a tenth of maximum life, so 570 maximum life costs 57.
		assertEquals(life - p.stats[1] / 10, p.stats[0]);
		// These 30 frames let the hurt state pass before the shot is fired.
		frames(30);
		life = p.stats[0];
		GameLogic.stage.spawnProjectile(500, 1, p.x - 30, p.y - 20, 0, 40, 100);
		frames(6);
		assertTrue(p.stats[0] < life);
		assertEquals(0, LevelScene.findByType(GameLogic.stage.projectiles, 500).state); // the shot ended
	}

	@Test
	public void shootersShootAndEnemiesFightBack()
	{
		playChapter(1);
		Sprite shooter = LevelScene.findByType(GameLogic.stage.enemies, 15);
		Sprite p = player();
		p.x = shooter.x - 80;
		shooter.facing = 1;
		int life = p.stats[0];
		// The loop waits up to 60 frames for the shot to land and stops as soon as life drops.
		for (int i = 0; i < 60 && p.stats[0] == life; i++)
			frames(1);
		assertTrue(p.stats[0] < life);
		Sprite swordsman = LevelScene.findByType(GameLogic.stage.enemies, 16);
		p.x = swordsman.x - 20;
		swordsman.facing = 1;
		life = p.stats[0];
		for (int i = 0; i < 60 && p.stats[0] == life; i++)
			frames(1);
		assertTrue(p.stats[0] < life);
	}
}
