/*
 * Follows the path from a crop screen to QueryPlaceActivity and back. openPicker taps 地点获取参数,
 * keeps the started intent in pick and builds the picker from it, so each test begins at the
 * picker's default choice. Tests tap wheel items and read all four wheels through wheels. They
 * then either deliver the picker's result to the crop screen with receiveResult or query
 * LocationDb directly. One test adds place rows and deletes every id above 24 in finally, which
 * locationDbRules depends on when it expects a maximum id of 24.
 */
package com.dallerio.badboy.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.dallerio.badboy.android.activity.ZaoDaoActivity;
import com.tianjiandao.android.R;

import app.service.LocationDb;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 地点获取参数 on a crop screen, the four wheels of QueryPlaceActivity and the place database. */
@RunWith(RobolectricTestRunner.class)
public class PlacePickerTest {
	@Rule
	public final StandIns standIns = new StandIns();
	private ZaoDaoActivity crop;
	private Intent pick;
	private QueryPlaceActivity picker;

	@Before
	public void openPicker() throws Exception {
		crop = Robolectric.setupActivity(ZaoDaoActivity.class);
		crop.findViewById(R.id.placeGetParam).performClick();
		// Kept so receiveResult can hand the reply back against the same request intent.
		pick = shadowOf(crop).getNextStartedActivity();
		picker = Robolectric.buildActivity(QueryPlaceActivity.class, pick).setup().get();
	}

	/** Each wheel's items, the current one marked with *, wheels apart by " | ". */
	private String wheels() {
		// Builds one line with the current item of each wheel marked by *; for example "株洲市 *衡阳市"
		// means the second city is selected.
		StringBuilder b = new StringBuilder();
		for (int id : new int[] { R.id.country, R.id.city, R.id.xian, R.id.cun }) {
			WheelView wheel = picker.findViewById(id);
			for (int i = 0; i < wheel.getChildCount(); i++) {
				b.append(i == wheel.getCurrentItem() ? "*" : "").append(((TextView) wheel.getChildAt(i)).getText()).append(' ');
			}
			// The separator goes after every wheel except the last (cun).
			b.append(id == R.id.cun ? "" : "| ");
		}
		return b.toString().trim();
	}

	private void tap(int wheel, int item) {
		((WheelView) picker.findViewById(wheel)).getChildAt(item).performClick();
		// idle lets the lower wheels reload for the newly picked item before they are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String texts(int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids) {
			b.append(((TextView) crop.findViewById(id)).getText()).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void pickedPlaceFillsTheCropScreen() {
		// Defaults are 衡阳市, 耒阳市, 蔡子池街道, 竹市村; the current item of a lower wheel is not always its
		// first, and village order follows neither name nor code.
		assertEquals("株洲市 *衡阳市 | *耒阳市 常宁市 | 灶市街道 *蔡子池街道 | 城北村(430481101201) *竹市村(430481101202)", wheels());
		tap(R.id.country, 0);
		// Picking 株洲市 swaps every lower wheel to its own lists, here with 醴陵市 as its only county.
		assertEquals("*株洲市 衡阳市 | *醴陵市 | 来龙门街道 *阳三石街道 | 王仙村(430281101201) *黄沙村(430281101202)", wheels());
		tap(R.id.country, 1);
		tap(R.id.city, 1);
		assertEquals("株洲市 *衡阳市 | 耒阳市 *常宁市 | 宜阳街道 *泉峰街道 | 兴旺村(430482101202) *荷花村(430482101201)", wheels());
		tap(R.id.city, 0);
		tap(R.id.xian, 0);
		assertEquals("株洲市 *衡阳市 | *耒阳市 常宁市 | *灶市街道 蔡子池街道 | 新市村(430481100201) *杨梓村(430481100202)", wheels());
		tap(R.id.cun, 0);

		picker.findViewById(R.id.okParam).performClick();
		assertTrue(picker.isFinishing());
		// OK finishes with code 200. csm and sxm carry names, while xzm and cmc carry the town and
		// village codes.
		assertEquals(200, shadowOf(picker).getResultCode());
		Intent names = shadowOf(picker).getResultIntent();
		assertEquals("衡阳市,耒阳市,430481100,430481100201", names.getStringExtra("csm") + "," + names.getStringExtra("sxm")
				+ "," + names.getStringExtra("xzm") + "," + names.getStringExtra("cmc"));
		// Delivers the picker's reply to the crop screen as if it returned for the pick request.
		shadowOf(crop).receiveResult(pick, 200, names);
		// The crop screen fills its soil fields for 新市村 and shows the place with town and village
		// names in parentheses.
		assertEquals("128 18.6 105 5.9 28.4", texts(R.id.jjdText, R.id.yxp, R.id.sxk, R.id.trphvalue, R.id.yjzhl));
		assertEquals("衡阳市,耒阳市,430481100,430481100201(灶市街道,新市村)", texts(R.id.dwdz));
		// Receiving a place also sets the target-yield hint to 447.
		assertEquals("447", ((TextView) crop.findViewById(R.id.mbcl)).getHint().toString());
	}

	@Test
	public void okWithoutTownOrVillageReturnsWhatIsPicked() throws Exception {
		// The private db field is read by reflection so rows can be inserted straight into
		// tbl_location.
		Field field = LocationDb.class.getDeclaredField("db");
		field.setAccessible(true);
		SQLiteDatabase db = (SQLiteDatabase) field.get(LocationDb.getInstance((Context) null));
		// Rows 25 and 26 give 株洲市 a county 攸县 and 醴陵市 a third town 430281102, which the taps below
		// rely on.
		db.execSQL("insert into tbl_location values (25, 17, '攸县'), (26, 18, '430281102')");
		try {
			tap(R.id.country, 0);
			tap(R.id.xian, 2); // 醴陵市's town 430281102 has no villages
			picker.findViewById(R.id.okParam).performClick();
			Intent names = shadowOf(picker).getResultIntent();
			// A town without villages returns its code with an empty cmc.
			assertEquals("醴陵市,430281102,", names.getStringExtra("sxm") + "," + names.getStringExtra("xzm") + ","
					+ names.getStringExtra("cmc"));
			tap(R.id.city, 1); // 攸县 has no towns
			picker.findViewById(R.id.okParam).performClick();
			names = shadowOf(picker).getResultIntent();
			// A county without towns returns empty xzm and cmc.
			assertEquals("株洲市,攸县,,", names.getStringExtra("csm") + "," + names.getStringExtra("sxm") + ","
					+ names.getStringExtra("xzm") + "," + names.getStringExtra("cmc"));
		} finally {
			// Runs even when an assert fails, so later tests see only the rows up to id 24.
			db.execSQL("delete from tbl_location where _id > 24");
		}
	}

	@Test
	public void cancelReturnsNothing() {
		String before = texts(R.id.dwdz, R.id.jjdText, R.id.trphvalue);
		picker.findViewById(R.id.CancelParam).performClick();
		assertTrue(picker.isFinishing());
		// Cancel sets RESULT_CANCELED and no result intent.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		assertNull(shadowOf(picker).getResultIntent());
		shadowOf(crop).receiveResult(pick, Activity.RESULT_CANCELED, null);
		// After a cancelled result the crop screen's fields keep their prior text and the target
		// hint stays unset.
		assertEquals(before, texts(R.id.dwdz, R.id.jjdText, R.id.trphvalue));
		assertNull(((TextView) crop.findViewById(R.id.mbcl)).getHint());
	}

	@Test
	public void locationDbRules() throws Exception {
		// stripParens returns what is inside the parentheses, the string itself when there are
		// none, and "" for null.
		assertEquals("乙", LocationDb.stripParens("甲(乙)"));
		assertEquals("甲", LocationDb.stripParens("甲"));
		assertEquals("", LocationDb.stripParens(null));
		LocationDb db = LocationDb.getInstance((Context) null);
		assertEquals("衡阳市,耒阳市,1,2", db.getDisplayName("衡阳市,耒阳市,1,2"));
		Method maxId = LocationDb.class.getDeclaredMethod("queryMaxId");
		maxId.setAccessible(true);
		// queryMaxId is private and is invoked by reflection; 24 holds only because the other test
		// deletes its added rows.
		assertEquals(24, maxId.invoke(db));
	}
}
