/*
 * Buys and sells through the village shops from a new game: prices, the item detail page, the
 * script resuming after a shop closes, and the checks on money and on a full stack of 99.
 */
package rpg;

import static org.junit.Assert.*;
import static rpg.Play.*;

import org.junit.Test;

public class ShopTest {
	@Test
	public void aShopSellsAndThePawnShopBuysBackAtHalfPrice() throws Exception {
		newGame();
		press(UP, LEFT, LEFT, LEFT, SELECT);
		assertEquals(9, RpgGame.screenState);
		assertEquals(3, RpgGame.menuSelection);
		press(SELECT);
		// Item 20 costs 20: 150 down to 130.
		assertEquals(130, RpgGame.money);
		assertEquals(1, RpgGame.inventory[20]);
		press(RIGHT);
		assertEquals(10, RpgGame.screenState);
		assertEquals(20, RpgGame.useItemId);
		press(SELECT);
		assertEquals(9, RpgGame.screenState);
		// leaving resumes the script, which thanks the buyer
		press(RIGHT_SOFT);
		assertEquals(7, RpgGame.maps[0].eventKind[RpgGame.maps[0].eventMap[RpgGame.activeEvent][RpgGame.scriptStep]]);
		talk();
		press(DOWN, LEFT, SELECT);
		assertEquals(4, RpgGame.menuSelection);
		press(SELECT);
		// The pawn shop pays half: 10 for item 20.
		assertEquals(140, RpgGame.money);
		assertEquals(0, RpgGame.inventory[20]);
		press(RIGHT_SOFT);
		talk();
		assertEquals(-1, RpgGame.activeEvent);
	}

	@Test
	public void buyingNeedsTheMoneyAndFewerThan99Held() throws Exception {
		newGame();
		press(UP, LEFT, LEFT, UP, UP, UP, LEFT, SELECT);
		assertEquals(0, RpgGame.menuSelection);
		RpgGame.money = 34;
		// Item 1 costs 35. With 34 coins nothing is bought, and with 99 held the purchase is
		// refused; with 98 held one is bought, taking money from 150 to 115.
		press(SELECT);
		assertEquals(0, RpgGame.inventory[1]);
		RpgGame.money = 150;
		RpgGame.inventory[1] = 99;
		press(SELECT);
		assertEquals(150, RpgGame.money);
		RpgGame.inventory[1] = 98;
		press(SELECT);
		assertEquals(99, RpgGame.inventory[1]);
		assertEquals(115, RpgGame.money);
	}
}
