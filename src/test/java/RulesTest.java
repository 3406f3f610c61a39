/*
 * Tests of the pure rules under the screens: key codes mapped to bits, value cycling with and
 * without wrapping, and TextBox line splitting and paging. Only rulesTest's TextBox checks read
 * private state, through the harness's reflection helper.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** The rules the screens rest on: key bits, menu cycling, text box splitting and paging. */
public class RulesTest extends GameHarness
{
	@Test
	public void keysMapToTheirBits()
	{
		// Each named key maps to one bit from 32 through 2048. FIRE and '5' share 128, and any
		// unknown code maps to 0.
		assertEquals(32, KeyMapper.mapKey(SOFT_LEFT));
		assertEquals(64, KeyMapper.mapKey(SOFT_RIGHT));
		assertEquals(128, KeyMapper.mapKey(FIRE));
		assertEquals(128, KeyMapper.mapKey('5'));
		assertEquals(256, KeyMapper.mapKey('2'));
		assertEquals(512, KeyMapper.mapKey(LEFT));
		assertEquals(1024, KeyMapper.mapKey('6'));
		assertEquals(2048, KeyMapper.mapKey(DOWN));
		assertEquals(0, KeyMapper.mapKey(12345));
		int bits = 0;
		String others = "0137*#";
		// Each of the keys "0137*#" must map to a single bit of its own, overlapping neither the
		// named bits nor each other.
		for (int i = 0; i < others.length(); i++)
		{
			int bit = KeyMapper.mapKey(others.charAt(i));
			assertEquals(1, Integer.bitCount(bit));
			assertEquals(0, bits & (bit | 32 | 64 | 128 | 256 | 512 | 1024 | 2048));
			bits |= bit;
		}
	}

	@Test
	public void cycleStopsOrWrapsAtTheEnds()
	{
		// Direction 0 steps up and direction 1 steps down. With wrapping, 5 goes up to 0 and 0
		// goes down to 5. Without wrapping, both stay put at the ends.
		assertEquals(3, GameUtil.cycle(2, 5, 0, 1, 0, true));
		assertEquals(1, GameUtil.cycle(2, 5, 0, 1, 1, true));
		assertEquals(0, GameUtil.cycle(5, 5, 0, 1, 0, true));
		assertEquals(5, GameUtil.cycle(0, 5, 0, 1, 1, true));
		assertEquals(5, GameUtil.cycle(5, 5, 0, 1, 0, false));
		assertEquals(0, GameUtil.cycle(0, 5, 0, 1, 1, false));
	}

	@Test
	public void textBoxSplitsAtBarsWrapsAndPages() throws Exception
	{
		TextBox box = TextBox.create();
		// "||" gives an empty line between "a" and the text that follows.
		box.setup(0, LevelData.font, 0, "a||" + "wide words that cannot fit one line", 0, null, null, 0);
		Vector lines = (Vector) field(box, "lines");
		assertEquals("a", lines.elementAt(0));
		assertEquals("", lines.elementAt(1));
		box.setup(4, null, 0, null, null, 0, 0, "wide words that cannot fit one line", 0, null, null, 0, null,
				LevelData.font, 60, (LevelData.font.getHeight() + 2) * 2);
		assertTrue(lines.size() > 2);
		// A page is two lines high, so the page count is the line count divided by 2, rounded up.
		// For example, 5 lines make 3 pages.
		assertEquals((lines.size() + 1) / 2, box.getPageCount());
		// An out-of-range page is clamped to the last page.
		box.showPage(99);
		assertEquals(box.getPageCount() - 1, box.getPage());
		// New text resets the box to page 0.
		box.setText("short");
		assertEquals(1, box.getPageCount());
		assertEquals(0, box.getPage());
	}
}
