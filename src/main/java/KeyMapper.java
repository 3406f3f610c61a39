import javax.microedition.lcdui.Canvas;

/**
 * Turns a Canvas key code into the one bit that GameCanvas keeps for it. Unknown codes map to 0.
 */
public final class KeyMapper
{
	public static int mapKey(int keyCode)
	{
		switch (keyCode)
		{
			case -6: // left soft key
				return 32;
			case -7: // right soft key
				return 64;
			case -5: // fire
			case Canvas.KEY_NUM5:
				return 128;
			case -1: // up
			case Canvas.KEY_NUM2:
				return 256;
			case -3: // left
			case Canvas.KEY_NUM4:
				return 512;
			case -4: // right
			case Canvas.KEY_NUM6:
				return 1024;
			case -2: // down
			case Canvas.KEY_NUM8:
				return 2048;
			case Canvas.KEY_NUM1:
				return 1;
			case Canvas.KEY_NUM3:
				return 2;
			case Canvas.KEY_NUM7:
				return 4;
			case Canvas.KEY_NUM9:
				return 8;
			case Canvas.KEY_NUM0:
				return 16;
			case Canvas.KEY_STAR:
				return 4096;
			case Canvas.KEY_POUND:
				return 8192;
			default:
				return 0;
		}
	}
}
