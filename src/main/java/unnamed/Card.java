package unnamed;

/**
 * 队伍名单中的一员（menuParty、battleParty 的元素）。
 */
public class Card {
	/** 角色编号 0..2 */
	int id;
}
