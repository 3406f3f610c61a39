/**
 * The text tables of the screens.
 */
public final class GameTextData
{
	/** Indexed by the title menu's codes 0 to 9. */
	public static String[] mainMenuLabels = { "继续游戏", "新游戏", "成就", "声音设置", "帮助", "关于", "退出游戏",
			"挑战专区", "", "关闭声音" };

	/** Heading and name of each chapter. */
	public static String[] chapterHeadings = { "第一关", "城门", "第二关", "竹林", "第三关", "古寺", "第四关", "断崖", "第五关",
			"王陵", "第六关", "山寨", "第七关", "祭坛", "第八关", "冰窟", "第九关", "日月殿", "第十关", "邯郸" };

	/** Numeral and name of each chapter, for the achievements list. */
	public static String[] chapterNumberLabels = { "一", "城门", "二", "竹林", "三", "古寺", "四", "断崖", "五", "王陵", "六",
			"山寨", "七", "祭坛", "八", "冰窟", "九", "日月殿", "十", "邯郸" };

	public static String[] storyTexts = {
			"风受人所托潜入城中，守卫森严，红门紧锁，城门由机关控制。",
			"穿过竹林的路上埋伏着弓手，小心暗箭。",
			"古寺里的僧兵会挡住你的刀，趁他出手时反击。",
			"断崖之间只有一块移动的木板可以落脚。",
			"和氏璧就藏在王陵深处，没有它就不能离开。",
			"山寨的绿门后面是通往山下的唯一道路。",
			"传说点亮两座火台，祭坛的石门就会打开。",
			"冰窟的冰墙挡住了去路，冰墙后的敌人难以对付。",
			"日月殿的大门要用日钥匙和月钥匙一起打开。",
			"最后的决战，赵穆的精兵就在邯郸城中。" };

	public static String[] chapterGoals = {
			"拿到红色钥匙打开红门，再踩下机关打开城门，从右边离开。",
			"穿过弓手和刀客把守的竹林，从右边离开。",
			"拿到蓝色钥匙打开蓝门，从右边离开。",
			"踩着移动的木板越过断崖，从右边离开。",
			"取得和氏璧，再从左边离开王陵。",
			"拿到绿色钥匙打开绿门，从右边离开。",
			"点亮两座火台打开石门，从右边离开。",
			"碰触冰墙将其打开，从右边离开。",
			"找到日钥匙和月钥匙打开大门，从右边离开。",
			"闯过城中的精兵，从右边离开。" };

	/** One label per statistic, enemiesDefeated to chaptersCleared. */
	public static String[] summaryStatLabels = { "击败敌人", "拾取物品", "使用技能", "绞杀敌人", "倒下次数", "通过章节" };

	public static String[] gameIntroTexts = { "一个是隐退多年的刺客，一个是惨遭灭族的女子，一场阴谋等待你去开启！" };
}
