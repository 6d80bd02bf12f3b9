/*
 * Drives each crop screen through Robolectric: types or locates soil values, taps buttons, drains
 * the main looper, then checks the dialog, toast, fields and started Intent. Rows of the CROPS
 * table feed loops, so most tests repeat over all eight screens. KaoYanActivity reports some
 * messages in a dialog where the others use a toast. The StandIns rule wraps every test, and its
 * server answers the screens' requests and records uploads.
 */
package com.dallerio.badboy.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dallerio.badboy.android.activity.HongShuActivity;
import com.dallerio.badboy.android.activity.KaoYanActivity;
import com.dallerio.badboy.android.activity.KaoYanPFFActivity;
import com.dallerio.badboy.android.activity.MianHuaActivity;
import com.dallerio.badboy.android.activity.WanDaoActivity;
import com.dallerio.badboy.android.activity.YouCaiActivity;
import com.dallerio.badboy.android.activity.YuMiActivity;
import com.dallerio.badboy.android.activity.ZaoDaoActivity;
import com.dallerio.badboy.android.activity.ZhongDaoActivity;
import com.tianjiandao.android.R;

import app.service.ExamItem;

import java.text.NumberFormat;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The eight crop screens against the stand-in servers. Soil sample 1 of stubs/standin/soil.csv
 * (N 128, P 18.6, K 105, pH 5.9, 有机质 28.4) lies about 0.5 km south of the fix used here; SMB
 * below is the suggested yield the formula server's rule gives each crop on that soil.
 */
@RunWith(RobolectricTestRunner.class)
public class CropScreensTest {
	/**
	 * Expected when the soil server cannot be reached: in a toast, or in a dialog for
	 * KaoYanActivity.
	 */
	private static final String NET = "服务器异常，请检查网络是否正常.";
	// crop screen, lowest and highest target, SMB on sample 1
	private static final Object[][] CROPS = { { ZaoDaoActivity.class, 350, 550, 446.63 },
			{ ZhongDaoActivity.class, 400, 700, 496.1 }, { WanDaoActivity.class, 350, 550, 437.17 },
			{ KaoYanActivity.class, 80, 200, 138.38 }, { HongShuActivity.class, 1500, 5000, 2567.41 },
			{ YuMiActivity.class, 300, 650, 496.1 }, { YouCaiActivity.class, 80, 280, 168.39 },
			{ MianHuaActivity.class, 150, 400, 336.99 } };
	@Rule
	public final StandIns standIns = new StandIns();

	/**
	 * The Object parameter takes a CROPS cell as is; setup() runs the lifecycle through resume, so
	 * the views exist.
	 */
	private static Activity open(Object type) {
		return Robolectric.buildActivity(((Class<?>) type).asSubclass(Activity.class)).setup().get();
	}

	private static EditText field(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	/** Types N, P, K, pH, 有机质 and the target, in that order. */
	private static void type(Activity a, Object... values) {
		// Fields are filled in this order; fewer values leave the later fields as they were, and
		// more than six would overrun ids.
		int[] ids = { R.id.jjdText, R.id.yxp, R.id.sxk, R.id.trphvalue, R.id.yjzhl, R.id.mbcl };
		for (int i = 0; i < values.length; i++) {
			// String.valueOf types numbers as Java prints them: 440 gives "440", 18.6 gives
			// "18.6".
			field(a, ids[i]).setText(String.valueOf(values[i]));
		}
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs the main-thread work the click posted, such as dialogs, toasts and handler
		// messages, before any assertion reads the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The platform's last known GPS fix, as the screen's location manager reports it. */
	private static void locate(Activity a, double lon, double lat) {
		StandIns.fix(lon, lat);
		tap(a, R.id.locationGetParam);
	}

	/**
	 * Null when no alert exists or the latest is closed, so assertNull(dialogText()) means no
	 * alert is open.
	 */
	private static String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/**
	 * Builds the expected refusal from the same format resource. The bounds are made double, so an
	 * Integer cell and a Double cell format alike.
	 */
	private static String rangeText(Activity a, Object lo, Object hi, int label) {
		return String.format(a.getString(R.string.alert_out_of_range_format), ((Number) lo).doubleValue(),
				((Number) hi).doubleValue(), a.getString(label));
	}

	/**
	 * Formats as ExamItem.setValue does: at most two decimals and locale grouping, which is why
	 * suggestedYieldNeedsEveryInput strips commas.
	 */
	private static String fmt(double v) {
		NumberFormat f = NumberFormat.getNumberInstance();
		f.setMaximumFractionDigits(2);
		return f.format(v);
	}

	/** The fertilizer rows of a plan against the reply's keys: row, key, row, key... */
	private static void assertRows(Bundle extras, String... rowsAndKeys) throws Exception {
		// Each row's per-unit text must equal the reply number, formatted the same way. The row
		// key is the failure message, so a mismatch names its row.
		JSONObject reply = new JSONObject(extras.getString("result"));
		for (int i = 0; i < rowsAndKeys.length; i += 2) {
			String value = ((ExamItem) extras.getSerializable(rowsAndKeys[i])).getValue();
			assertEquals(rowsAndKeys[i], fmt(reply.getDouble(rowsAndKeys[i + 1])), value);
		}
	}

	@Test
	public void locatingFillsSoilParametersAndSuggestionThatCopyTakes() {
		for (Object[] crop : CROPS) {
			Activity a = open(crop[0]);
			String name = a.getClass().getSimpleName();
			// Copying before any location is known must show the unknown-suggestion message.
			tap(a, R.id.copyjiCL);
			assertEquals(name, a.getString(R.string.jianyichanlian_weizhi), dialogText());
			locate(a, 112.872, 26.4415);
			// The last dialog shown must no longer be open once locating has finished.
			assertFalse(name, ShadowDialog.getLatestDialog().isShowing());
			// Sample 1's values fill the fields as plain text, e.g. "128", not "128.0".
			assertEquals(name, "128", field(a, R.id.jjdText).getText().toString());
			assertEquals("18.6", field(a, R.id.yxp).getText().toString());
			assertEquals("105", field(a, R.id.sxk).getText().toString());
			assertEquals("5.9", field(a, R.id.trphvalue).getText().toString());
			assertEquals("28.4", field(a, R.id.yjzhl).getText().toString());
			String place = "已获取 %s 的土壤参数（距离约 %s 公里）";
			// The distance shows two decimals: "0.50".
			assertEquals(name, String.format(place, "衡阳市,耒阳市,430481100,430481100201(灶市街道,新市村)", "0.50"),
					((TextView) a.findViewById(R.id.dwdz)).getText().toString());
			// The hint is the suggestion rounded to a whole number: 446.63 gives "447", and
			// 2567.41 gives "2567" with no grouping.
			String hint = String.valueOf(Math.round((Double) crop[3]));
			assertEquals(name, hint, String.valueOf(field(a, R.id.mbcl).getHint()));
			tap(a, R.id.copyjiCL);
			// Copy writes the hint as a double's text, so "447" becomes "447.0".
			assertEquals(name, hint + ".0", field(a, R.id.mbcl).getText().toString());
			locate(a, 113.53, 27.675); // a second fix, near 醴陵's sample 3, names that place
			// A second fix replaces the place line, with its own distance of 0.77.
			assertEquals(name, String.format(place, "株洲市,醴陵市,430281101,430281101201(阳三石街道,王仙村)", "0.77"),
					((TextView) a.findViewById(R.id.dwdz)).getText().toString());
		}
	}

	@Test
	public void closedScreenStopsItsPlatformLocationUpdates() {
		// The fix is set before the screen is built, so the screen already has a provider when it
		// registers for updates in onCreate.
		StandIns.fix(112.872, 26.4415);
		ActivityController<ZaoDaoActivity> screen = Robolectric.buildActivity(ZaoDaoActivity.class).setup();
		ShadowLocationManager locations = shadowOf((LocationManager) screen.get().getSystemService(Context.LOCATION_SERVICE));
		// The screen must register at least one listener while it is open and none may remain once
		// it is destroyed.
		assertFalse(locations.getLocationUpdateListeners().isEmpty());
		screen.destroy();
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void suggestedYieldNeedsEveryInput() {
		for (Object[] crop : CROPS) {
			Activity a = open(crop[0]);
			if (a instanceof ZaoDaoActivity) {
				continue;
			}
			String name = a.getClass().getSimpleName();
			// The target is the crop's highest allowed value.
			type(a, 128, 18.6, 105, 5.9, 28.4, crop[2]);
			if (a instanceof ZhongDaoActivity) {
				// ZhongDaoActivity also needs wdmj filled before it suggests a yield.
				field(a, R.id.wdmj).setText("2");
			}
			tap(a, R.id.jianyiCL);
			EditText jycl = field(a, R.id.jycl);
			// Grouping commas are removed before parsing, e.g. "2,567.41" becomes 2567.41.
			double shown = Double.parseDouble(jycl.getText().toString().replace(",", ""));
			// KaoYanActivity only has to match within 0.05, the other screens within 0.005; e.g.
			// 138.38 may show as 138.4.
			assertEquals(name, (Double) crop[3], shown, a instanceof KaoYanActivity ? 0.05 : 0.005);
			// Cleared so the next asserts prove that a refused tap writes nothing.
			jycl.setText("");
			for (String k : new String[] { "", "10#5" }) { // blank, or a symbol of the phone keypad
				field(a, R.id.sxk).setText(k);
				tap(a, R.id.jianyiCL);
				assertEquals(name, "", jycl.getText().toString());
				if (a instanceof KaoYanActivity) {
					// KaoYanActivity's dialog text ends in a full stop, and the other screens'
					// toast text has none.
					assertEquals("请先填写好运行条件.", dialogText());
				} else {
					assertEquals(name, "请先填写好运行条件", ShadowToast.getTextOfLatestToast());
				}
			}
		}
	}

	@Test
	public void targetOutsideTheCropRangeIsRefused() {
		for (Object[] crop : CROPS) {
			Activity a = open(crop[0]);
			// One above the highest target, e.g. 551 on ZaoDaoActivity, must be refused with that
			// crop's whole range, 350–550.
			type(a, 128, 18.6, 105, 5.9, 28.4, (Integer) crop[2] + 1);
			tap(a, R.id.sfjisuan);
			assertEquals(rangeText(a, crop[1], crop[2], R.string.mbcl), dialogText());
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}

	@Test
	public void targetFarFromSuggestionOffersAChoice() throws Exception {
		Activity a = open(ZaoDaoActivity.class);
		// Sample 1 gives ZaoDaoActivity a suggestion of 446.63, shown as 447.
		locate(a, 112.872, 26.4415);
		EditText target = field(a, R.id.mbcl);
		target.setText("500");
		tap(a, R.id.sfjisuan);
		// 500 lies outside the band 402–492 that the dialog must name around the suggestion.
		assertTrue(dialogText(), dialogText().contains("402–492"));
		// The positive button keeps the typed target, so the plan carries MBCL 500.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent plan = shadowOf(a).getNextStartedActivity();
		// ZaoDaoActivity opens the generic plan screen.
		assertEquals(SDDZFResultActivity.class.getName(), plan.getComponent().getClassName());
		assertEquals(500.0, new JSONObject(plan.getStringExtra("gdmj")).getDouble("MBCL"), 0);
		assertEquals(5.9, plan.getDoubleExtra("PH", 0), 0);
		// ZaoDaoActivity's rows come from the reply's danZhiFei keys, not the j6-style keys
		// WanDaoActivity uses.
		assertRows(plan.getExtras(), "基肥碳铵1", "danZhiFeiJiFeiTanAn", "基肥过磷酸钙1", "danZhiFeiJiFeiGuoLinSuanGai",
				"基肥氯化钾1", "danZhiFeiJiFeiLvHuaJia", "追肥尿素1", "danZhiFeiZhuiFeiNiaoSu", "追肥氯化钾1",
				"danZhiFeiZhuiFeiLvHuaJia");
		tap(a, R.id.sfjisuan);
		// The negative button takes the suggestion instead: the field becomes "447.0" and the plan
		// carries 447.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("447.0", target.getText().toString());
		// getNextStartedActivity removes each Intent it returns, so this is the plan started after
		// the earlier one was read.
		plan = shadowOf(a).getNextStartedActivity();
		assertEquals(447.0, new JSONObject(plan.getStringExtra("gdmj")).getDouble("MBCL"), 0);
		// 470 lies inside the band, so the plan opens with no question asked.
		target.setText("470");
		tap(a, R.id.sfjisuan);
		assertNull(dialogText());
		assertNotNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void soilOutsideItsRangeIsRefused() {
		Activity a = open(WanDaoActivity.class);
		// Each case is lower bound, upper bound, label, field and a value just outside, e.g. pH 2
		// below 3 or P 90 above 80.
		Object[][] cases = { { 3, 11, R.string.value_label_ph, R.id.trphvalue, 2 },
				{ 30, 300, R.string.value_label_jianjiedan, R.id.jjdText, 20 },
				{ 5, 80, R.string.value_label_youxiaolin, R.id.yxp, 90 },
				{ 20, 300, R.string.value_label_suxiaojia, R.id.sxk, 10 },
				{ 5, 99, R.string.value_label_youjizhi, R.id.yjzhl, 100 } };
		for (Object[] c : cases) {
			// All fields are retyped valid each round, so only the one bad field can cause the
			// refusal.
			type(a, 128, 18.6, 105, 5.9, 28.4, 440);
			field(a, (Integer) c[3]).setText(String.valueOf(c[4]));
			tap(a, R.id.sfjisuan);
			assertEquals(rangeText(a, c[0], c[1], (Integer) c[2]), dialogText());
			assertNull(shadowOf(a).getNextStartedActivity());
			// Closed so that, if a later tap showed no alert, dialogText would give null rather
			// than this round's text.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		for (Object[] crop : CROPS) { // a symbol of the phone keypad in N reads as no number
			a = open(crop[0]);
			// The lowest target is valid, so only N can be refused, and its range 30–300 must be
			// named.
			type(a, "12+8", 18.6, 105, 5.9, 28.4, crop[1]);
			tap(a, R.id.sfjisuan);
			assertEquals(a.getClass().getSimpleName(), rangeText(a, 30, 300, R.string.value_label_jianjiedan), dialogText());
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}

	@Test
	public void planCarriesEachScreensRows() throws Exception {
		Activity a = open(WanDaoActivity.class);
		// 440 lies within WanDaoActivity's 350–550 range.
		type(a, 128, 18.6, 105, 5.9, 28.4, 440);
		tap(a, R.id.sfjisuan);
		Bundle plan = shadowOf(a).getNextStartedActivity().getExtras();
		assertRows(plan, "基肥碳铵1", "j6", "基肥过磷酸钙1", "k7", "基肥氯化钾1", "l8", "追肥尿素1", "m6", "追肥氯化钾1", "n8");
		// TYPE carries the screen's title resource, which the plan screen uses as its own title.
		assertEquals(R.string.title_activity_wan_dao, plan.getInt("TYPE"));

		a = open(YouCaiActivity.class);
		type(a, 128, 18.6, 105, 5.9, 28.4, 170);
		tap(a, R.id.sfjisuan);
		plan = shadowOf(a).getNextStartedActivity().getExtras();
		JSONObject reply = new JSONObject(plan.getString("result"));
		// YouCaiActivity's rows use n6 and o8 for top dressing, where WanDaoActivity uses m6 and
		// n8.
		assertRows(plan, "基肥过磷酸钙1", "k7", "追肥尿素1", "n6", "追肥氯化钾1", "o8");
		ExamItem cake = (ExamItem) plan.getSerializable("配方肥基肥碳铵1");
		// The cake row is m6 times 0.3792, e.g. m6 100 gives "37.92".
		assertEquals(fmt(reply.getDouble("m6") * 0.3792), cake.getValue());
		// N, P, K and the target appear in the path as doubles, e.g. "128.0".
		String url = standIns.server().url() + "API-SERVICE/formulaserver/yc/128.0,18.6,105.0,170.0";
		assertEquals(url, plan.getString("url"));
		// The second URL extends the first with fixed figures and keeps a literal %.2f slot.
		assertEquals(url + ",14.0,11.0,15.0,%.2f,0,0.4", plan.getString("caiBingUrl"));
	}

	@Test
	public void kaoYanOpensItsPlanAndUploadsTheRecord() throws Exception {
		Activity a = open(KaoYanActivity.class);
		locate(a, 112.41, 26.41); // near the 常宁 sample N 118, P 16.9, K 102: SMB 136.53
		// 140 is near the 136.53 suggestion, so the plan opens directly.
		field(a, R.id.mbcl).setText("140");
		tap(a, R.id.sfjisuan);
		Intent plan = shadowOf(a).getNextStartedActivity();
		// KaoYanActivity opens its own plan screen, which reads the rows from the raw result.
		assertEquals(KaoYanPFFActivity.class.getName(), plan.getComponent().getClassName());
		String result = plan.getStringExtra("result");
		assertEquals(136.53, new JSONObject(result).getDouble("SMB"), 0);
		assertEquals(140.0, new JSONObject(plan.getStringExtra("gdmj")).getDouble("MBCL"), 0);
		// Waits up to 250 rounds of 20 ms, about 5 seconds, idling the main looper each time and
		// stopping once one upload has arrived.
		for (int i = 0; i < 250 && standIns.server().uploads().isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// get(0) throws if no upload arrived within the wait.
		Map<String, String> record = standIns.server().uploads().get(0);
		assertEquals("烤烟", record.get("zwmc"));
		assertEquals(result, record.get("jsjg"));
		// No area was typed, so the record carries 1.0.
		assertEquals("1.0", record.get("zzmj"));
		// x is the fix's longitude and y its latitude.
		assertEquals(112.41, Double.parseDouble(record.get("x")), 0);
		assertEquals(26.41, Double.parseDouble(record.get("y")), 0);
	}

	@Test
	public void stoppedSoilServerGivesTheNetworkMessage() {
		// Stopped before any screen opens, so every calculation request fails.
		standIns.server().stop();
		for (Object[] crop : CROPS) {
			Activity a = open(crop[0]);
			type(a, 128, 18.6, 105, 5.9, 28.4, crop[2]);
			tap(a, R.id.sfjisuan);
			// KaoYanActivity shows the network message in a dialog; the other screens show it in a
			// toast.
			String shown = a instanceof KaoYanActivity ? dialogText() : ShadowToast.getTextOfLatestToast();
			assertEquals(a.getClass().getSimpleName(), NET, shown);
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}
}
