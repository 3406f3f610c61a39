import javax.microedition.lcdui.Image;

/**
 * The image cache. Images are reached by handle through images[]. A load list lets a caller queue
 * images (queue) and load them one step at a time (loadItem), as the level loader does.
 */
public final class Assets
{
	public static Image[] images = new Image[48];
	private static String[] names = new String[48];
	private static int[] loadList = new int[24];
	/** Index of the last entry of the load list, -1 when it is empty. */
	public static int totalCount = -1;

	/**
	 * Loads /name (".png" added when the name has no dot) into a free handle and returns it. A
	 * missing file leaves images[handle] null.
	 */
	public static int load(String name)
	{
		int h = reserve(name);
		loadImage(h);
		return h;
	}

	/** Adds name to the load list under a reserved handle, which it returns. */
	public static int queue(String name)
	{
		int h = reserve(name);
		loadList[++totalCount] = h;
		return h;
	}

	/** Loads entry i of the load list. */
	public static void loadItem(int i)
	{
		loadImage(loadList[i]);
	}

	private static int reserve(String name)
	{
		int h = 0;
		while (names[h] != null)
			h++;
		names[h] = name.indexOf('.') < 0 ? name + ".png" : name;
		images[h] = null;
		return h;
	}

	private static void loadImage(int h)
	{
		try
		{
			images[h] = Image.createImage("/" + names[h]);
		} catch (Exception ex)
		{
			images[h] = null;
		}
	}

	/** Frees a handle; -1 is a no-op. */
	public static void unload(int h)
	{
		if (h < 0)
			return;
		images[h] = null;
		names[h] = null;
	}

	/** Lets the memory of unloaded images go back to the system. */
	public static void flush()
	{
		System.gc();
	}

	public static void releaseAll()
	{
		for (int h = 0; h < images.length; h++)
			unload(h);
		clearCache();
		flush();
	}

	/** Throws when the handle holds no image. */
	public static void prepareImage(int h)
	{
		if (h < 0 || images[h] == null)
			throw new IllegalStateException("no image " + h);
	}

	/** Empties the load list. */
	public static void clearCache()
	{
		totalCount = -1;
	}
}
