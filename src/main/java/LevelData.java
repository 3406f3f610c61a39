import javax.microedition.lcdui.Font;

/**
 * Fonts and the level tables shared by GameCanvas and LevelScene.
 */
public interface LevelData
{
	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

	/**
	 * One row per level, records of five: type, x, y, target level, spawn index. Record 0 is where
	 * a fresh start enters. Types: 0 leave left of x at height y, 1 right of x at height y, 2 below
	 * y, 3 above y. A target of -1 is not an exit. Each record is also the arrival point of the
	 * exits that name it as their spawn index.
	 */
	short[][] levelData = {
		{ 0, 24, 127, -1, 0, 1, 620, 127, 1, 0 }, // 0 chapter 1
		{ 0, 12, 127, 0, 1, 1, 460, 127, 17, 0 }, // 1
		{}, {}, {}, {}, {},
		{ 0, 24, 127, -1, 0, 1, 492, 127, 9, 0 }, // 7 chapter 2
		{},
		{ 0, 12, 127, 7, 1, 1, 364, 127, 17, 0 }, // 9: its right exit waits for sound 0
		{}, {},
		{ 0, 24, 127, -1, 0, 1, 492, 127, 17, 0 }, // 12 chapter 3
		{}, {}, {}, {},
		{ 1, 0, 127, -1, 0 }, // 17 chapter end
		{ 0, 24, 127, -1, 0, 1, 492, 127, 17, 0 }, // 18 chapter 4
		{}, {}, {}, {}, {},
		{ 1, 440, 127, -1, 0, 0, 20, 127, 17, 0 }, // 24 chapter 5: leaves on the left
		{}, {}, {}, {}, {},
		{ 0, 24, 127, -1, 0, 1, 492, 127, 17, 0 }, // 30 chapter 6
		{}, {}, {}, {},
		{ 0, 24, 127, -1, 0, 1, 492, 127, 17, 0 }, // 35 chapter 7
		{}, {}, {}, {}, {},
		{ 0, 24, 127, -1, 0, 1, 492, 127, 17, 0 }, // 41 chapter 8
		{}, {}, {}, {},
		{ 0, 24, 127, -1, 0, 1, 492, 127, 17, 0 }, // 46 chapter 9
		{}, {}, {}, {},
		{ 0, 24, 127, -1, 0, 1, 492, 127, 17, 0 }, // 51 chapter 10
		{}, {}, {}, {}, {}
	};

	/** Every sprite type the game uses. */
	short[] uniqueSpriteIds = { 0, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 200, 201, 202,
			203, 204, 205, 206, 207, 208, 209, 210, 211, 212, 213, 214, 215, 216, 219, 220, 221, 225, 226, 227,
			228, 229, 230, 231, 232, 236, 237, 240, 400, 402, 403, 404, 405, 406, 500, 501, 503, 504, 505, 506,
			507, 508, 510, 511, 512 };

	/** Two percentages per difficulty 0 to 9: enemy life, then enemy power. */
	short[] scaleTable = { 100, 100, 110, 105, 120, 110, 130, 120, 145, 130, 160, 140, 175, 150, 190, 160, 210,
			175, 230, 190 };

	/** Experience an ordinary enemy gives. */
	short[] baseScale = { 50 };
}
