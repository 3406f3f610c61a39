import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One actor of the level: the player (group 0), an enemy (1), an item (2), an effect (3) or a
 * projectile (4). x, y is the bottom centre. state is the animation and behaviour code: 0 free
 * (pools reuse it), 2 standing, 6 hurt, 34 dying (not drawn, still ticks). The player also walks
 * (1), crouches (3), attacks in a combo (4, 21, 27), strangles (9), is in the air (13) and uses
 * the skills 29 (dash strike), 8 (shadow strike, a black-out), 33 (dart). Facing 0 is right, 1
 * left.
 */
public final class Sprite
{
	public short id;
	public byte group;
	public int state;
	public int x;
	public int y;
	public int prevX;
	public int lastY;
	public int width;
	public int height;
	public byte facing;
	/** Life, maximum life, energy, maximum energy, experience, and the next level's experience. */
	public short[] stats = new short[6];
	public int level = 1;
	public int power;
	public int defense;
	public int critRate;
	public int damage;
	public int mode;
	public int vx;
	public int vy;
	public int pushDistance;
	public byte cooldown;
	public int[] frame = new int[4];
	public int initialState;
	public int spawnTile;
	public int spawnRow;
	public int animFrame;
	public int speed;
	public int moveSpeed;
	public int startTileX;
	public int jumpTimer;
	public int lastIndex;
	public int dialogue;
	public int slot;
	public int keyId;
	public int isRemoved;
	public int soundNameId;
	public int animId;
	public boolean canStomp;
	/** Frames spent in the current state. */
	public int timer;
	private int image = -1;
	private int wait;
	private int dropTimer;
	private int downTapTimer;
	private boolean hitDone;
	private Sprite held;

	public Sprite()
	{
	}

	public Sprite(short id)
	{
		this.id = id;
		group = Registry.groupOf(id);
	}

	public void init(byte group, int state)
	{
		this.group = group;
		setAnim(state);
		vx = 0;
		vy = 0;
		pushDistance = 0;
	}

	/** Places an item or enemy at its spawn point in its starting state; -1 keeps it gone. */
	public void update()
	{
		x = prevX = spawnTile;
		y = lastY = spawnRow;
		setAnim(initialState == -1 ? 0 : initialState > 0 ? initialState : 2);
		if (state == 0)
			width = height = 0;
	}

	public void setAnim(int state)
	{
		this.state = state;
		timer = 0;
		hitDone = false;
	}

	public void setSize(int w, int h)
	{
		width = w;
		height = h;
	}

	public void setStats(int life, int maxLife, int energy, int maxEnergy, int exp, int nextExp, int power, int defense)
	{
		stats[0] = (short) life;
		stats[1] = (short) maxLife;
		stats[2] = (short) energy;
		stats[3] = (short) maxEnergy;
		stats[4] = (short) exp;
		stats[5] = (short) nextExp;
		this.power = power;
		this.defense = defense;
	}

	/** Takes the type's image from the registry and sets the type's default size. */
	public void load(Registry registry)
	{
		image = registry.handleOf(id);
		vx = 0;
		vy = 0;
		canStomp = id == 17;
		if (id == 0)
			setSize(18, 45);
		else if (id == 200 || id == 201 || id == 215)
			setSize(48, 8);
		else if (id == 216 || id >= 226 && id <= 229)
			setSize(16, 96);
		else if (id == 232)
			setSize(16, 24);
		else if (group == 3)
			setSize(id == 405 ? 3 : 6, id == 405 ? 3 : 6);
		else if (group == 4)
			setSize(id == 501 ? 16 : 10, 4);
		else
			setSize(group == 1 ? 20 : 14, group == 1 ? 40 : 14);
	}

	public void tick()
	{
		prevX = x;
		lastY = y;
		timer++;
		switch (group)
		{
			case 0:
				tickPlayer();
				break;
			case 1:
				tickEnemy();
				break;
			case 2:
				tickItem();
				break;
			case 3:
				x += vx;
				y += vy;
				if (timer > (id == 405 ? 10 : 6))
					setAnim(0);
				break;
			default:
				tickProjectile();
				break;
		}
	}

	private static LevelScene scene()
	{
		return GameLogic.stage;
	}

	private static Sprite player()
	{
		return LevelScene.player;
	}

	private boolean onGround()
	{
		return scene().findSolidTile(x, y + 1, width - 2, 0, 1) != 0;
	}

	private boolean blocked()
	{
		return scene().findSolidTile(x, y - 1, width - 2, height - 2, facing == 0 ? 1 : 0) != 0;
	}

	/** Moves by dx unless a solid tile is in the way. */
	private void moveX(int dx)
	{
		int old = x;
		x += dx;
		if (blocked())
			x = old;
	}

	/** Falls or rises by vy a pixel at a time, stopping on solid tiles; true when standing. */
	private boolean fall()
	{
		if (vy < 12)
			vy += 2;
		int step = vy > 0 ? 1 : -1;
		for (int i = Math.abs(vy); i > 0; i--)
		{
			if (step > 0 && onGround())
			{
				vy = 0;
				return true;
			}
			if (step < 0 && scene().findSolidTile(x, y - height - 1, width - 2, 0, 1) != 0)
			{
				vy = 0;
				break;
			}
			y += step;
		}
		return step > 0 && onGround();
	}

	private void knockBack()
	{
		if (pushDistance > 0)
		{
			moveX(facing == 1 ? 4 : -4);
			pushDistance -= 4;
		}
	}

	private void tickPlayer()
	{
		LevelScene scene = scene();
		knockBack();
		GameLogic.inMenu = state == 8 || state == 24 || state == 32 || state == 38;
		if (dropTimer > 0)
			dropTimer--;
		if (downTapTimer > 0)
			downTapTimer--;
		boolean ground = state != 13 && (onGround() || landOnItems());
		switch (state)
		{
			case 34:
				return;
			case 6:
				if (timer > 6)
					setAnim(ground ? 2 : 13);
				break;
			case 9:
				strangle();
				return;
			case 4:
			case 21:
			case 27:
				if (timer >= 2 && timer <= 4 && !hitDone)
					hitDone = scene.checkPlayerHit(this);
				if (timer >= 3 && state != 27 && GameCanvas.isPressed(128))
					setAnim(state == 4 ? 21 : 27);
				else if (timer > 8)
					setAnim(ground ? 2 : 13);
				break;
			case 29:
				moveX(facing == 0 ? 12 : -12);
				scene.updateCollisions();
				if (timer > 8)
					setAnim(2);
				break;
			case 8:
				if (timer > 16)
				{
					for (int i = 0; i < scene.enemies.length; i++)
					{
						Sprite e = scene.enemies[i];
						if (e != null && e.state != 0 && e.state != 34 && e.id != 19 && e.id != 20
								&& GameUtil.withinRange(e.x, x, 100, 0))
						{
							scene.spawnWave((short) e.x, (short) (e.y - (e.height >> 1)), scene.particleSlots, (short) 405, (short) 1, (short) 4);
							e.facing = (byte) (x <= e.x ? 1 : 0);
							e.hit(this, 3);
						}
					}
					setAnim(2);
				}
				break;
			case 33:
				if (timer == 2)
					scene.spawnProjectile(501, 1, x + (facing == 0 ? 12 : -12), y - 24, facing, 30, power);
				if (timer > 5)
					setAnim(2);
				break;
			default:
				control(ground);
				break;
		}
		if (!ground && (state == 1 || state == 2 || state == 3))
			setAnim(13);
		if (state == 13 || !ground)
		{
			if (state == 13)
				moveX(vx);
			if (fall() || vy >= 0 && landOnItems())
			{
				vy = 0;
				vx = 0;
				if (state == 13)
					setAnim(2);
			}
		}
		if (LevelScene.pushOutOfBlock(this) && blocked())
			x = prevX;
		x = Math.max(width >> 1, Math.min(x, (scene.mapWidth << 4) - (width >> 1)));
		touchTraps();
		if (y > (scene.mapHeight << 4) + 100)
		{
			stats[0] = 0;
			setAnim(34);
		}
	}

	/** Lands on a platform item or a resting dart and rides a moving platform. */
	private boolean landOnItems()
	{
		if (dropTimer > 0)
			return false;
		int type = LevelScene.findLandingItem(this);
		if (type != -1)
		{
			for (int i = 0; i < LevelScene.items.length; i++)
			{
				Sprite p = LevelScene.items[i];
				if (p.id == type && p.state != 0 && GameUtil.withinRange(p.x, x, p.width >> 1, 0))
				{
					moveX(p.vx);
					y += p.vy;
				}
			}
			return true;
		}
		return scene().checkBounceLanding(this);
	}

	private void control(boolean ground)
	{
		LevelScene scene = scene();
		height = 45;
		if (ground)
			mode = 0;
		byte[] layout = GameLogic.flipped ? GameLogic.layoutB : GameLogic.layoutA;
		for (int i = 0; layout != null && i < layout.length; i++)
		{
			int skill = GameLogic.spawnIds[i];
			if (layout[i] != -1 && GameCanvas.isPressed(digitBit(layout[i])) && GameLogic.unlocked[GameLogic.slotOf(skill)]
					&& stats[2] >= skillCost(skill))
			{
				stats[2] -= skillCost(skill);
				GameLogic.skillsUsed++;
				setAnim(skill);
				return;
			}
		}
		if (GameCanvas.isPressed(128))
		{
			if (ground)
			{
				scene.findTargetEnemy();
				if (GameLogic.targetEnemyIndex != -1)
				{
					held = scene.enemies[GameLogic.targetEnemyIndex];
					held.setAnim(9);
					x = held.x + (facing == 0 ? -(held.width >> 1) : held.width >> 1);
					GameLogic.strangles++;
					setAnim(9);
					return;
				}
			}
			mode = ground ? state == 3 ? 2 : 0 : 4;
			setAnim(4);
			return;
		}
		if (ground)
		{
			if (GameCanvas.isPressed(2048))
			{
				// a second tap of 8 on a platform item drops through it
				if (downTapTimer > 0 && LevelScene.findLandingItem(this) != -1)
				{
					dropTimer = 8;
					y += 4;
				}
				downTapTimer = 8;
			}
			int jump = GameCanvas.isPressed(256) ? 0 : GameCanvas.isPressed(1) ? -4 : GameCanvas.isPressed(2) ? 4 : -1;
			if (jump != -1)
			{
				vx = jump;
				if (jump != 0)
					facing = (byte) (jump < 0 ? 1 : 0);
				vy = -14;
				setAnim(13);
				return;
			}
			if (GameCanvas.isHeld(2048))
			{
				if (state != 3)
					setAnim(3);
				height = 28;
				return;
			}
		}
		int dir = GameCanvas.isHeld(512) ? -1 : GameCanvas.isHeld(1024) ? 1 : 0;
		if (dir != 0)
		{
			facing = (byte) (dir < 0 ? 1 : 0);
			if (state == 13)
				vx = dir * 4;
			else
			{
				moveX(dir * 4);
				if (state != 1)
					setAnim(1);
			}
		} else if (ground && state != 2)
			setAnim(2);
	}

	private static int digitBit(int digit)
	{
		switch (digit)
		{
			case 1:
				return 1;
			case 3:
				return 2;
			case 7:
				return 4;
			case 9:
				return 8;
			default:
				return 16;
		}
	}

	/** Energy a skill takes from stats[2]. */
	public static int skillCost(int skill)
	{
		return skill == 8 ? 40 : skill == 29 ? 20 : 15;
	}

	/** Holds the enemy from behind, hurting it every frame, for up to 30 frames. */
	private void strangle()
	{
		if (held == null || held.state != 9 || timer > 30 || !LevelScene.retainEnemy(held, this))
		{
			if (held != null && held.state == 9)
				held.setAnim(2);
			held = null;
			setAnim(2);
			return;
		}
		held.hit(this, 1);
	}

	/** A trap pit hurts and throws the player up. */
	private void touchTraps()
	{
		int[] traps = scene().trapPoints;
		for (int i = 0; i + 3 < traps.length; i += 4)
		{
			if (traps[i] != -1 && traps[i + 2] != -1 && x >= traps[i] && x <= traps[i + 2] && y > traps[i + 1]
					&& state != 6 && state != 34)
			{
				stats[0] -= stats[1] / 10;
				vy = -14;
				if (stats[0] <= 0)
				{
					stats[0] = 0;
					setAnim(34);
				} else
					setAnim(6);
				return;
			}
		}
	}

	/** Adds experience and raises the level as handleSelect does, up to level 25. */
	public void gainExp(int exp)
	{
		stats[4] += exp;
		while (stats[4] >= stats[5])
		{
			if (level >= 25)
			{
				stats[4] = stats[5];
				scene().showDialog(LevelScene.getMessage(-6));
				return;
			}
			stats[4] -= stats[5];
			level++;
			if (level == 25)
				stats[4] = stats[5];
			stats[1] += 20;
			stats[0] = stats[1];
			stats[3] += 8;
			stats[2] = stats[3];
			power += 10;
			defense += 4;
			stats[5] = (short) (250 + (level - 1) * (level - 2) * 20);
			GameLogic.setEffect(0, 1, 30);
		}
	}

	private void tickEnemy()
	{
		Sprite p = player();
		if (state == 34)
		{
			if (timer > 12)
				setAnim(0);
			return;
		}
		knockBack();
		fall();
		if (id == 19 || id == 20)
			return;
		switch (state)
		{
			case 6:
				if (timer > 8)
					setAnim(2);
				return;
			case 9:
				if (p.state != 9)
					setAnim(2);
				return;
			case 37:
				if (timer > 10)
					setAnim(2);
				return;
			case 4:
				if (timer == 4)
				{
					if (id == 11 || id == 15)
						scene().spawnProjectile(id == 11 ? 500 : 508, 1, x + (facing == 0 ? width >> 1 : -(width >> 1)),
								y - (height >> 1), facing, 40, power);
					else
						LevelScene.tryHit(this, p);
				}
				if (timer >= 10)
				{
					wait = cooldown > 0 ? cooldown * 5 : 20;
					setAnim(2);
				}
				return;
			default:
				break;
		}
		if (wait > 0)
			wait--;
		int dx = p.x - x;
		// an enemy sees the player only in front of it; otherwise it walks its beat
		if (p.state != 34 && (facing == 0 ? dx >= 0 : dx <= 0) && Math.abs(dx) < 140 && Math.abs(p.y - y) < 64)
		{
			int reach = id == 11 || id == 15 ? 100 : (width >> 1) + (p.width >> 1) + 6;
			if (Math.abs(dx) > reach)
			{
				moveX(dx < 0 ? -2 : 2);
				if (x == prevX || noGroundAhead(dx < 0 ? 1 : 0))
					x = prevX;
				if (state != 1)
					setAnim(1);
			} else if (wait == 0)
				setAnim(4);
			else if (state != 2)
				setAnim(2);
		} else
		{
			moveX(facing == 0 ? 1 : -1);
			if (x == prevX || timer > 60 || noGroundAhead(facing))
			{
				x = prevX;
				facing ^= 1;
				setAnim(1);
			}
			if (state != 1)
				setAnim(1);
		}
		Sprite[] enemies = scene().enemies;
		for (int i = 0; i < enemies.length; i++)
			if (enemies[i] != this && enemies[i] != null && enemies[i].state != 0 && enemies[i].state != 34)
				LevelScene.pushApart(this, enemies[i]);
	}

	/** True when the next step in that direction (0 right, 1 left) is over empty ground. */
	private boolean noGroundAhead(int direction)
	{
		return scene().findSolidTile(x + (direction == 0 ? width >> 1 : -(width >> 1)), y + 1, 2, 0, 1) == 0;
	}

	private boolean hasKey(int key)
	{
		return GameLogic.keysHeld[key - 210] != 0;
	}

	private void tickItem()
	{
		Sprite p = player();
		LevelScene scene = scene();
		if (id == 200 || id == 201)
		{
			// moving platforms travel moveSpeed pixels (48 by default) back and forth
			int step = speed > 0 ? speed : 1;
			if (wait == 0)
				wait = 1;
			lastIndex += step;
			if (lastIndex >= (moveSpeed > 0 ? moveSpeed : 48))
			{
				lastIndex = 0;
				wait = -wait;
			}
			vx = id == 200 ? wait * step : 0;
			vy = id == 201 ? wait * step : 0;
			x += vx;
			y += vy;
			return;
		}
		if (id == 228 && state == 3)
			width = height = 0;
		boolean touching = GameUtil.boxesOverlap(x - (width >> 1) - 4, y - height, width + 8, height, p.x - (p.width >> 1), p.y - p.height,
				p.width, p.height) && p.state != 34;
		if (id == 216 || id == 226 || id == 227 || id == 229)
		{
			if (cooldown > 0)
				cooldown--;
			if (!touching || state != 2)
				return;
			if (id == 216 && hasKey(211) || id == 226 && hasKey(210) || id == 227 && hasKey(212)
					|| id == 229 && hasKey(213) && hasKey(214))
			{
				setAnim(0);
				width = height = 0;
			} else if (cooldown == 0)
			{
				scene.showDialog(LevelScene.getMessage(id));
				cooldown = 30;
			}
			return;
		}
		if (id == 228)
		{
			if (touching && state == 2 && timer % 30 == 1)
				scene.showDialog(LevelScene.getMessage(228));
			return;
		}
		if (state == 6 || state == 2 && touching && id != 215)
			touched();
	}

	/** What an item does when the player touches or dashes through it. */
	private void touched()
	{
		Sprite p = player();
		LevelScene scene = scene();
		if (id == 225 || id == 232)
		{
			if (isRemoved == 0)
			{
				isRemoved = 1;
				// the queue is worked through once a trigger: an event left unmatched counts again
				// with the next one, so a door of jumpTimer 2 opens with the second altar
				scene.queueEvent(228, dialogue, 1);
				if (scene.processEvents())
					scene.showDialog(LevelScene.getMessage(217));
				if (id == 232)
					scene.showDialog(LevelScene.getMessage(232));
			}
			setAnim(3);
			return;
		}
		switch (id)
		{
			case 202:
				p.stats[2] = p.stats[3];
				break;
			case 203:
				p.stats[2] = (short) Math.min(p.stats[3], p.stats[2] + p.stats[3] / 3);
				break;
			case 204:
				p.stats[0] = p.stats[1];
				break;
			case 205:
				p.stats[0] = (short) Math.min(p.stats[1], p.stats[0] + p.stats[1] / 3);
				break;
			case 206:
				p.power += 10;
				break;
			case 207:
				p.stats[3] += 20;
				p.stats[2] += 20;
				break;
			case 208:
				p.stats[1] += 50;
				p.stats[0] += 50;
				break;
			case 209:
				p.critRate += 10;
				break;
			case 240:
				GameLogic.canUseMummso = true;
				break;
			default:
				if (id >= 210 && id <= 214)
					GameLogic.keysHeld[id - 210] = 1;
				break;
		}
		GameLogic.itemsTaken++;
		scene.showDialog(LevelScene.getMessage(id));
		setAnim(0);
	}

	private void tickProjectile()
	{
		LevelScene scene = scene();
		if (state == 3)
		{
			// a dart resting in a wall, something to stand on for a while
			if (timer > 90)
				setAnim(0);
			return;
		}
		x += facing == 0 ? 8 : -8;
		if (id == 501)
		{
			for (int i = 0; i < scene.enemies.length; i++)
				if (scene.enemies[i] != null && LevelScene.tryHit(this, scene.enemies[i]))
				{
					setAnim(0);
					return;
				}
			if (scene.findSolidTile(x, y, width, height, 1) != 0)
			{
				setAnim(3);
				return;
			}
		} else if (LevelScene.tryHit(this, player()) || scene.findSolidTile(x, y, width, height, 1) != 0)
		{
			setAnim(0);
			return;
		}
		if (timer > cooldown)
			setAnim(0);
	}

	/**
	 * The box {x, y, w, h} of the attack under way (kind 51); width 0 when no attack is active.
	 */
	public int[] getBox(int kind)
	{
		int[] box = new int[4];
		int reach = 0;
		if (group == 4 && state == 1)
		{
			box[0] = x - (width >> 1);
			box[1] = y - height;
			box[2] = width;
			box[3] = height;
			return box;
		}
		if ((state == 4 || state == 21 || state == 27) && (group == 1 || timer >= 2 && timer <= 4))
			reach = group == 1 ? 16 : 26;
		else if (state == 29)
			reach = 12;
		if (reach > 0)
		{
			box[0] = facing == 0 ? x + (width >> 1) - 4 : x - (width >> 1) - reach + 4;
			box[1] = y - height + 6;
			box[2] = reach;
			box[3] = height - 12;
		}
		return box;
	}

	/**
	 * Takes damage from the attacker's power (a projectile's own damage) times power / 3, less a
	 * fifth of the defense, doubled on a critical hit. Hurts, or kills: a dying enemy gives the
	 * player its experience (stats[5]).
	 */
	public void hit(Sprite attacker, int power)
	{
		if (state == 0 || state == 34)
			return;
		LevelScene scene = scene();
		int dmg = (attacker.group == 4 ? attacker.damage : attacker.power) * power / 3 - defense / 5;
		if (dmg < 1)
			dmg = 1;
		boolean critical = attacker.critRate > 0 && GameUtil.randomRange(1, 100) <= attacker.critRate;
		if (critical)
			dmg <<= 1;
		if (attacker.group != 4)
			attacker.damage = dmg;
		stats[0] = (short) Math.max(0, stats[0] - dmg);
		scene.addHitText(x, y - height, dmg, (short) (critical ? 1 : 0));
		scene.spawnSprite(scene.particleSlots, 400, 4, facing, x, y - (height >> 1));
		if (stats[0] == 0)
		{
			setAnim(34);
			if (group == 1)
			{
				GameLogic.enemiesDefeated++;
				player().gainExp(stats[5]);
			}
		} else if (state != 9)
		{
			setAnim(6);
			pushDistance = 16;
		}
	}

	private static final int[] GROUP_COLOURS = { 2245802, 11149858, 14540100, 16777164, 16763904 };

	/** Draws the sprite with its bottom centre at x - camX, y - camY. */
	public void draw(Graphics g, int camX, int camY)
	{
		if (state == 0 || state == 34 || width == 0 || state == 6 && (timer & 1) == 1)
			return;
		int left = x - (width >> 1) - camX;
		int top = y - height - camY;
		Image img = image >= 0 ? Assets.images[image] : null;
		if (img != null)
			GameUtil.drawImage(g, img, left, top, 0, 0, width, height);
		else
			GameUtil.fillArea(g, GROUP_COLOURS[group], left, top, width, height);
		if (group == 2 && state == 3)
		{
			g.setColor(16737792); // lit altar, pressed switch
			g.fillRect(left, top - 4, width, 4);
		}
		if (group < 2)
		{
			// a dark mark on the side the sprite faces
			g.setColor(0);
			g.fillRect(facing == 0 ? left + width - 4 : left, top + 6, 4, 4);
			int[] box = getBox(51);
			if (box[2] != 0)
			{
				g.setColor(16777215);
				g.drawRect(box[0] - camX, box[1] - camY, box[2], box[3]);
			}
		}
	}
}
