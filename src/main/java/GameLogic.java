import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The in-game part: loads and plays the current level, the in-game menu, start points, ice walls
 * and chapter ends, and the save. GameCanvas calls update (input), tickFrame (state change),
 * tickMenu (per-frame work) and drawGame, in that order, every frame of its state -7.
 * In-game states (nextState): 40 load the level, 41 play, 42 in-game menu, 45 start point
 * touched, 47 ice wall touched, 51 chapter end.
 */
public final class GameLogic
{
	private static final String SAVE = "save";
	private static final String[] MENU = { "继续游戏", "帮助", "关于", "返回主菜单" };
	/** The skill states, in the order of unlocked[]. */
	private static final int[] SKILLS = { 7, 8, 24, 29, 32, 33, 38 };

	public static GameLogic config;
	public int[] choice = new int[5];
	public static LevelScene stage;
	private static Camera camera;
	private static int gameState;
	private static int loadStep;
	private static int frameHeight = 208;
	private static int[] effectTimers = new int[4];

	public static int nextState;
	/** The level being played, -1 when none is in progress. */
	public static byte currentLevel;
	public static byte prevGameLevel;
	/** Type of the record the player arrives at, which sets the facing. */
	public static byte targetLevel;
	public static int targetX;
	public static int targetY;
	public static int difficulty;
	public static short currentWorldId;
	public static byte levelCap;
	public static int startIndex;
	public static int scene;
	/** Per level: item states, ice wall keys and start point keys; -2 is nothing saved. */
	public static byte[][][] savedStates;
	public static boolean[] unlocked = new boolean[SKILLS.length];
	public static int[] spawnIds = new int[5];
	public static byte[] layoutA;
	public static byte[] layoutB;
	public static int[] maskTable = new int[1];
	public static int[] slots = new int[1];
	public static Sprite[] playActions;
	public static boolean inMenu;
	public static boolean showDialog;
	public static boolean immediateRender;
	public static boolean iceWallOpen;
	public static boolean inputLocked;
	public static boolean canUseRelic;
	public static boolean canUseMummso;
	public static boolean flipped;
	public static int targetEnemyIndex = -1;
	public static int reqKeyType = -1;
	public static int reqStartType = -1;
	/** Loop count of the level sounds. */
	public static int soundLoops = 1;
	public static int cameraBoundsX;
	public static int cameraBoundsY;
	public static int effectId;
	public static boolean quit;
	public static boolean locked;
	public static boolean busy;
	public static boolean ready;
	public static boolean inited;
	public static boolean hasSave;
	public static boolean hasBonus;
	public static boolean confirmed;
	/** Play time in frames. */
	public static int elapsed;
	public static byte nextStage;
	public static int nextCount;
	public static long pausedTotal;
	public static int count;
	public static int lastIndex;
	public static int cursorX;
	/** The in-game menu's selected row. */
	public static int cursorY;
	public static int hitCount;
	public static int hintA;
	public static int hintB;
	public static int timerA;
	public static int scrollY;
	public static int spriteMode;
	public static int[] dirtyFlags = new int[4];
	/** Keys held: entry id - 210 for the keys 210 to 214. */
	public static byte[] keysHeld = new byte[5];
	/** Enemies defeated, items taken, skills used, strangles, deaths, chapters cleared. */
	public static short enemiesDefeated;
	public static short itemsTaken;
	public static short skillsUsed;
	public static short strangles;
	public static short deaths;
	public static short chaptersCleared;

	public GameLogic(GameCanvas canvas)
	{
		config = this;
	}

	/** Creates the level scene and loads the two digit strips of the hit numbers. */
	public void init()
	{
		stage = new LevelScene();
		camera = new Camera(stage);
		GameCanvas.hitDigitsImage = Assets.load("num1");
		GameCanvas.criticalDigitsImage = Assets.load("num2");
		gameState = 0;
		inMenu = false;
		GameCanvas.sound.stopAll();
	}

	/** Input of the current in-game state. */
	public void update(int unused)
	{
		if (gameState == 41 && GameCanvas.isPressed(64))
		{
			nextState = 42;
			cursorY = 0;
		} else if (gameState == 42)
		{
			if (GameCanvas.isPressed(256))
				cursorY = GameUtil.cycle(cursorY, MENU.length - 1, 0, 1, 1, true);
			if (GameCanvas.isPressed(2048))
				cursorY = GameUtil.cycle(cursorY, MENU.length - 1, 0, 1, 0, true);
			if (GameCanvas.isPressed(64))
				nextState = 41;
			if (GameCanvas.isPressed(128) || GameCanvas.isPressed(32))
				switch (cursorY)
				{
					case 0:
						nextState = 41;
						break;
					case 1:
						GameCanvas.nextState = 5;
						break;
					case 2:
						GameCanvas.nextState = 4;
						break;
					default:
						GameCanvas.gameActive = false;
						release();
						GameCanvas.game = null;
						GameCanvas.nextState = -6;
						break;
				}
		}
	}

	/** Leaves the old in-game state and enters nextState. */
	public void tickFrame()
	{
		if (nextState == gameState || stage == null)
			return;
		gameState = nextState;
		switch (gameState)
		{
			case 40:
				difficulty = LevelScene.getWorldIndex();
				stage.reset();
				stage.loadLevel("/level" + currentLevel + ".txt");
				loadStep = 0;
				ready = false;
				break;
			case 45:
				// the level is saved as it is now, with the player here
				targetX = LevelScene.player.x;
				targetY = LevelScene.player.y;
				stage.saveState(currentLevel);
				refresh();
				reqStartType = -1;
				stage.showDialog("进度已保存");
				nextState = 41;
				break;
			case 47:
				iceWallOpen = true;
				reqKeyType = -1;
				stage.showDialog("冰墙打开了");
				nextState = 41;
				break;
			case 51:
				endChapter();
				break;
			default:
				break;
		}
	}

	/** The chapter just played is cleared: the next one unlocks and the game is saved. */
	private void endChapter()
	{
		int chapter = difficulty;
		if (chapter < 9 && levelCap <= chapter)
			levelCap = (byte) (chapter + 1);
		GameCanvas.achievementFlags[chapter] = 1;
		GameCanvas.achievementStatus[chapter] = "已通关";
		chaptersCleared++;
		currentLevel = -1;
		refresh();
		GameCanvas.gameActive = false;
		release();
		GameCanvas.nextState = chapter == 9 ? 8 : 53;
	}

	/** Per-frame work of the current in-game state. */
	public void tickMenu()
	{
		if (stage == null)
			return;
		if (gameState == 40)
		{
			stage.animateSprites(loadStep);
			if (loadStep++ == stage.startRow)
			{
				placePlayer();
				ready = true;
				nextState = 41;
			}
		} else if (gameState == 41)
			play();
	}

	/** At targetX, targetY, or at record 0 of the level when both are 0. */
	private static void placePlayer()
	{
		Sprite p = LevelScene.player;
		short[] records = LevelData.levelData[currentLevel];
		boolean fresh = targetX == 0 && targetY == 0;
		p.x = p.prevX = fresh ? records[1] : targetX;
		p.y = p.lastY = fresh ? records[2] : targetY;
		int type = fresh ? records[0] : targetLevel;
		if (type == 0 || type == 1)
			p.facing = (byte) type;
		camera.follow();
	}

	private void play()
	{
		Sprite p = LevelScene.player;
		elapsed++;
		for (int i = 0; i < effectTimers.length; i++)
			if (effectTimers[i] > 0)
				effectTimers[i]--;
		stage.updateLevel();
		if (nextState == 41)
		{
			stage.checkDoorA(p);
			stage.checkDoorB(p);
		}
		camera.follow();
		if (p.state == 34 && p.timer > 30)
		{
			// a fallen player starts the level again where it was entered or saved
			deaths++;
			p.stats[0] = p.stats[1];
			p.stats[2] = p.stats[3];
			p.init((byte) 0, 2);
			nextState = 40;
		}
	}

	/** Draws the level, the player's bars and level, the small map and the in-game menu. */
	public static void drawGame(Graphics g)
	{
		g.setClip(0, 0, 176, frameHeight);
		if (stage == null || !ready)
		{
			GameUtil.fillArea(g, 0, 0, 0, 176, 208);
			g.setColor(16777215);
			g.drawString("载入中", 88, 90, Graphics.TOP | Graphics.HCENTER);
			if (stage != null)
				GameUtil.drawProgress(g, 34, 110, 108, 5, 0, 16777215, 16777215, loadStep * 100 / (stage.startRow + 1), 1);
			return;
		}
		Sprite p = LevelScene.player;
		stage.render(g);
		if (p.state == 8)
			stage.drawBarWipe(g, p, 0, -200, 40, 50);
		g.setClip(0, 0, 176, frameHeight);
		g.setFont(LevelData.font);
		GameUtil.drawProgress(g, 2, 2, 60, 5, 0, 16777215, 14483456, p.stats[0] * 100 / Math.max(1, p.stats[1]), 1);
		GameUtil.drawProgress(g, 2, 9, 60, 5, 0, 16777215, 3381759, p.stats[2] * 100 / Math.max(1, p.stats[3]), 1);
		GameUtil.drawText(g, "Lv" + p.level + " 经验" + p.stats[4] + "/" + p.stats[5], 66, 1, 0, 16777215, 0);
		if (effectTimers[0] > 0)
			GameUtil.drawText(g, "等级提升", 88, 60, Graphics.TOP | Graphics.HCENTER, 16776960, 0);
		if (GameCanvas.isHeld(4096))
			drawSmallMap(g);
		if (gameState == 42)
		{
			GameUtil.drawPanel(g, 38, 50, 100, 100, 2, 0, 2236979, 3355443);
			for (int i = 0; i < MENU.length; i++)
			{
				g.setColor(i == cursorY ? 16776960 : 16777215);
				g.drawString(MENU[i], 88, 60 + i * 20, Graphics.TOP | Graphics.HCENTER);
			}
			GameCanvas.paintSoftKeys(g, LevelData.font, 16777215, "确定", "返回");
		}
	}

	/** Two pixels a tile, with the player as a red dot. */
	private static void drawSmallMap(Graphics g)
	{
		int w = stage.mapWidth << 1;
		int h = stage.mapHeight << 1;
		int left = 88 - (w >> 1);
		GameUtil.drawPanel(g, left - 2, 28, w + 4, h + 4, 1, 0, 16777215, 0);
		g.setColor(8421504);
		for (int row = 0; row < stage.mapHeight; row++)
			for (int col = 0; col < stage.mapWidth; col++)
				if (stage.getTile(col << 4, row << 4) != 0)
					g.fillRect(left + (col << 1), 30 + (row << 1), 2, 2);
		g.setColor(16711680);
		g.fillRect(left + (LevelScene.player.x >> 3) - 1, 30 + (LevelScene.player.y >> 3) - 3, 3, 3);
	}

	/** Reopens the in-game menu when help or about returns to the game. */
	public static void restoreMenu()
	{
		nextState = 42;
	}

	/** Frees the running game. */
	public static void release()
	{
		if (stage != null)
		{
			stage.release();
			stage = null;
		}
		Assets.unload(GameCanvas.hitDigitsImage);
		Assets.unload(GameCanvas.criticalDigitsImage);
		GameCanvas.hitDigitsImage = -1;
		GameCanvas.criticalDigitsImage = -1;
		inMenu = false;
		ready = false;
	}

	/** (Re)starts the menu tune. */
	public static void showMenu()
	{
		if (!GameCanvas.sound.isPlaying(1))
			GameCanvas.sound.play(1, -1);
	}

	/** The height the game is drawn in. */
	public static void setFrame(int height)
	{
		frameHeight = height;
	}

	/** Shows the effect of a slot for a number of frames; slot 0 is the level-up text. */
	public static void setEffect(int slot, int id, int frames)
	{
		effectTimers[slot] = frames;
	}

	/** The index in unlocked[] of a skill. */
	public static int slotOf(int id)
	{
		for (int i = 0; i < SKILLS.length; i++)
			if (SKILLS[i] == id)
				return i;
		return -1;
	}

	/** v scaled by the percentage scaleTable gives entry i of the current difficulty. */
	public static int scaled(int v, int i)
	{
		return v * LevelData.scaleTable[(difficulty << 1) + i] / 100;
	}

	public static boolean hasSaveFile()
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(SAVE, false);
			boolean has = rs.getNumRecords() > 0;
			rs.closeRecordStore();
			return has;
		} catch (Exception ex)
		{
			return false;
		}
	}

	/**
	 * Writes the save: the level in progress (-1 none), play time, levelCap, where the player
	 * stands (only while a game is running), the player, the statistics, the achievement and story
	 * flags, the skills and their keys, the keys held and every level's saved states.
	 */
	public static void refresh()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			Sprite p = LevelScene.player;
			out.writeByte(currentLevel);
			out.writeInt(elapsed);
			out.writeByte(levelCap);
			out.writeShort(GameCanvas.gameActive ? targetX : 0);
			out.writeShort(GameCanvas.gameActive ? targetY : 0);
			out.writeByte(targetLevel);
			out.writeInt(p.level);
			for (int i = 0; i < p.stats.length; i++)
				out.writeShort(p.stats[i]);
			out.writeInt(p.power);
			out.writeInt(p.defense);
			out.writeInt(p.critRate);
			out.writeShort(enemiesDefeated);
			out.writeShort(itemsTaken);
			out.writeShort(skillsUsed);
			out.writeShort(strangles);
			out.writeShort(deaths);
			out.writeShort(chaptersCleared);
			out.write(GameCanvas.achievementFlags);
			out.writeBoolean(iceWallOpen);
			out.writeBoolean(inputLocked);
			out.writeBoolean(canUseMummso);
			out.writeBoolean(canUseRelic);
			for (int i = 0; i < unlocked.length; i++)
				out.writeBoolean(unlocked[i]);
			for (int i = 0; i < spawnIds.length; i++)
				out.writeByte(spawnIds[i]);
			out.write(layoutA != null ? layoutA : GameUtil.fillBytes(new byte[5], (byte) -1));
			out.write(layoutB != null ? layoutB : GameUtil.fillBytes(new byte[5], (byte) -1));
			out.write(keysHeld);
			for (int i = 0; i < savedStates.length; i++)
				for (int j = 0; j < savedStates[i].length; j++)
					out.write(savedStates[i][j]);
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(SAVE, true);
			if (rs.getNumRecords() == 0)
				rs.addRecord(data, 0, data.length);
			else
				rs.setRecord(1, data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception ex)
		{
			System.out.println("save not written: " + ex);
		}
	}

	/** Reads the save back; with no save nothing changes and confirmed stays false. */
	public static void prepare()
	{
		confirmed = false;
		try
		{
			RecordStore rs = RecordStore.openRecordStore(SAVE, false);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			rs.closeRecordStore();
			Sprite p = LevelScene.player;
			nextStage = in.readByte();
			confirmed = nextStage >= 0;
			nextCount = in.readInt();
			levelCap = in.readByte();
			targetX = in.readShort();
			targetY = in.readShort();
			targetLevel = in.readByte();
			p.level = in.readInt();
			for (int i = 0; i < p.stats.length; i++)
				p.stats[i] = in.readShort();
			p.power = in.readInt();
			p.defense = in.readInt();
			p.critRate = in.readInt();
			enemiesDefeated = in.readShort();
			itemsTaken = in.readShort();
			skillsUsed = in.readShort();
			strangles = in.readShort();
			deaths = in.readShort();
			chaptersCleared = in.readShort();
			in.readFully(GameCanvas.achievementFlags);
			for (int i = 0; i < GameCanvas.achievementFlags.length; i++)
				GameCanvas.achievementStatus[i] = GameCanvas.achievementFlags[i] != 0 ? "已通关" : "-------";
			iceWallOpen = in.readBoolean();
			inputLocked = in.readBoolean();
			canUseMummso = in.readBoolean();
			canUseRelic = in.readBoolean();
			for (int i = 0; i < unlocked.length; i++)
				unlocked[i] = in.readBoolean();
			for (int i = 0; i < spawnIds.length; i++)
				spawnIds[i] = in.readByte();
			layoutA = new byte[5];
			in.readFully(layoutA);
			layoutB = new byte[5];
			in.readFully(layoutB);
			in.readFully(keysHeld);
			for (int i = 0; i < savedStates.length; i++)
				for (int j = 0; j < savedStates[i].length; j++)
					in.readFully(savedStates[i][j]);
		} catch (Exception ex)
		{
			// no save
		}
	}

	/** Resets all progress for a new game. */
	public static void stopAll()
	{
		currentLevel = -1;
		levelCap = 0;
		elapsed = 0;
		targetX = 0;
		targetY = 0;
		enemiesDefeated = itemsTaken = skillsUsed = strangles = deaths = chaptersCleared = 0;
		GameUtil.fillBytes(GameCanvas.achievementFlags, (byte) 0);
		for (int i = 0; i < GameCanvas.achievementStatus.length; i++)
			GameCanvas.achievementStatus[i] = "-------";
		iceWallOpen = inputLocked = canUseMummso = canUseRelic = false;
		for (int i = 0; i < unlocked.length; i++)
			unlocked[i] = false;
		GameUtil.fillBytes(keysHeld, (byte) 0);
		for (int i = 0; i < savedStates.length; i++)
			for (int j = 0; j < savedStates[i].length; j++)
				GameUtil.fillBytes(savedStates[i][j], (byte) -2);
		LevelScene.player.level = 1;
		LevelScene.player.setStats(0, 0, 0, 0, 0, 0, 0, 0);
		LevelScene.player.critRate = 0;
	}
}
