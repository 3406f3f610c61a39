import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers shared by the screens and the level: array fills, boxes, ranges, menu cycling and
 * the small drawing routines (outlined text, panels, progress bars, image regions, digit strips).
 */
public final class GameUtil
{
	private static Random random = new Random();

	public static int[] fillInts(int[] array, int value)
	{
		for (int i = 0; i < array.length; i++)
			array[i] = value;
		return array;
	}

	public static byte[] fillBytes(byte[] array, byte value)
	{
		for (int i = 0; i < array.length; i++)
			array[i] = value;
		return array;
	}

	public static void fillArea(Graphics g, int colour, int x, int y, int w, int h)
	{
		g.setColor(colour);
		g.fillRect(x, y, w, h);
	}

	/**
	 * Draws the text in colour over a one-pixel outline: the outline colour is drawn at the four
	 * neighbouring positions first.
	 */
	public static void drawText(Graphics g, String s, int x, int y, int anchor, int colour, int outline)
	{
		g.setColor(outline);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(colour);
		g.drawString(s, x, y, anchor);
	}

	/**
	 * A filled panel with a border of the given width: the border colour, an inner line just inside
	 * it, and fill the inside.
	 */
	public static void drawPanel(Graphics g, int x, int y, int w, int h, int border, int fill, int borderColour, int lineColour)
	{
		fillArea(g, borderColour, x, y, w, h);
		fillArea(g, lineColour, x + border, y + border, w - 2 * border, h - 2 * border);
		fillArea(g, fill, x + 2 * border, y + 2 * border, w - 4 * border, h - 4 * border);
	}

	/**
	 * A progress bar: background, a one-pixel frame, and a bar filled to percent (0 to 100), set in
	 * by padding pixels from the frame.
	 */
	public static void drawProgress(Graphics g, int x, int y, int w, int h, int background, int frame, int bar, int percent, int padding)
	{
		fillArea(g, background, x, y, w, h);
		g.setColor(frame);
		g.drawRect(x, y, w - 1, h - 1);
		int inner = w - 2 * padding;
		fillArea(g, bar, x + padding, y + padding, inner * Math.min(100, Math.max(0, percent)) / 100, h - 2 * padding);
	}

	/** Draws the srcX, srcY, w, h region of the image with its top left at x, y. */
	public static void drawImage(Graphics g, Image img, int x, int y, int srcX, int srcY, int w, int h)
	{
		if (img == null)
			return;
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		g.drawImage(img, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
		g.setClip(cx, cy, cw, ch);
	}

	/**
	 * Draws the decimal digits of value from a strip of w x h digit cells (digit d at srcX d * w),
	 * the first digit at x, y. flags is the source row: the strip's cells start at srcY flags * h.
	 */
	public static void drawImageFlipped(Graphics g, Image img, int value, int flags, int x, int y, int w, int h)
	{
		String digits = Integer.toString(Math.abs(value));
		for (int i = 0; i < digits.length(); i++)
			drawImage(g, img, x + i * w, y, (digits.charAt(i) - '0') * w, flags * h, w, h);
	}

	/**
	 * Steps value between min and max: direction 1 steps down, 0 steps up. With wrap the value
	 * goes round from one end to the other; without it, it stops at the ends.
	 */
	public static int cycle(int value, int max, int min, int step, int direction, boolean wrap)
	{
		value += direction == 1 ? -step : step;
		if (value > max)
			value = wrap ? min : max;
		if (value < min)
			value = wrap ? max : min;
		return value;
	}

	/** True when min <= |a - b| <= range. */
	public static boolean withinRange(int a, int b, int range, int min)
	{
		int d = Math.abs(a - b);
		return d >= min && d <= range;
	}

	public static boolean boxesOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh)
	{
		return ax < bx + bw && bx < ax + aw && ay < by + bh && by < ay + ah;
	}

	/** Both rectangles are x, y, w, h. */
	public static boolean rectsOverlap(int[] a, int[] b)
	{
		return boxesOverlap(a[0], a[1], a[2], a[3], b[0], b[1], b[2], b[3]);
	}

	/** A random number from lo to hi, both included. */
	public static int randomRange(int lo, int hi)
	{
		return lo + (random.nextInt() >>> 1) % (hi - lo + 1);
	}
}
