/*
 * Checks the title menu as left by toTitle, which deletes the save store: the splash shown during
 * boot, skipping continue when there is no save, and the help screen's tabs.
 */
package rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static rpg.Play.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class TitleTest {
	@Before
	public void title() throws Exception {
		toTitle();
	}

	@Test
	public void splashLeadsToTheTitleMenu() throws Exception {
		assertTrue(sawSplash);
		waitFor(() -> GameCanvas.tickCounter == 120);
		assertEquals(11, GameCanvas.screenState);
	}

	@Test
	public void continueIsSkippedOnlyWithoutASave() throws Exception {
		// Without a save, DOWN from 0 skips entry 1 and UP from 2 skips it back. Once a store
		// exists, DOWN stops at 1, and the '2' key moves up like UP.
		press(DOWN);
		assertEquals(2, RpgGame.titleChoice);
		press(DOWN, UP);
		assertEquals(2, RpgGame.titleChoice);
		press(UP);
		assertEquals(0, RpgGame.titleChoice);
		RecordStore.openRecordStore("xzcSave", true).closeRecordStore();
		press(DOWN);
		assertEquals(1, RpgGame.titleChoice);
		press('2');
		assertEquals(0, RpgGame.titleChoice);
	}

	@Test
	public void helpHasThreeScrollingTabsAndGoesBack() throws Exception {
		press(DOWN, SELECT);
		assertEquals(13, GameCanvas.screenState);
		// Two DOWNs scroll to 2. Three RIGHTs stop at the last of three tabs and reset the scroll
		// to 0, and LEFT then UP leaves the scroll at -1.
		press(DOWN, DOWN);
		assertEquals(2, RpgGame.listScroll);
		press(RIGHT, RIGHT, RIGHT);
		assertEquals(2, RpgGame.menuSelection);
		assertEquals(0, RpgGame.listScroll);
		press(LEFT, UP);
		assertEquals(1, RpgGame.menuSelection);
		assertEquals(-1, RpgGame.listScroll);
		press(RIGHT_SOFT);
		assertEquals(11, GameCanvas.screenState);
	}
}
