/*
 * Covers several separate behaviours under Robolectric: the planting-area form's load, locate,
 * submit and save cycle against stored settings, the static helpers that open guidance pages and
 * what the launched page loads, the about screen's text, and NetworkUtil's network type. The
 * StandIns rule supplies the local server URLs and, through fix, the platform's GPS fix. locate
 * and network set platform state before the code under test reads it, and text and loaded turn
 * screens into strings for the asserts.
 */
package com.dallerio.badboy.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallerio.badboy.android.activity.AbountActivity;
import com.dallerio.badboy.android.activity.ServerConfig;
import com.dallerio.badboy.android.activity.ZZDHActivity;
import com.tianjiandao.android.R;

import app.service.NetworkUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Planting-area form, guidance pages, about page, network type. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	@Rule
	public final StandIns standIns = new StandIns();
	/**
	 * Application context shared by the settings, location and network helpers of this test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Sets the platform fix, taps the corner's locate button and lets the fix arrive. */
	private void locate(ZZDHActivity form, int button, double lon, double lat) {
		// The fix is set before the click because the click reads the platform's last known
		// location; idle then runs whatever the click posted to the main looper.
		StandIns.fix(lon, lat);
		form.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void plantingAreaFormLoadsLocatesSubmitsAndSaves() {
		SharedPreferences prefs = app.getSharedPreferences("SETTING_Infos", Context.MODE_PRIVATE);
		// commit writes synchronously, so these SETTING_Infos values are stored before the form's
		// onCreate reads them.
		prefs.edit().putString("name", "张三").putString("pwd", "13800000000").putString("email", "z@x.cn")
				.putString("mj", "30").putString("lcl", "500").commit();
		ZZDHActivity form = Robolectric.buildActivity(ZZDHActivity.class).setup().get();
		// The stored lcl shows in qwcl and the stored mj in wdmj; joining every field in one
		// assert shows all values when it fails.
		assertEquals("张三|13800000000|z@x.cn|500|30", text(form, R.id.name) + "|" + text(form, R.id.password) + "|"
				+ text(form, R.id.email) + "|" + text(form, R.id.qwcl) + "|" + text(form, R.id.wdmj));

		// North-west corner is 112.5,27.0 and south-east is 112.7,26.8; each locate fills only its
		// own corner's longitude and latitude fields.
		locate(form, R.id.xiBeiLocation, 112.5, 27.0);
		locate(form, R.id.dongNanLocation, 112.7, 26.8);
		assertEquals("112.5,27.0,112.7,26.8", text(form, R.id.xibeijiaoLon) + "," + text(form, R.id.xibeijiaoLat) + ","
				+ text(form, R.id.dongnanjiaoLon) + "," + text(form, R.id.dongnanjiaoLat));

		form.findViewById(R.id.nzwchoice).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Ticks list items 0 and 5; the reply below names them 早稻 and 玉米.
		choice.getListView().performItemClick(null, 0, 0);
		choice.getListView().performItemClick(null, 5, 5);
		choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) form.findViewById(R.id.hfqy)).setSelection(1);
		((EditText) form.findViewById(R.id.wdmj)).setText("40");
		// Submit with every field filled; the message is checked by prefix and suffix only,
		// because the figure after 约 is not pinned here.
		form.findViewById(R.id.submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		String said = String.valueOf(shadowOf(answer).getMessage());
		assertTrue(said, said.startsWith("已收到张三的种植导航申请：作物 早稻、玉米；范围 东南角(112.7,26.8) 至 西北角(112.5,27.0)，约 "));
		// Spinner position 1 must yield the region 耒阳市, and the edited area 40 replaces the stored
		// 30.
		assertTrue(said, said.endsWith("种植面积 40 亩，目标产量 500 公斤/亩，区域 耒阳市。"));
		// A successful submit also saves the area back under mj.
		assertEquals("40", prefs.getString("mj", null));

		((EditText) form.findViewById(R.id.email)).setText("");
		((EditText) form.findViewById(R.id.qwcl)).setText("600");
		form.findViewById(R.id.submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With email empty, submit is refused with a toast and assertSame shows that no new dialog
		// appeared.
		assertEquals("请先填写好相关信息.", ShadowToast.getTextOfLatestToast());
		assertSame(answer, ShadowAlertDialog.getLatestAlertDialog());
		// Even a refused submit saves the fields: email as empty and lcl as the new 600.
		assertEquals("|600", prefs.getString("email", null) + "|" + prefs.getString("lcl", null));

		((EditText) form.findViewById(R.id.email)).setText("z@x.cn");
		((EditText) form.findViewById(R.id.dongnanjiaoLon)).setText("");
		((EditText) form.findViewById(R.id.dongnanjiaoLat)).setText("");
		// Emptying the south-east coordinates also refuses the submit, with the same toast and
		// still no new dialog.
		form.findViewById(R.id.submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请先填写好相关信息.", ShadowToast.getTextOfLatestToast());
		assertSame(answer, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The page the intent opens, as the launched screen's WebView loads it. */
	private String loaded(Intent intent) {
		// Builds the page screen from the intent and returns its title and its WebView's last
		// loaded URL, separated by one space.
		ShiFeiZhiDaoActivity page = Robolectric.buildActivity(ShiFeiZhiDaoActivity.class, intent).setup().get();
		return page.getTitle() + " " + shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void guidancePagesOpenTheirAssetOrUrl() throws Exception {
		// Any activity can launch the pages; the about screen serves as host.
		AbountActivity host = Robolectric.buildActivity(AbountActivity.class).setup().get();
		int[] titles = { R.string.title_activity_zao_dao, R.string.title_activity_zhong_dao, R.string.title_activity_wan_dao,
				R.string.title_activity_hong_shu, R.string.title_activity_yu_mi, R.string.title_activity_you_cai,
				R.string.title_activity_mian_hua };
		String[] files = { "zao_dao", "zhong_dao", "wan_dao", "hong_shu", "yu_mi", "you_cai", "mian_hua" };
		// For each crop title, FILENAME must be shiFeiZhiDao_<name>.html, the page must load it
		// from android_asset under the title 施肥指导, and opening the asset throws if the file is
		// missing.
		for (int i = 0; i < titles.length; i++) {
			ShiFeiZhiDaoActivity.openLocalPage(host, titles[i]);
			Intent intent = shadowOf(host).getNextStartedActivity();
			String file = "shiFeiZhiDao_" + files[i] + ".html";
			assertEquals(file, intent.getStringExtra("FILENAME"));
			assertEquals("施肥指导 file:///android_asset/" + file, loaded(intent));
			host.getAssets().open(file).close();
		}
		// The 烤烟 title has no local page, so nothing is started.
		ShiFeiZhiDaoActivity.openLocalPage(host, R.string.title_activity_kao_yan);
		assertNull(shadowOf(host).getNextStartedActivity());

		// openUrlPage keeps the #ym fragment and takes its title from the given string resource.
		ShiFeiZhiDaoActivity.openUrlPage(host, R.string.title_activity_yu_mi, standIns.server().url() + "readme/index.html#ym");
		assertEquals("玉米 " + standIns.server().url() + "readme/index.html#ym", loaded(shadowOf(host).getNextStartedActivity()));
		ShiFeiZhiDaoActivity.openReadme(host, R.string.ruanjianshuoming);
		// openReadme loads readme/index.html under siteUrl, which the rule has pointed at the
		// local server.
		assertEquals("软件说明 " + ServerConfig.siteUrl + "readme/index.html", loaded(shadowOf(host).getNextStartedActivity()));
	}

	@Test
	public void aboutPageShowsItsText() {
		AbountActivity about = Robolectric.buildActivity(AbountActivity.class).setup().get();
		assertEquals("关于", about.getTitle().toString());
		// The first child of the content frame is the text view the about page shows.
		TextView shown = (TextView) ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shown.isShown());
		assertTrue(shown.getText().toString().startsWith("田间道施肥助手根据测土配方数据"));
	}

	private void network(int type, State state) {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Registers a NetworkInfo of the given type whose DetailedState has the same name as
		// state, with subtype 0 and marked available.
		cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(DetailedState.valueOf(state.name()), type, 0, true, state));
	}

	@Test
	public void networkTypeIsWifiFirstThenMobileConnectedOrConnecting() {
		// Wi-Fi connected wins over mobile connecting and gives 1. With Wi-Fi down, mobile still
		// counts while connecting and gives 2. With both down the result is 0.
		network(ConnectivityManager.TYPE_WIFI, State.CONNECTED);
		network(ConnectivityManager.TYPE_MOBILE, State.CONNECTING);
		assertEquals(1, NetworkUtil.getNetworkType(app));
		network(ConnectivityManager.TYPE_WIFI, State.DISCONNECTED);
		assertEquals(2, NetworkUtil.getNetworkType(app));
		network(ConnectivityManager.TYPE_MOBILE, State.DISCONNECTED);
		assertEquals(0, NetworkUtil.getNetworkType(app));
	}
}
