/*
 * Drives the main activity under Robolectric and checks where its taps and keys lead. Each test
 * gets a fresh activity from setUp, after the StandIns rule has pointed the app's settings at its
 * local servers. opened clicks a view and reads the class of the next activity started on the
 * activity's shadow. key sends a key-down straight to onKeyDown. Started intents queue on that
 * shadow, so each opened call consumes one of them.
 */
package com.dallerio.badboy.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallerio.badboy.android.activity.*;
import com.tianjiandao.android.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen: crop tiles, page flip, Back to exit, Menu popup, planting-area button. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Rule
	public final StandIns standIns = new StandIns();
	private TJDMainActivity main;

	@Before
	public void setUp() throws Exception {
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// and accept clicks.
		main = Robolectric.buildActivity(TJDMainActivity.class).setup().get();
	}

	/**
	 * Returns the class name of the activity the click started; if the click started none,
	 * getNextStartedActivity yields null and this throws.
	 */
	private String opened(View view) {
		view.performClick();
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	private void key(int code) {
		// Calls onKeyDown directly instead of dispatching through the window, so only the
		// activity's own key handling is exercised.
		main.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	@Test
	public void tilesAndPlantingButtonOpenTheirScreens() {
		// screens[i] is the screen that tiles[i] must open; the two arrays pair by index, so
		// reordering one breaks the check.
		Class<?>[] screens = { ZaoDaoActivity.class, ZhongDaoActivity.class, WanDaoActivity.class, KaoYanActivity.class,
				HongShuActivity.class, YuMiActivity.class, YouCaiActivity.class, MianHuaActivity.class };
		int[] tiles = { R.id.fl_1, R.id.fl_2, R.id.fl_3, R.id.fl_4, R.id.fl_5, R.id.fl_6, R.id.fl_7, R.id.fl_8 };
		for (int i = 0; i < tiles.length; i++) {
			assertEquals(screens[i].getName(), opened(main.findViewById(tiles[i])));
		}
		// The planting-area button is taken as the last child of the root layout, so a view added
		// after it in the layout would be clicked instead.
		ViewGroup root = main.findViewById(R.id.tjdmain);
		assertEquals(ZZDHActivity.class.getName(), opened(root.getChildAt(root.getChildCount() - 1)));
	}

	@Test
	public void pageButtonFlipsToTheSecondBlockAndBack() {
		View first = main.findViewById(R.id.main_block_first), second = main.findViewById(R.id.main_block_second);
		// page runs 2 then 1: the first tap must show the second block and hide the first, and the
		// second tap must restore them.
		for (int page = 2; page >= 1; page--) {
			main.findViewById(R.id.ib_page).performClick();
			// Twenty 100 ms steps move the main looper's clock on by 2 s, so work the flip posts
			// with delays up to that has run before visibility is read.
			for (int i = 0; i < 20; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			assertEquals(page == 2 ? View.VISIBLE : View.INVISIBLE, second.getVisibility());
			assertEquals(page == 2 ? View.INVISIBLE : View.VISIBLE, first.getVisibility());
		}
	}

	@Test
	public void backTwiceWithinThreeSecondsExits() throws InterruptedException {
		key(KeyEvent.KEYCODE_BACK);
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// 3100 ms is 100 ms past the three-second window, so the next Back is treated as a first
		// press again and only warns.
		Thread.sleep(3100); // the app reads the wall clock
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(main.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(main.isFinishing());
	}

	@Test
	public void menuKeyShowsAndHidesTheMenuPopup() {
		key(KeyEvent.KEYCODE_MENU);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		assertEquals("软件说明", ((TextView) ((ViewGroup) menu.getContentView()).getChildAt(0)).getText().toString());
		key(KeyEvent.KEYCODE_MENU);
		assertFalse(menu.isShowing());
		key(KeyEvent.KEYCODE_MENU);
		// Fetched again in case the third Menu press shows a different window from the one just
		// hidden.
		menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(menu.isShowing());
	}

	@Test
	public void menuEntriesOpenTheReadmeAndTheAboutPageAndClose() {
		int[] entries = { R.id.menu_readme, R.id.menu_about };
		// The readme entry is checked by the URL extra of its intent and the about entry by the
		// class it starts, as the ternary in the assert selects.
		String[] pages = { ServerConfig.siteUrl + "readme/index.html", AbountActivity.class.getName() };
		for (int i = 0; i < entries.length; i++) {
			key(KeyEvent.KEYCODE_MENU);
			PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(menu.isShowing());
			menu.getContentView().findViewById(entries[i]).performClick();
			assertFalse(menu.isShowing());
			Intent page = shadowOf(main).getNextStartedActivity();
			assertEquals(pages[i], i == 0 ? page.getStringExtra("URL") : page.getComponent().getClassName());
		}
	}
}
