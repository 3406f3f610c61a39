import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Plays the sounds /sound<id>.wav through MMAPI, one at a time. A sound counts as playing from
 * play until it ends or stopAll; with sound off, or on a device that cannot play, play only
 * records the id and the game goes on silently.
 */
public final class SoundEngine implements PlayerListener
{
	private boolean on = true;
	private boolean busy;
	private Player player;
	private int playingId = -1;

	public boolean isBusy()
	{
		return busy;
	}

	public boolean isOn()
	{
		return on;
	}

	public void toggle()
	{
		on = !on;
		if (!on)
			stopAll();
	}

	public void stopAll()
	{
		playingId = -1;
		if (player != null)
		{
			player.close();
			player = null;
		}
	}

	/** loops: how many times the sound plays, -1 for ever. */
	public void play(int id, int loops)
	{
		stopAll();
		playingId = id;
		if (!on)
			return;
		busy = true;
		try
		{
			player = Manager.createPlayer(getClass().getResourceAsStream("/sound" + id + ".wav"), "audio/x-wav");
			player.addPlayerListener(this);
			player.realize();
			player.setLoopCount(loops == 0 ? 1 : loops);
			player.start();
		} catch (Exception ex)
		{
			player = null;
		}
		busy = false;
	}

	public boolean isPlaying(int id)
	{
		return playingId == id;
	}

	public void playerUpdate(Player p, String event, Object data)
	{
		// END_OF_MEDIA comes at the end of every loop; the sound is over once the player stops.
		if (p == player && (PlayerListener.END_OF_MEDIA.equals(event) && p.getState() != Player.STARTED
				|| PlayerListener.CLOSED.equals(event)))
			playingId = -1;
	}
}
