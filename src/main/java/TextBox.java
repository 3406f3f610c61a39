import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A box of text: an optional title, the text split at '|' and wrapped to the box width, shown a
 * page at a time, and two soft-key labels. The first label given to setup is drawn on the right
 * (right soft key) and the second on the left (left soft key); setHint replaces the left one.
 */
public final class TextBox
{
	private Font font;
	private int align;
	private String text;
	private int textColour;
	private String title;
	private int titleColour;
	private String rightLabel;
	private String leftLabel;
	private int labelColour;
	private int x;
	private int y;
	private int width;
	private int height;
	private int marginTop;
	private int marginBottom;
	private Vector lines = new Vector();
	private int page;

	public static TextBox create()
	{
		return new TextBox();
	}

	/** A box over the whole screen. align: 0 left, 1 centred, 2 centred both ways. */
	public void setup(int style, Font font, int align, String text, int textColour, String rightLabel,
			String leftLabel, int labelColour)
	{
		setup(style, null, 0, null, null, 0, align, text, textColour, rightLabel, leftLabel, labelColour, null,
				font, 176, 208);
	}

	/**
	 * A box of width x height, centred on the screen until setOffset moves it. The style, the
	 * background colour and the images are not drawn: the screens paint their own backgrounds.
	 */
	public void setup(int style, Image frame, int bgColour, Image titleImage, String title, int titleColour,
			int align, String text, int textColour, String rightLabel, String leftLabel, int labelColour,
			Image icon, Font font, int width, int height)
	{
		this.font = font;
		this.align = align;
		this.title = title;
		this.titleColour = titleColour;
		this.textColour = textColour;
		this.rightLabel = rightLabel;
		this.leftLabel = leftLabel;
		this.labelColour = labelColour;
		this.width = width;
		this.height = height;
		x = 176 - width >> 1;
		y = 208 - height >> 1;
		marginTop = 0;
		marginBottom = 0;
		page = 0;
		setText(text);
	}

	/** Replaces the text and keeps the rest; the page stays where it is when it still exists. */
	public void setText(String s)
	{
		text = s;
		lines.removeAllElements();
		int start = 0;
		while (start <= text.length())
		{
			int end = text.indexOf('|', start);
			if (end < 0)
				end = text.length();
			wrap(text.substring(start, end));
			start = end + 1;
		}
		showPage(page);
	}

	private void wrap(String segment)
	{
		int lineStart = 0;
		for (int i = 1; i <= segment.length(); i++)
		{
			if (font.substringWidth(segment, lineStart, i - lineStart) > width - 4 && i - 1 > lineStart)
			{
				lines.addElement(segment.substring(lineStart, i - 1));
				lineStart = i - 1;
			}
		}
		lines.addElement(segment.substring(lineStart));
	}

	private int lineHeight()
	{
		return font.getHeight() + 2;
	}

	/** The title's line and the rule under it. */
	private int titleHeight()
	{
		return title != null ? lineHeight() + 4 : 0;
	}

	/**
	 * Text lines that fit the box under the title, above the soft-key labels, which GameCanvas
	 * draws in a band of at least 20 pixels at the bottom.
	 */
	private int linesPerPage()
	{
		int room = height - marginTop - marginBottom - titleHeight()
				- (rightLabel != null || leftLabel != null ? Math.max(20, font.getHeight() + 2) + 1 : 0);
		return Math.max(1, room / lineHeight());
	}

	public int getPageCount()
	{
		return (lines.size() + linesPerPage() - 1) / linesPerPage();
	}

	public int getPage()
	{
		return page;
	}

	public void showPage(int i)
	{
		page = Math.max(0, Math.min(i, getPageCount() - 1));
	}

	/** Replaces the left label; null shows none. */
	public void setHint(String s)
	{
		leftLabel = s;
	}

	public void setOffset(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public void setMargin(int top, int bottom)
	{
		marginTop = top;
		marginBottom = bottom;
		showPage(page);
	}

	/** Draws the title, the current page and, when mode has bit 1, the soft-key labels. */
	public void paint(Graphics g, int mode)
	{
		g.setClip(0, 0, 176, 208);
		g.setFont(font);
		int top = y + marginTop;
		if (title != null)
		{
			g.setColor(titleColour);
			g.drawString(title, x + (width >> 1), top, Graphics.TOP | Graphics.HCENTER);
			g.drawLine(x, top + lineHeight() + 1, x + width - 1, top + lineHeight() + 1);
			top += titleHeight();
		}
		int first = page * linesPerPage();
		int count = Math.min(linesPerPage(), lines.size() - first);
		if (align == 2)
			top += (y + height - marginBottom - top - count * lineHeight()) >> 1;
		g.setColor(textColour);
		for (int i = 0; i < count; i++)
		{
			String line = (String) lines.elementAt(first + i);
			if (align == 0)
				g.drawString(line, x + 2, top + i * lineHeight(), Graphics.TOP | Graphics.LEFT);
			else
				g.drawString(line, x + (width >> 1), top + i * lineHeight(), Graphics.TOP | Graphics.HCENTER);
		}
		if ((mode & 1) != 0 && (rightLabel != null || leftLabel != null))
			GameCanvas.paintSoftKeys(g, font, labelColour, leftLabel == null ? "" : leftLabel,
					rightLabel == null ? "" : rightLabel);
	}
}
