/**
 * The view onto the level: x and y are the top left of the 176 x 208 screen in level pixels.
 */
public final class Camera
{
	public static int x;
	public static int y;
	private LevelScene scene;

	public Camera(LevelScene scene)
	{
		this.scene = scene;
	}

	/** Centres the view on the player, clamped to GameLogic.cameraBoundsX/Y. */
	public void follow()
	{
		Sprite p = LevelScene.player;
		x = Math.max(0, Math.min(p.x - 88, GameLogic.cameraBoundsX - scene.screenWidth));
		y = Math.max(0, Math.min(p.y - (p.height >> 1) - 104, GameLogic.cameraBoundsY - 208));
	}
}
