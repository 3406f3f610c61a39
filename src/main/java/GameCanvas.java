/*
 * Runs the game's screen flow on a 176×208 full-screen canvas as a frame-driven state machine
 * keyed by the static ints state and nextState. Once run is started on its own thread, it repaints
 * at most about once every 50 ms, and each paint call is one frame. A frame reads key edges for
 * the current state, then runs the exit work of the old state and the entry work of the new one
 * when nextState differs. It then does per-frame updates, draws, and finally clears the one-frame
 * key edges. keyPressed and keyReleased fill bitmasks that the static isPressed, isHeld and
 * isReleased helpers read, and nextState is public so the flow can also be steered from outside
 * this class.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, LevelData
{
	private Main midlet;
	public static Display display;
	public static SoundEngine sound;
	/**
	 * Cleared only when the exit countdown reaches zero; run then leaves its loop and destroys the
	 * midlet.
	 */
	private boolean running;
	/**
	 * True while the canvas is off screen; run skips repainting then, so no frame logic runs until
	 * showNotify clears it.
	 */
	private boolean hidden;
	/**
	 * Reset to 0 on every state change and wrapped to 0 after 2520, so it counts frames spent in
	 * the current state.
	 */
	public static int frameCount;
	/**
	 * Shared counter: the logo sequence counts it up from 0, and the exit state counts it down and
	 * shuts down when it reaches zero.
	 */
	public static int countdown;
	/**
	 * Requested state. paint compares it with state each frame and runs exit and entry work only
	 * when they differ, so assigning the current state again does nothing.
	 */
	public static int nextState;
	public static int state;
	/**
	 * The state active before the last transition. The pause screen returns to it, and the about
	 * and help screens check it to see whether they were opened from the game.
	 */
	private int prevState;
	public static Assets resources;
	public static GameLogic game;
	private static Ui uiRenderer;
	private static int fontHeight;
	/**
	 * Row height for lists and soft-key labels, never below 20 pixels.
	 */
	private static byte lineHeight;
	/**
	 * Number of highlighted bars on the sound screen, out of ten; set to 5 when the sound prompt
	 * opens.
	 */
	private static byte volume;
	private static long frameStart;
	private static long pauseStart;
	private static long pausedTotal;
	/**
	 * A position in menuItems, not an action code; menuItems[menuIndex] gives the action and the
	 * label index.
	 */
	private int menuIndex;
	public static boolean gameActive;
	private static boolean soundOn;
	/**
	 * Next resource index for the loading state, which loads one item per frame.
	 */
	private int loadProgress;
	/**
	 * Image handle from Assets.load, or -1 when no title image is held.
	 */
	private static int titleImage;
	public static int keyLeftCode;
	public static int keyRightCode;
	public static int keyUpCode;
	public static int keyDownCode;
	public static int keyFireCode;
	public static int keySkillCode;
	public static int keyJumpCode;
	public static int keyDodgeCode;
	public static int keyMapCode;
	public static int keyMenuCode;
	public static int keyPauseCode;
	public static int keyHelpCode;
	public static int hitDigitsImage;
	public static int keyAltCode;
	public static int keyConfirmCode;
	public static int keyBackCode;
	public static int keyStartCode;
	public static int keySpareACode;
	public static int keySpareBCode;
	public static int keySpareCCode;
	public static int criticalDigitsImage;
	public static TextBox dialog;
	public static TextBox dialogAlt;
	public static int spareCounter;
	/**
	 * Dialog action that handleSelect applies once the player answers; -1 means none, and
	 * handleSelect resets it to -1 every time it runs.
	 */
	public static int pendingAction;
	public static int playingSoundId;
	/**
	 * Bitmask of mapped keys currently down. Bits are set in keyPressed and cleared in
	 * keyReleased.
	 */
	public static int heldKeys;
	/**
	 * Bits of keys that went down since the last frame ended; cleared at the end of every paint,
	 * so isPressed sees each press for one frame.
	 */
	public static int pressedKeys;
	private static int releasedBuffer;
	/**
	 * Bits of keys released since the last frame ended; cleared at the end of every paint.
	 */
	private static int releasedKeys;
	private int logoImage;
	/**
	 * Offset for the two arrows on state 68; see the trace at the drawing step.
	 */
	private static int carouselTick;
	/**
	 * Action codes shown on the title menu, rebuilt each time the title state is entered.
	 */
	private byte[] menuItems;
	/**
	 * Page shown by a paged dialog. It is reset to 0 on every state change, so each paged screen
	 * opens on its first page.
	 */
	public static byte pageIndex;
	/**
	 * 0 while the fire key pages forward and 1 once the last page is reached and the fire key
	 * pages back.
	 */
	public static byte pageDirection;
	/**
	 * Zeroed whenever the intro state is left.
	 */
	private static int[] saveBuffer = new int[3];
	public static boolean loaded;

	static
	{
		titleImage = -1;
		keyLeftCode = -1;
		keyRightCode = -1;
		keyUpCode = -1;
		keyDownCode = -1;
		keyFireCode = -1;
		keySkillCode = -1;
		keyJumpCode = -1;
		keyDodgeCode = -1;
		keyMapCode = -1;
		keyMenuCode = -1;
		keyPauseCode = -1;
		keyHelpCode = -1;
		hitDigitsImage = -1;
		keyAltCode = -1;
		keyConfirmCode = -1;
		keyBackCode = -1;
		keyStartCode = -1;
		keySpareACode = -1;
		keySpareBCode = -1;
		keySpareCCode = -1;
		criticalDigitsImage = -1;
	}

	/**
	 * One status string per chapter row of the achievements list, appended after each chapter's
	 * labels.
	 */
	public static String[] achievementStatus = { "-------", "-------",
			"-------", "-------", "-------", "-------", "-------", "-------",
			"-------", "-------" };
	public static byte[] achievementFlags;
	/**
	 * Frame phase for the achievements title, cycling 0 to 3.
	 */
	private static int titleTick;
	/**
	 * Achievements page: 0 is the chapter list, 1 is the statistics summary.
	 */
	private static byte pageCursor;
	/**
	 * Level picked on the level-select screen, 0..GameLogic.levelCap. It indexes the story, goal
	 * and heading tables.
	 */
	private static byte levelIndex;
	private static String[] pendingTexts;
	/**
	 * Frames spent on state 77; reset to 0 once it passes 150.
	 */
	private static int connectTimer;
	private static byte galleryIndex;

	static
	{
		achievementFlags = new byte[10];
	}

	/**
	 * Sets up shared objects before the first frame. With state -1 and nextState -2, the first
	 * paint runs the entry work for -2, the logo sequence.
	 */
	public GameCanvas(Main main, Display lcd)
	{
		setFullScreenMode(true);
		display = lcd;
		midlet = main;
		state = -1;
		nextState = -2;
		prevState = state;
		fontHeight = LevelData.font.getHeight();
		// Example: a 16-pixel font gives 20; a 22-pixel font gives 24.
		lineHeight = (byte) Math.max(20, fontHeight + 2);
		LevelData.font.getHeight();
		new GameLogic(this);
		resources = new Assets();
		gameActive = false;
		uiRenderer = new Ui();
		dialog = TextBox.create();
		dialogAlt = TextBox.create();
		uiRenderer.setFont(LevelData.font);
		GameLogic.config.choice = GameUtil.fillInts(
				GameLogic.config.choice, -1);
		// Builds 56 save slots of three byte arrays (40, 9 and 9 bytes), all filled with -2.
		// startLevel refills them with the same value, so -2 marks an unused entry in both places.
		GameLogic.savedStates = new byte[56][][];
		for (int i = 0; i < GameLogic.savedStates.length; i++)
		{
			GameLogic.savedStates[i] = new byte[3][];
			GameLogic.savedStates[i][0] = new byte[40];
			GameLogic.savedStates[i][1] = new byte[9];
			GameLogic.savedStates[i][2] = new byte[9];
			for (int j = 0; j < GameLogic.savedStates[i].length; j++)
				GameLogic.savedStates[i][j] = GameUtil.fillBytes(
						GameLogic.savedStates[i][j], (byte) -2);
		}

		new Random();
		pendingAction = -1;
		running = true;
		hidden = false;
	}

	/**
	 * Applies pendingAction once a dialog is answered. select picks the positive branch (actions 1
	 * to 4 and 8) or the negative one (action 0). Unlisted codes do nothing, but the action and
	 * all key state are always cleared afterwards.
	 */
	public final void handleSelect(boolean select)
	{
		if (select)
		{
			switch (pendingAction)
			{
				case 1: // raise the player by one level
					if (LevelScene.player.level < 25)
					{
						LevelScene.player.level++;
						// On reaching the cap, stats[4] takes the old stats[5] before stats[5] is
						// recomputed below.
						if (LevelScene.player.level == 25)
							LevelScene.player.stats[4] = LevelScene.player.stats[5];
						LevelScene.player.stats[1] += 20;
						LevelScene.player.stats[0] = LevelScene.player.stats[1];
						LevelScene.player.stats[3] += 8;
						LevelScene.player.stats[2] = LevelScene.player.stats[3];
						LevelScene.player.power += 10;
						LevelScene.player.defense += 4;
						// Stat 5 grows quadratically with level: reaching level 5 gives 250 + 4 ×
						// 3 × 20 = 490, and level 2 gives 250.
						LevelScene.player.stats[5] = (short) (250 + (LevelScene.player.level - 1)
								* (LevelScene.player.level - 2) * 20);
					}
					// Refills stats 0 and 2 from their maximums even when the player is already at
					// the cap.
					LevelScene.player.stats[0] = LevelScene.player.stats[1];
					LevelScene.player.stats[2] = LevelScene.player.stats[3];
					GameLogic.setEffect(0, GameLogic.effectId, 2);
					// Moves to the in-game state and sets GameLogic's own next state to 41.
					nextState = -7;
					GameLogic.nextState = 41;
					LevelScene.player.setAnim(2);
					GameLogic.refresh();
					break;
				case 2:
					GameLogic.scrollY += 5;
					GameLogic.refresh();
					break;
				case 3:
					GameLogic.setEffect(3, GameLogic.effectId, 5);
					GameLogic.setEffect(1, GameLogic.effectId, 5);
					GameLogic.refresh();
					break;
				case 4: // raise the player by up to three levels, capped at 25
					if (LevelScene.player.level < 25)
					{
						for (int i = 0; i < 3; i++)
						{
							LevelScene.player.level++;
							// The level that reaches 25 stops the loop before its gains apply. For
							// example, starting at 23, the step to 24 adds stats and the step to
							// 25 only caps.
							if (LevelScene.player.level >= 25)
							{
								LevelScene.player.level = 25;
								LevelScene.player.stats[4] = LevelScene.player.stats[5];
								break;
							}
							LevelScene.player.stats[1] += 20;
							LevelScene.player.stats[0] = LevelScene.player.stats[1];
							LevelScene.player.stats[3] += 8;
							LevelScene.player.stats[2] = LevelScene.player.stats[3];
							LevelScene.player.power += 10;
							LevelScene.player.defense += 4;
							LevelScene.player.stats[5] = (short) (250 + (LevelScene.player.level - 1)
									* (LevelScene.player.level - 2) * 20);
						}
						GameLogic.refresh();
					}
					break;
				case 8:
					GameLogic.spriteMode = 0;
					break;
				default:
					break;
			}
		} else
		{
			// Negative answer: only action 0 has an effect, replaying animation 2 and taking 15
			// off the player's cooldown.
			switch (pendingAction)
			{
				case 0:
					LevelScene.player.setAnim(2);
					LevelScene.player.cooldown -= 15;
					break;
				default:
					break;
			}
		}
		pendingAction = -1;
		// Clears held keys as well as edges, so the key that answered the dialog cannot act again
		// on the next frame.
		GameCanvas.clearKeys();
	}

	protected final void hideNotify()
	{
		hidden = true;
		// States 54, 55 and 77 keep their state when hidden; any other state is sent to the pause
		// screen, which resumes prevState on the next key.
		if (state != 54 && state != 55 && state != 77)
			nextState = 66; // pause screen
		if (gameActive)
			pausedTotal += 0L - pauseStart;
	}

	protected final void showNotify()
	{
		hidden = false;
		if (gameActive)
			pauseStart = 0L;
	}

	/**
	 * Frame loop. Each pass paints synchronously, so all game logic runs on this thread inside
	 * paint.
	 */
	public final void run() 
	{
		try
		{
			while (running) 
			{
				frameStart = System.currentTimeMillis();
				// No frame runs while the sound engine reports busy or the canvas is hidden. The
				// wait below still paces the loop.
				if (!sound.isBusy() && !hidden)
				{
					repaint();
					serviceRepaints();
				}

				// hold each frame to at least 40 ms
				while (System.currentTimeMillis() - frameStart < 40)
					Thread.yield();
				// Together with the 40 ms wait, frames start at least 50 ms apart, about 20 per
				// second at most.
				try 
				{
					Thread.sleep(10L);
				} catch (Exception exception)
				{
				}
			}
			// Reached only after the exit countdown clears running. An exception anywhere in the
			// loop ends the thread without destroying the midlet.
			midlet.destroyApp(true);
			return;
		} catch (Exception ex)
		{
			return;
		}
	}

	/**
	 * One frame, in fixed order: input for the current state, exit work for the old state, entry
	 * work for the new state, per-frame update, drawing, then key-edge reset. A nextState set
	 * during input takes effect in this same frame; one set during update or drawing waits for the
	 * next paint.
	 */
	protected final void paint(Graphics graphics)
	{
		// input handling for the current state
		switch (state)
		{
			case -9: // exit confirmation
				// Bit 32 quits immediately; bit 64 returns to the title menu.
				if (GameCanvas.isPressed(32))
					midlet.destroyApp(true);
				if (GameCanvas.isPressed(64))
					nextState = -6;
				break;
			case -8: // overwrite-save confirmation
				// Bits 32 and 128 both accept the overwrite. They stop all sound and refresh game
				// data before the intro starts.
				if (GameCanvas.isPressed(32) || isPressed(128))
				{
					nextState = 3;
					GameLogic.stopAll();
					GameLogic.refresh();
				}
				if (GameCanvas.isPressed(64))
					nextState = -6;
				break;
			case -7: // in game
				game.update(0);
				break;
			case -6: // title menu
				if (GameCanvas.isPressed(512))
					menuIndex = (byte) GameUtil.cycle( menuIndex, menuItems.length - 1, 0, 1, 1,true);
				if (GameCanvas.isPressed(1024))
					menuIndex = (byte) GameUtil.cycle( menuIndex, menuItems.length - 1, 0, 1, 0,true);
				if (GameCanvas.isPressed(128) || GameCanvas.isPressed(32))
					switch (menuItems[menuIndex]) 
					{
						case 0: // continue
							// prepare must run first because it sets confirmed. When confirmed,
							// the saved stage and elapsed count are restored; otherwise the player
							// is sent to level select.
							GameLogic.prepare(); 
							if (GameLogic.confirmed)
							{
								GameLogic.currentLevel = GameLogic.nextStage;
								GameLogic.elapsed = GameLogic.nextCount;
								nextState = -7;
								GameLogic.nextState = 40;
								GameLogic.hintA = 0;
								GameLogic.hintB = 0;
							}
							else
								nextState = 53;
							break;
						case 1: // new game
							// Without a save file, a new game starts the intro at level 1; with
							// one, the player must first confirm the overwrite.
							if (!GameLogic.hasSaveFile())
							{
								nextState = 3;
								LevelScene.player.level = 1;
							}
							else
								nextState = -8;
							break;
						case 2:
							nextState = 9;
							break;
						case 3:
							nextState = -16;
							break;
						case 4:
							nextState = 5; 
							break;
						case 5:
							nextState = 4;  
							break;
						case 6:
							nextState = -9;
							break;
						case 7:
							sound.stopAll();
							nextState = 77;
							break;
						case 9:
							// Only ever switches sound off; it does nothing when sound is already
							// off.
							if (sound.isOn())
								sound.toggle();
							break;
						default:
							break;
					}
				break;
			case -3: // sound prompt
				if (GameCanvas.isPressed(64))
					nextState = -6;
				if (GameCanvas.isPressed(32) || GameCanvas.isPressed(128))
				{
					// soundOn is set only on acceptance; backing out leaves it as it was.
					soundOn = true;
					nextState = -6;
				}
				break;
			case 3: // intro story
				// Backing out of the intro goes straight to level select.
				if (GameCanvas.isPressed(64))
					nextState = 53;
				// Paging example with three pages: fire moves 0→1→2, flips the direction and hint
				// at the last page, then moves 2→1→0 and flips back. showPage runs every frame,
				// not only on a press.
				if (dialog.getPageCount() > 1)
				{
					if (isPressed(32))
						switch (pageDirection) 
						{
							case 0:
					        if (++pageIndex == (dialog.getPageCount() - 1))
							{
								pageIndex = (byte) (dialog.getPageCount() - 1);
								pageDirection = 1;
								dialog.setHint("上一页");
							}
							break;
							case 1:
					        if (--pageIndex == 0)
							{
								pageDirection = 0;
								dialog.setHint("下一页");
							}
							break;
							default:
							break;
						}
							dialog.showPage(pageIndex);
				} 
				else
						dialog.setHint(null);
				// Wipes held keys too, so every page turn needs a fresh press.
				GameCanvas.clearKeys();
				break;
			case 4: // about
				if (GameCanvas.isPressed(64))
				{
					// Back returns to the game if one is running, otherwise to the title menu;
					// restoreMenu runs only when the screen was opened from the game.
					if (gameActive)
						nextState = -7;
					else
						nextState = -6;
					if (prevState == -7)
						GameLogic.restoreMenu();
				}
				if (dialog.getPageCount() > 1)
				{
					if (isPressed(32))
					switch (pageDirection) 
					{
					case 0:
				        if (++pageIndex == (dialog.getPageCount() - 1))
						{
							pageIndex = (byte) (dialog.getPageCount() - 1);
							pageDirection = 1;
							dialog.setHint("上一页");
						}
						break;
					case 1:
				        if (--pageIndex == 0)
						{
							pageDirection = 0;
							dialog.setHint("下一页");
						}
						break;
					default:
					   break;
					}
				   dialog.showPage(pageIndex);
				} 
				else
					dialog.setHint(null);
				break;
			case 5: // help
				if (GameCanvas.isPressed(64))
				{
					if (gameActive)
						nextState = -7;
					else
						nextState = -6;
					if (prevState == -7)
						GameLogic.restoreMenu();
				}
				if (dialog.getPageCount() > 1)
				{
					if (isPressed(32))
						switch (pageDirection) 
						{
							case 0:
					        if (++pageIndex == (dialog.getPageCount() - 1))
							{
								pageIndex = (byte) (dialog.getPageCount() - 1);
								pageDirection = 1;
								dialog.setHint("上一页");
							}
							break;
						case 1:
				        if (--pageIndex == 0)
						{
							pageDirection = 0;
							dialog.setHint("下一页");
						}
				        	break;
						default:
							break;
						}
				    dialog.showPage(pageIndex);
				} 
				else
					dialog.setHint(null);
				break;
			case 7: // level briefing
				startLevel();
				break;
			case 8: // ending story
				if (dialog.getPageCount() > 1)
				{
					if (isPressed(32))
						switch (pageDirection) 
						{
						case 0: 
							if (++pageIndex == (dialog.getPageCount() - 1))
					        {
								pageIndex = (byte) (dialog.getPageCount() - 1);
								pageDirection = 1;
								dialog.setHint("上一页");
							}
							break;
						case 1: 
					        if (--pageIndex == 0)
						    {
								pageDirection = 0;
								dialog.setHint("下一页");
							}
				        	break;
						default:
							break;
						}
					dialog.showPage(pageIndex);
				} 
				else
					dialog.setHint(null);
				if (GameCanvas.isPressed(64))  
				{
					// Leaving the ending ends the game session. The GameLogic object is released
					// but the game field is not cleared here.
					gameActive = false;
					if (game != null)
						GameLogic.release();
					nextState = -6;
				}
				GameCanvas.clearKeys();
				break;
			case 9: // achievements
				if (GameCanvas.isPressed(64))
					nextState = -6;
				if (dialog.getPageCount() > 1)
				{
					if (isPressed(32))
						switch (pageDirection) 
						{
						case 0: 
							if (++pageIndex == (dialog.getPageCount() - 1))
							{
								pageIndex = (byte) (dialog.getPageCount() - 1);
								pageDirection = 1;
								dialog.setHint("上一页");
							}  
							break;
						case 1: 
							if (--pageIndex == 0)
							{
								pageDirection = 0;
								dialog.setHint("下一页");
							}
							break;
						default:
							break;
						}
					dialog.showPage(pageIndex);
				} 
				else
					dialog.setHint(null);
				// pageCursor only takes 0 or 1, so either key switches to the other page and
				// rebuilds the dialog text in place with setText.
				if(GameCanvas.isPressed(512))
				{
				pageCursor = (byte) GameUtil.cycle( pageCursor, 1, 0, 1,0,true);
				if(pageCursor == 0)
				{
					StringBuffer textBuf = new StringBuffer();
					// Ten chapter rows joined by "|", nine separators in all. Each row uses two
					// consecutive entries of chapterNumberLabels.
					for(int i=0;i<10;i++)
					{
						textBuf.append("第");
						textBuf.append(GameTextData.chapterNumberLabels[i * 2]);
						textBuf.append("章");
						textBuf.append("    ");
						textBuf.append(GameTextData.chapterNumberLabels[i * 2 + 1]);
						textBuf.append("   ");
						textBuf.append(achievementStatus[i]);
						if (i < 9)
							textBuf.append("|");
					}
					dialog.setText(textBuf.toString());
					dialog.setHint("下一页");
				}else
				{
					// Only the first six slots are filled, from enemiesDefeated through chaptersCleared.
					String[] ach = new String[GameTextData.summaryStatLabels.length];
					ach[0] = Short.toString(GameLogic.enemiesDefeated);
					ach[1] = Short.toString(GameLogic.itemsTaken);
					ach[2] = Short.toString(GameLogic.skillsUsed);
					ach[3] = Short.toString(GameLogic.strangles);
					ach[4] = Short.toString(GameLogic.deaths);
					ach[5] = Short.toString(GameLogic.chaptersCleared);
					StringBuffer textBuf = new StringBuffer();
					for (int j = 0; j < GameTextData.summaryStatLabels.length; j++)
					{  
						textBuf.append(GameTextData.summaryStatLabels[j]);
						textBuf.append("  ");
						textBuf.append(ach[j]);
						if (j < GameTextData.summaryStatLabels.length - 1)
							textBuf.append("|");
					}
					dialog.setText(textBuf.toString());
				}
				}
				if(GameCanvas.isPressed(1024))
				{
				// Same rebuild as above for the opposite key; with two pages, both keys produce
				// the same result.
				pageCursor = (byte) GameUtil.cycle( pageCursor, 1, 0, 1,1,true);
				if(pageCursor == 0)
				{
					StringBuffer textBuf = new StringBuffer();
					for(int i=0;i<10;i++)
					{
						textBuf.append("第");
						textBuf.append(GameTextData.chapterNumberLabels[i * 2]);
						textBuf.append("章");
						textBuf.append("    ");
						textBuf.append(GameTextData.chapterNumberLabels[i * 2 + 1]);
						textBuf.append("   ");
						textBuf.append(achievementStatus[i]);
						if (i < 9)
							textBuf.append("|");
					}
					dialog.setText(textBuf.toString());
					dialog.setHint("下一页");
				}else
				{
					String[] ach = new String[GameTextData.summaryStatLabels.length];
					ach[0] = Short.toString(GameLogic.enemiesDefeated);
					ach[1] = Short.toString(GameLogic.itemsTaken);
					ach[2] = Short.toString(GameLogic.skillsUsed);
					ach[3] = Short.toString(GameLogic.strangles);
					ach[4] = Short.toString(GameLogic.deaths);
					ach[5] = Short.toString(GameLogic.chaptersCleared);
					StringBuffer textBuf = new StringBuffer();
					for (int j = 0; j < GameTextData.summaryStatLabels.length; j++)
					{  
						textBuf.append(GameTextData.summaryStatLabels[j]);
						textBuf.append("  ");
						textBuf.append(ach[j]);
						if (j < GameTextData.summaryStatLabels.length - 1)
							textBuf.append("|");
					}
					dialog.setText(textBuf.toString());
				}
				}
				GameCanvas.clearKeys();
				break;
			case 53: // level select
				// Moves within 0..levelCap, the highest unlocked level. The false argument differs
				// from the title menu's call.
				if (GameCanvas.isPressed(256) || GameCanvas.isPressed(512))
					levelIndex = (byte) GameUtil.cycle( levelIndex, GameLogic.levelCap, 0, 1, 1,false);
				if (GameCanvas.isPressed(2048) || GameCanvas.isPressed(1024))
					levelIndex = (byte) GameUtil.cycle( levelIndex, GameLogic.levelCap, 0, 1, 0,false);
				if (GameCanvas.isPressed(128) || GameCanvas.isPressed(32))
					nextState = 7;
				if (GameCanvas.isPressed(64))
				{
					gameActive = false;
					if (game != null)
					{
						GameLogic.release();
						game = null;
					}
					nextState = -6;
				}

				break;
			case 66: // paused: any key resumes the previous state
				// Any key that went down this frame resumes the state saved in prevState on entry
				// to the pause screen.
				if (pressedKeys != 0)
				{
					nextState = prevState;
				}
				GameCanvas.clearKeys();
				break;
			default:
				break;
		}
		// leave the current state
		if (nextState != state)
			switch (state)
			{
				case -16:
					GameLogic.showMenu(); 
					break;
				case -6:
					// The title image is held only while the title state is active.
					Assets.unload(titleImage);
					titleImage = -1;
					break;
				case -2:
					Assets.unload(logoImage);
					Assets.flush();
					logoImage = -1;
					break;
				case 3:
					// The intro's three-int buffer is zeroed whenever the intro is left.
					saveBuffer = GameUtil.fillInts(saveBuffer, 0);
					break;
				default:
					break;
			}
		// On the frame a new game is created, gameActive is still false here, so that frame ticks
		// only through the entry block below. After that, every in-game frame calls tickFrame here
		// and tickMenu in the update step.
		if (nextState == -7)
				if (gameActive)
					game.tickFrame();
		// enter the new state
		if (nextState != state)
		{
			// Entry work runs once per transition; frameCount restarts so the new state counts
			// from 0.
			GameCanvas.frameCount = 0;
			// every paged screen opens on its first page
			pageIndex = 0;
			pageDirection = 0;
			switch (nextState)
			{
				case -16: // sound settings
					GameLogic.showMenu(); 
					Assets.clearCache(); 
					break;
				case -11:
					// Entering -11 from anywhere other than -10 starts countdown at -8.
					if (state != -10)
						countdown = -8;
					break;
				case -9: // exit confirmation
					dialog.setup(0, LevelData.font, 2, "确定退出游戏？", 16777215, "否", "是", 16777215);
					break;
				case -8: // overwrite-save confirmation
					dialog.setup(4, null, 0, null, null, 16777215, 1, "之前记录将被覆盖", 16777215, "否", "是", 16777215, null, LevelData.font, 102, 75);
					break;
				case -7: // in game
					// A new GameLogic is built only when no game is active, so returning from
					// pause, about or help resumes the same game. The old instance is released
					// first, then the new one is built, initialised and ticked once before
					// gameActive is set.
					if (!gameActive)
					{
						Assets.flush();
						if (game != null)
						{
							GameLogic.release();
							game = null;
						}
						game = new GameLogic(this);
						game.init();
						game.tickFrame();
						gameActive = true;
					}
					break;
				case -6: // title menu
					// Unloads any previous handle before loading, so re-entering the title does
					// not hold two copies.
					Assets.unload(titleImage);

					pageIndex = 0;
					pageDirection = 0;
					titleImage = -1;
					titleImage = Assets.load("title.png"); 
					GameLogic.startIndex = 0; 
					GameLogic.scene = 0;
					Assets.clearCache();
					// with a save file the menu starts with "continue"
					if(GameLogic.hasSaveFile())
					{
						menuItems = new byte[] {0,4,5,2,9,6,1};
					}
					else
					{
						menuItems = new byte[] {1,4,5,2,9,6};
					}
					if (sound.isOn())
					{
						try 
						{
							Image.createImage("/hot.png");
						} 
						catch (IOException ex) 
						{
							ex.printStackTrace();
						}
					}
					break;
				case -5:
					Assets.load("ui0.png"); 
					GameLogic.quit = false;
					Assets.clearCache();
					clearKeys(); 
					break;
				case - 4:
					Assets.load("ui0");
					break;
				case -3: // sound prompt
					Assets.clearCache(); 
					// The sound screen starts at five of ten bars.
					volume = 5; 
					dialog.setup(0, LevelData.font, 2, "是否开启声音|(关闭音乐会更加流畅)", 16777215, "否", "是", 16777215);
					break;
				case -2: // logo sequence
					// Entering the logo sequence from -10 keeps the current countdown; otherwise
					// it restarts at 0.
					if (state != -10) 
						countdown = 0;
					logoImage = -1;
					break;
				case 3: // intro story
					GameLogic.showMenu();
					dialog.setup(4, null, 0, null, null, 7297091, 0, "战国时期，群雄割据，天下战火四起…风，一个职业杀手，所有他的猎物都停止了呼吸…我们的故事就从这个谜一样的男子开始了…", 7297091, "继续", "下一页", 0, null, LevelData.font, 176, 205);
					break;
				case 4: // about
					dialog.setup(4, null, 0, null, "关于", 4734774, 1, "兵器谱多情剑客无情剑|示例版权号1.0||示例工作室邮箱：|contact@studio.example|电话：000-00000000", 4734774, "返回", "下一页", 4734774, null, LevelData.font, 176, 203);
					break;
				case 5: // help
					dialog.setup(4, null, 4734774, null, "帮助", 0, 1, "4.6键--左右移动|5键--攻击|在敌人背后5键绞杀|2键--跳跃|8键--下蹲|双击8键可以下跳|1，3键--斜跳|0，7，9键--技能|*键--小地图|一个是隐退多年的刺客，一个是惨遭灭族的女子，一场阴谋等待你去开启！众多关卡，海量敌人，华丽的特效，超爽的战斗！", 4734774, "返回", "下一页", 4734774, null, LevelData.font, 176, 203);
					GameLogic.showMenu();
					break;
				case 7: // level briefing
					// Two dialogs share the briefing screen: the story text in one and the goal
					// text below it, both chosen by levelIndex.
					dialog.setup(4, null, 0, null, null, 16777215, 0, "关卡任务：|" + GameTextData.storyTexts[levelIndex], 6310448, null, null, 16777215, null, LevelData.font, 168, 107);
					dialog.setOffset(2,25);
					dialogAlt.setup(4, null, 0, null, null, 16777215, 0, "关卡目标：" + GameTextData.chapterGoals[levelIndex], 6310448, null, null, 16777215, null, LevelData.font, 166, 90);
					dialogAlt.setOffset(2,129);
					break;
				case 8: // ending story
					dialog.setup(4, null, 0, null, null, 7297091, 0, "赵穆虽然死了，但是天下依然是七国争霸的格局。雪儿带着和氏璧去寻找一块乐土，重整科兰部族。风，又消失在了乱世中，就像他的名字那样…", 7297091, "确定", "下一页", 0, null, LevelData.font, 176, 208);
					break;
				case 9: // achievements
					showAchievements();
					break;
				case 53: // level select
					// The level-select cursor opens on the highest unlocked level.
					levelIndex = GameLogic.levelCap;
					break;
				case 67:
					dialog.setup(4, null, 0, null, "qq游戏中心", 16777215, 2, "更多游戏在qq游戏中心", 16711680, "返回", "确定", 16777215, null, LevelData.font, 176, 208);
					break;	
				case 68:
					galleryIndex = 0;
					dialog.setup(4, null, 0, null, null, 6310448, 0, GameTextData.gameIntroTexts[galleryIndex], 6310448, null, null, 6310448, null, LevelData.font, 176, 208);
					dialog.setOffset(2,30);
					break;
				case 77:
					galleryIndex = 0;
					pendingTexts = null;
					break;
				default:
					break;
			}
			// prevState is recorded before state changes, which is what lets the pause screen
			// return to where it came from.
			prevState = state;
			state = nextState;
		}
		// Counts 0..2520 and then restarts at 0.
		if (frameCount < 2520)
			frameCount++;
		else
			frameCount = 0;
		// per-frame update
		switch (state)
		{
			case -16:
				// soundOn follows the bar count, off only at zero.
				if (volume > 0)
					soundOn = true;
				if (volume == 0)
					soundOn = false;
				break;
			case -9:
				// Decrements only a positive countdown. For example, countdown 3 shuts down on the
				// third frame: it releases the game, frees all assets and clears running.
				if (countdown > 0 && --countdown == 0)
				{
					if (game != null){
						GameLogic.release();
					}
					game = null;
					Assets.releaseAll();
					running = false;
				}
				break;
			case -7:
				game.tickMenu();
				break;
			case -4: // load one resource per frame
				// Uses <=, so items 0 through totalCount inclusive are loaded, one per frame,
				// before moving to -5.
				if (loadProgress <= Assets.totalCount)
				{
					Assets.loadItem(loadProgress);
					loadProgress++;
				} 
				else
					nextState = -5;
				break;
			case -2: // switch to the next logo every 30 frames
				// A new logo every 30 frames: countdown 0 loads logo1, 30 loads logo2, and so on.
				// The previous logo is freed first.
				if (countdown % 30 == 0)
				{
					if (logoImage > -1)
					{
						Assets.unload(logoImage);
						Assets.flush();
						logoImage = -1;
					}
					logoImage = Assets.load("logo" + (countdown / 30 + 1));
					try
					{
						Assets.prepareImage(logoImage);
					} 
					catch (Exception ex)
					{
						// When a logo cannot be prepared, the sequence ends and the title menu
						// opens.
						nextState = -6;
					}
				}

				countdown++;
				break;
			case 3:
				// The paged text screens all call setFrame with 208, the screen height.
				GameLogic.setFrame(208);
				break;
			case 5:
				GameLogic.setFrame(208);
				break;
			case 8:
				GameLogic.setFrame(208);
				break;
			case 9:
				GameLogic.setFrame(208);
				break;
			default:
				break;
		}
		graphics.setFont(LevelData.font);
		// drawing
		switch (state)
		{
			case -16:
			    paintSoundSettings(graphics);
				break;
			case -9:
				GameUtil.fillArea(graphics, 0, 0, 0, 176, 208);
				dialog.paint(graphics, 1);
				break;
			case -8:
				GameUtil.drawPanel(graphics, 28, 59, 120, 90, 2, 0, 2236979, 3355443);
				dialog.paint(graphics, 1);
				break;
			case -7:
				GameLogic.drawGame(graphics); 
				break;
			case -6:
				graphics.drawImage(Assets.images[titleImage], 0, 0, 0);
				graphics.setFont(LevelData.font);
				// The label is centred at x 88 with anchor 17 (TOP | HCENTER), and y is shifted to
				// centre the font in a 13-pixel row. For example, an 11-pixel font gives y = 178 +
				// 1 = 179.
				GameUtil.drawText(graphics, GameTextData.mainMenuLabels[menuItems[menuIndex]], 88, 178+(13-LevelData.font.getHeight() >> 1), 17, 13945533, 6043910);
				break;
			case -4:
				GameUtil.fillArea(graphics, 0, 0, 0, 176, 208);
				graphics.setFont(LevelData.font);
				GameUtil.drawProgress(graphics, 34, 110, 108, 5, 0, 16777215, 16777215, loadProgress, 0);
				break;
			case -3:
				GameUtil.fillArea(graphics, 0, 0, 0, 176, 208);
				dialog.paint(graphics, 1);
				break;
			case -2:
				if (Assets.images[logoImage] != null)
				{
					graphics.setColor(16777215);
					graphics.fillRect(0, 0, 176, 208);
					// Shift binds looser than minus, so x = (176 - width) >> 1; a 100-pixel logo
					// sits at x 38. Anchor 20 is TOP | LEFT.
					graphics.drawImage(Assets.images[logoImage],176-Assets.images[logoImage].getWidth()>>1 , 208-(Assets.images[logoImage]).getHeight()>>1, 20);
				}
				break; 
			case 3:
				GameUtil.fillArea(graphics, 13414261, 0, 0, 176, 208); 
				dialog.paint(graphics, 1);
				break;
			case 4:
				GameUtil.fillArea(graphics, 13414261, 0, 0, 176, 208);
				GameCanvas.clearKeys();
				dialog.paint(graphics, 1);
				break;
			case 5:
				GameUtil.fillArea(graphics, 13414261, 0, 0, 176, 208);
				dialog.paint(graphics, 1);
				break;
			case 7:
				graphics.setFont(LevelData.font);
				GameUtil.fillArea(graphics, 13414261, 0, 0, 176, 208);
				// Headings come in pairs per level: entry 2i and entry 2i + 1.
				GameUtil.drawText(graphics, GameTextData.chapterHeadings[levelIndex << 1] + " "
						+ GameTextData.chapterHeadings[(levelIndex << 1) + 1], 88, 2, 17, 5718317, 11834211);
				graphics.drawLine(0, 2 + LevelData.font.getHeight() + 3, 176, 2 + LevelData.font.getHeight() + 3);
				dialog.paint(graphics, 1);
				dialogAlt.paint(graphics, 1);
				paintSoftKeys(graphics, LevelData.font, 0, "确定", "取消");
				break;
			case 8:
				GameUtil.fillArea(graphics, 13414261, 0, 0, 176, 208); 
				dialog.paint(graphics, 1);
				break;
			case 9:
				GameUtil.fillArea(graphics, 13414261, 0, 0, 176, 208);
				graphics.setColor(7297091);
				graphics.setFont(LevelData.titleFont);
				// titleTick cycles 0, 1, 2, 3, so the compact title shows one frame in four and
				// the spaced one the other three.
				if ((titleTick = ++titleTick % 4) > 4)
					titleTick = 0;
				if (titleTick == 0)
					graphics.drawString("<<成就列表>>", 176-LevelData.titleFont.stringWidth("<<成就列表>>")>>1, 5, 0);
				else
					graphics.drawString("<<  成就列表  >>", 176-LevelData.titleFont.stringWidth("<<  成就列表  >>")>>1, 5, 0);
				graphics.drawLine(0, 30, 176, 30);
				dialog.paint(graphics, 1);
				break;
			case 53:
				paintLevelSelect(graphics);
				break;
			case 66: // pause screen
				GameUtil.fillArea(graphics, 0, 0, 0, 176, 208);
				graphics.setColor(16711680);
				graphics.drawString("游戏暂停中", 88, 208-graphics.getFont().getHeight()>>1, 17);
				graphics.drawString("按任意键继续", 88, (208-graphics.getFont().getHeight()>>1)+20, 17);
				break;
			case 67:
				GameUtil.fillArea(graphics, 0, 0, 0, 176, 208);
				dialog.paint(graphics, 1);
				break;
			case 68:
				GameUtil.fillArea(graphics, 13414261, 0, 0, 176, 208);
				graphics.setFont(LevelData.font);
				GameUtil.drawText(graphics, "精彩推荐", 176-graphics.getFont().stringWidth("精彩推荐")>>1, 5, 0, 6310448, 14467415);
				// arrows drift sideways in a short loop
				if ((carouselTick = ++carouselTick % 4) == 0)
					carouselTick = -4;
				// Trace from 0: the offset runs 1, 2, 3, then wraps to -4, and after that repeats
				// -4, -3, -2, -1. The left arrow's x is 30 minus the offset and the right arrow
				// mirrors it.
				GameUtil.drawText(graphics, "<<", 30-carouselTick, 5, 0, 6310448, 14467415);
				GameUtil.drawText(graphics, ">>", 146-graphics.getFont().stringWidth(">>") + carouselTick, 5, 0, 6310448, 14467415);			   	  
				dialog.paint(graphics, 1);
				paintSoftKeys(graphics, LevelData.font, 0, "下载", "返回");
				break;
			case 77:
			    connectTimer++; 
				GameUtil.fillArea(graphics, 0, 0, 0, 176, 208);
				graphics.setColor(16711680);
				graphics.fillRect(0, 89, 176, 30);
				graphics.setColor(16777215);	 	
			// After 150 frames (at least 7.5 s at 50 ms per frame), the failure text is drawn. The
			// title menu follows on the next paint, so that text shows for a single frame.
			if (connectTimer > 150)
			{
				connectTimer = 0;	
				graphics.drawString("连接中失败",88, 208-LevelData.font.getHeight()>>1, 17);	
				nextState = -6;
			}else
			{
				graphics.drawString("连接中.......",88, 208-LevelData.font.getHeight()>>1, 17);	
			}
			paintSoftKeys(graphics, LevelData.font, 0, "挑战专区", "返回");
        	break;
			default:
				break;
		}

		// End of frame: press and release edges are dropped, so each edge is visible to exactly
		// one paint.
		heldKeys &= (releasedKeys ^ 0xffffffff);
		pressedKeys = 0;
		releasedKeys = 0;
		releasedBuffer = 0;
	}

	public final void keyPressed(int i)
	{
		// The raw key code is replaced by KeyMapper's bit. A key already held sets no new press,
		// so repeated press events from a held key do not retrigger isPressed.
		i = KeyMapper.mapKey(i);
		if ((heldKeys & i) == 0)
		{
			pressedKeys |= i;
			heldKeys |= i;
		}
	}

	public final void keyReleased(int i)
	{
		i = KeyMapper.mapKey(i);
		// Only a key recorded as held can be released. Because the bit is known to be set, the XOR
		// clears it.
		if ((heldKeys & i) != 0)
		{
			heldKeys ^= i;
			releasedBuffer |= i;
			releasedKeys |= i;
		}
	}

	public static void clearKeys()
	{
		// Drops held keys as well as edges; a key still physically down counts as pressed again
		// only after it is released and pressed anew.
		pressedKeys = heldKeys = releasedKeys = releasedBuffer = 0;
	}

	public static boolean isIdle()
	{
		if (heldKeys == 0)
			return true;
		return false;
	}

	/**
	 * i may combine several bits; the result is true if any of them was pressed this frame.
	 */
	public static boolean isPressed(int i)
	{
		if ((pressedKeys & i) != 0)
			return true;
		return false;
	}

	public static boolean isHeld(int i)
	{
		if ((heldKeys & i) != 0)
			return true;
		return false;
	}

	public static boolean isReleased(int i)
	{
		if ((releasedKeys & i) != 0)
			return true;
		return false;
	}

	/**
	 * Resets the clip to the full screen before drawing, so labels show even after a narrower
	 * clip. Both labels sit at y = 208 - lineHeight - 1 (187 when lineHeight is 20), the right one
	 * flush with the right edge.
	 */
	public static void paintSoftKeys(Graphics g, Font f, int c, String left, String right) {
		g.setClip(0, 0, 176, 208);
		g.setFont(f);
		g.setColor(c);
		g.drawString(left, 0, 208 - lineHeight - 1, 0);
		g.drawString(right, 176 - f.stringWidth(right), 208 - lineHeight - 1, 0);
	}

	/**
	 * Ten bars, bar i being 30 + 5i high at x 38 + 10i. The y formula puts every bottom at 134:
	 * bar 0 spans 104 to 134 and bar 9 spans 59 to 134. The first volume bars are then redrawn in
	 * the second colour.
	 */
	private static void paintSoundSettings(Graphics gfx) 
	{
		GameUtil.fillArea(gfx, 13414261, 0, 0, 176, 208);
		gfx.setColor(7297091);
		gfx.drawString("音乐设置", 88, 10, 17);
		gfx.setColor(7297091);
		for (int i = 0; i < 10; i++)
			gfx.fillRect(38 + i * 10, (208 - (30 + i * 5) >> 1) - (30 + i * 5 >> 1) + 30, 8, 30 + i * 5);

		// filled bars show the current volume
		gfx.setColor(16777215);
		for (int i = 0; i < volume; i++)
			gfx.fillRect(38 + i * 10, (208 - (30 + i * 5) >> 1) - (30 + i * 5 >> 1) + 30, 8, 30 + i * 5);
		paintSoftKeys(gfx, LevelData.font, 0, "", "返回");
	}

	/**
	 * Opens the achievements screen on the chapter list. prepare runs first to refresh GameLogic's
	 * data before the rows are built.
	 */
	private static void showAchievements()
	{
		pageCursor = 0;
		GameLogic.prepare();
		StringBuffer textBuf = new StringBuffer();
		for(int i=0;i<10;i++)
		{
			textBuf.append("第");
			textBuf.append(GameTextData.chapterNumberLabels[i * 2]);
			textBuf.append("章");
			textBuf.append("    ");
			textBuf.append(GameTextData.chapterNumberLabels[i * 2 + 1]);
			textBuf.append("   ");
			textBuf.append(achievementStatus[i]);
			if (i < 9)
				textBuf.append("|");
		}
		dialog.setup(0, null, 4734774, null, null, 0, 0, textBuf.toString(), 4734774, "返回", "下一页", 4734774, null, LevelData.font, 176, 176+27);
		// The 28-pixel top margin keeps the list below the title and the rule drawn at y 30.
		dialog.setMargin(28, 0);
		GameLogic.showMenu();
	}

	/**
	 * Two-column list of ten levels. Even indices sit at x 1 and odd ones at x 88, with row y = 32
	 * + (i / 2) × lineHeight; for example, level 5 with lineHeight 20 is drawn at (88, 72).
	 */
	private static void paintLevelSelect(Graphics graphics)
	{ 
		Graphics graphics1 = graphics;
		GameUtil.fillArea(graphics1, 13414261, 0, 0, 176, 208);
		graphics1.setFont(LevelData.font);
		GameUtil.drawText(graphics1, "关卡选择", 88, 2, 17, 257, 13282411);
		graphics1.setColor(7101498);
		graphics1.drawLine(0, 2 + LevelData.font.getHeight() + 3, 176, 2 + LevelData.font.getHeight() + 3);
		graphics1.drawLine(0, 208 - (2 * (lineHeight) + 2), 176, 208 - (2 * (lineHeight) + 2));
		// The clip spans from just under the heading rule to about the lower rule, so rows cannot
		// draw over the heading. The soft-key call below resets it.
		graphics1.setClip(0, 2 + LevelData.font.getHeight() + 6, 176, 210 - (2 * (lineHeight) + 2) - (2 + LevelData.font.getHeight() + 6));
		// locked levels show only their heading
		for (int i = GameLogic.levelCap + 1; i < 10; i++)
		{
			// Levels above levelCap show only their first heading and "--".
			GameUtil.drawText(graphics1, GameTextData.chapterHeadings[(i) << 1] + "  " + "--", (i) % 2 == 0 ? 1 : 88, 30 + (2 + ((i) / 2 * lineHeight)), 0, 5718317, 11834211);
		}
		for (int i = 0; i <= GameLogic.levelCap; i++)
		{
			// The row at levelIndex uses the highlight colours; every other unlocked row uses the
			// normal pair.
			GameUtil.drawText(graphics1, GameTextData.chapterHeadings[(i) << 1] + "  "
					+ GameTextData.chapterHeadings[(i << 1) + 1], (i & 1) == 0 ? 1 : 88,
					30 + (2 + ((i / 2 * lineHeight))), 0, levelIndex == i ? 6310448 : 5718317, levelIndex == i ? 14467415
							: 11834211);
		}
		paintSoftKeys(graphics, LevelData.font, 0, "确定", "取消");
	} 
	/**
	 * Input handler for the briefing screen. Back returns to level select; confirming on the last
	 * briefing page resets per-run game data and starts the chosen level.
	 */
	private static void startLevel()
	{
		 int index = 0;
         try 
         {
         	// index records how far the method got, so the printed message shows whether the
         	// failure came before the back check (1) or in the start block (2).
         	index=1;
			if (GameCanvas.isPressed(64))
				nextState = 53;
			index=2;
		// start only from the last briefing page
		if ((GameCanvas.isPressed(128) || GameCanvas.isPressed(32)) && dialog.getPage() == (dialog.getPageCount() - 1))
		{
			// Each level index maps to a fixed starting currentLevel. levelData[currentLevel][0]
			// later sets targetLevel.
			switch (levelIndex)
			{
				case 0:
					GameLogic.currentLevel = 0; 
					// Only the very first level with nothing yet unlocked sets up the starting
					// loadout, stats, spawn ids, layouts and unlocked slots.
					if (GameLogic.levelCap == 0) 
					{
						GameLogic.quit = false;
						GameLogic.locked = false; 
						GameLogic.slots[0] = 8;
						// Starting stats are derived from level. At level 1 this gives 570/570,
						// 88/88, stat 5 of 250, power 40 and defence 154.
						LevelScene.player.setStats(550 + LevelScene.player.level * 20, 550 + LevelScene.player.level * 20, 
								80 + (LevelScene.player.level << 3),
								80 + (LevelScene.player.level << 3), LevelScene.player.stats[4], 250 + (LevelScene.player.level - 1) * (LevelScene.player.level - 2) * 20,
								30 + LevelScene.player.level * 10, 150 + (LevelScene.player.level << 2));
						GameLogic.spawnIds[0] = 29;
						GameLogic.spawnIds[1] = 8;
						GameLogic.spawnIds[2] = 33;
						GameLogic.layoutA = new byte[] { 0, 9, 7, -1, -1 };
						GameLogic.layoutB = new byte[] { 0, 9, 7, -1, -1 };
						GameLogic.maskTable[0] =511;
						GameLogic.unlocked[GameLogic.slotOf(29)] = true;
						GameLogic.unlocked[GameLogic.slotOf(8)] = true;
						GameLogic.unlocked[GameLogic.slotOf(33)] = true;
						GameLogic.unlocked[GameLogic.slotOf(7)] = true;
						GameLogic.unlocked[GameLogic.slotOf(32)] = true;
					}

					break;
				case 1:
					GameLogic.currentLevel = 7;
					break;
				case 2:
					GameLogic.currentLevel = 12;
					break;
				case 3:
					GameLogic.currentLevel = 18;
					break;
				case 4:
					GameLogic.currentLevel = 24;
					break;
				case 5:
					GameLogic.currentLevel =30;
					break;
				case 6:
					GameLogic.currentLevel = 35;
					break;
				case 7:
					GameLogic.currentLevel = 41;
					break;
				case 8:
					GameLogic.flipped = false;
					GameLogic.currentLevel = 46;
					break;
				case 9:
					GameLogic.flipped = true; 
					GameLogic.currentLevel = 51;
					break;
				default:
					break;
			}
			// Clears every save slot back to -2, the same fill the constructor uses.
			for (int i = 0; i < GameLogic.savedStates.length; i++)
			{
				for (int j = 0; j < GameLogic.savedStates[i].length; j++)
				{
					GameLogic.savedStates[i][j] = GameUtil.fillBytes(GameLogic.savedStates[i][j], (byte) -2);
				}
			}
			GameLogic.dirtyFlags = GameUtil.fillInts(GameLogic.dirtyFlags, 0);
			GameLogic.elapsed = 0;
			GameLogic.confirmed = false;
			GameLogic.pausedTotal = 0;
			LevelScene.player.stats[0] = LevelScene.player.stats[1];
			LevelScene.player.stats[2] = LevelScene.player.stats[3];
			GameLogic.count = 0;
			GameLogic.hasSave = false;
			GameLogic.hasBonus = false;
			GameLogic.lastIndex = 0;
			GameLogic.quit = false;
			GameLogic.locked = false;
			GameLogic.busy = false;
			GameLogic.ready = false;
			GameLogic.inited = false;
			GameLogic.cursorX = 0;
			GameLogic.cursorY = 0;
			GameLogic.hitCount = 0;
			GameLogic.pausedTotal = 0;
		    GameLogic.elapsed = 0;
		    GameLogic.hintA = 0;
			GameLogic.hintB = 0;
			GameLogic.config.choice = GameUtil.fillInts(GameLogic.config.choice, -1);
			GameLogic.refresh();
			// levelIndex takes GameLogic.startIndex, which the title entry sets to 0.
			levelIndex = (byte) GameLogic.startIndex;
			nextState = -7;
			GameLogic.nextState = 40;
			// targetLevel is read from the first column of the chosen level's row, so it must
			// follow the currentLevel assignment above.
			GameLogic.targetLevel = (byte)LevelData.levelData[GameLogic.currentLevel][0];
			GameLogic.targetX = 0;
			GameLogic.targetY = 0;
			GameLogic.timerA = 0;
			GameLogic.keysHeld = GameUtil.fillBytes(GameLogic.keysHeld, (byte) 0);
		}
           }catch(Exception ex)
         {
        	 // Any exception is printed with the index marker and swallowed; the screen stays on
        	 // the briefing.
        	 System.out.println("debug=="+index+"  "+ex); 
         }
		 
	}
}
