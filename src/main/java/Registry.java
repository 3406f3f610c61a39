/**
 * Knows which image each sprite type draws with: one placeholder image per type group (player,
 * enemy, item, effect, projectile), queued on the Assets load list by setIds.
 */
public final class Registry
{
	private static final String[] GROUP_IMAGES = { "player", "enemy", "item", "effect", "projectile" };
	private int[] handles = { -1, -1, -1, -1, -1 };

	/** The group of a sprite type: 0 player, 1 enemy, 2 item, 3 effect, 4 projectile. */
	public static byte groupOf(int type)
	{
		if (type < 10)
			return 0;
		if (type < 100)
			return 1;
		if (type < 400)
			return 2;
		return (byte) (type < 500 ? 3 : 4);
	}

	public void clear()
	{
		for (int i = 0; i < handles.length; i++)
		{
			Assets.unload(handles[i]);
			handles[i] = -1;
		}
		Assets.clearCache();
	}

	/** Queues the image of each group that the first count types use. */
	public void setIds(int count, short[] types)
	{
		for (int i = 0; i < count; i++)
		{
			int group = groupOf(types[i]);
			if (handles[group] == -1)
				handles[group] = Assets.queue(GROUP_IMAGES[group]);
		}
	}

	/** The image handle a type draws with, -1 when its group was not queued. */
	public int handleOf(int type)
	{
		return handles[groupOf(type)];
	}
}
