import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A level map read from a text file: a line "tiles W H", H rows of W tile characters, then one
 * object a line: "type x y" and any number of "key:value" properties; "//" starts a comment line. Tile characters: '.' empty
 * (0), '#' rock (1), '^' trap (2), 'H' ladder marker (3), '=' wood (4). Object x, y are pixels,
 * the bottom centre. A property value goes into all three value tables, so each key reads it
 * from the table it uses.
 */
public final class TileMap
{
	private static final String TILE_CHARS = ".#^H=";
	private static final int[] TILE_COLOURS = { 0, 6044448, 12595200, 9136404, 10046510 };
	private int viewWidth;
	private int viewHeight;
	public int width;
	public int height;
	public int layers;
	private byte[] tiles = new byte[0];
	private boolean[] layerVisible = { true };
	public int objectCount;
	public short[] objectTypes;
	public int[] objectX;
	public int[] objectY;
	public int[] objectFlags;
	public int[] propCount;
	public int[][] propKeys;
	public int[][] propIntsA;
	public int[][] propIntsB;
	public short[][] propShortsC;
	public int[][] propExtras;

	public TileMap(int viewWidth, int viewHeight)
	{
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
	}

	/**
	 * Reads the map. A missing or broken file prints a message and leaves an empty map. Also sets
	 * LevelScene.maxItems and maxEnemies to the number of item (200-399) and enemy (10-99)
	 * objects.
	 */
	public void load(String file)
	{
		clear();
		try
		{
			String[] rows = readLines(file);
			int r = 0;
			while (!rows[r].startsWith("tiles"))
				r++;
			String[] size = words(rows[r++]);
			int w = Integer.parseInt(size[1]);
			int h = Integer.parseInt(size[2]);
			byte[] read = new byte[w * h];
			for (int row = 0; row < h; row++, r++)
				for (int col = 0; col < w; col++)
					read[row * w + col] = (byte) TILE_CHARS.indexOf(rows[r].charAt(col));
			int n = 0;
			for (int i = r; i < rows.length; i++)
				if (words(rows[i]).length >= 3)
					n++;
			objectTypes = new short[n];
			objectX = new int[n];
			objectY = new int[n];
			objectFlags = new int[n];
			propCount = new int[n];
			propKeys = new int[n][];
			propIntsA = new int[n][];
			propIntsB = new int[n][];
			propShortsC = new short[n][];
			propExtras = new int[n][0];
			for (; r < rows.length; r++)
			{
				String[] f = words(rows[r]);
				if (f.length < 3)
					continue;
				int o = objectCount++;
				objectTypes[o] = Short.parseShort(f[0]);
				objectX[o] = Integer.parseInt(f[1]);
				objectY[o] = Integer.parseInt(f[2]);
				propCount[o] = f.length - 3;
				propKeys[o] = new int[propCount[o]];
				propIntsA[o] = new int[propCount[o]];
				propIntsB[o] = new int[propCount[o]];
				propShortsC[o] = new short[propCount[o]];
				for (int p = 0; p < propCount[o]; p++)
				{
					int colon = f[p + 3].indexOf(':');
					propKeys[o][p] = Integer.parseInt(f[p + 3].substring(0, colon));
					propIntsA[o][p] = propIntsB[o][p] = propShortsC[o][p] = Short.parseShort(f[p + 3].substring(colon + 1));
				}
				if (objectTypes[o] >= 200 && objectTypes[o] <= 399)
					LevelScene.maxItems++;
				if (objectTypes[o] >= 10 && objectTypes[o] <= 99)
					LevelScene.maxEnemies++;
			}
			tiles = read;
			width = w;
			height = h;
			layers = 1;
		} catch (Exception ex)
		{
			System.out.println("map " + file + " not loaded: " + ex);
			clear();
			LevelScene.maxItems = 0;
			LevelScene.maxEnemies = 0;
		}
	}

	/** The file's lines without comments (lines that start with "//") and blank lines. */
	private static String[] readLines(String file) throws Exception
	{
		InputStream in = TileMap.class.getResourceAsStream(file);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1)
			bytes.write(b);
		in.close();
		String text = new String(bytes.toByteArray(), "UTF-8");
		String[] lines = new String[text.length() + 1];
		int n = 0;
		int start = 0;
		while (start < text.length())
		{
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			String line = text.substring(start, end).trim();
			if (line.length() > 0 && !line.startsWith("//"))
				lines[n++] = line;
			start = end + 1;
		}
		String[] out = new String[n];
		System.arraycopy(lines, 0, out, 0, n);
		return out;
	}

	private static String[] words(String line)
	{
		String[] found = new String[line.length()];
		int n = 0;
		int i = 0;
		while (i < line.length())
		{
			while (i < line.length() && line.charAt(i) == ' ')
				i++;
			int start = i;
			while (i < line.length() && line.charAt(i) != ' ')
				i++;
			if (i > start)
				found[n++] = line.substring(start, i);
		}
		String[] out = new String[n];
		System.arraycopy(found, 0, out, 0, n);
		return out;
	}

	/** The tile id at a column and row, 0 outside the map. */
	public byte getTile(int col, int row)
	{
		if (col < 0 || row < 0 || col >= width || row >= height)
			return 0;
		return tiles[row * width + col];
	}

	/** Paints the tiles of the layer that the view at camX, camY shows, a flat colour each. */
	public void draw(Graphics g, int layer, int camX, int camY)
	{
		if (!layerVisible[layer])
			return;
		for (int row = camY >> 4; row <= camY + viewHeight >> 4; row++)
			for (int col = camX >> 4; col <= camX + viewWidth >> 4; col++)
			{
				int tile = getTile(col, row);
				if (tile == 0)
					continue;
				g.setColor(TILE_COLOURS[tile]);
				if (tile == 2)
					g.fillTriangle((col << 4) - camX, (row + 1 << 4) - camY, (col << 4) + 8 - camX, (row << 4) - camY,
							(col + 1 << 4) - camX, (row + 1 << 4) - camY);
				else
					g.fillRect((col << 4) - camX, (row << 4) - camY, 16, 16);
			}
	}

	public void setLayerVisible(int layer, boolean visible)
	{
		layerVisible[layer] = visible;
	}

	public void clear()
	{
		tiles = new byte[0];
		width = 0;
		height = 0;
		layers = 0;
		objectCount = 0;
	}
}
