/*
 * Robolectric tests drive the main screen's weather panel and the weather screen against the local
 * HTTP server that the StandIns rule supplies. A shadowed Geocoder names whatever city the test
 * sets. main() builds the main screen after a location fix and polls with waitFor until the panel
 * shows, and weather() launches the weather screen and polls until its time field settles. The
 * helpers read texts and icons by id and reach into the forecast ViewPager's fragments, so
 * assertions compare whole joined strings. Expected weekday names come from the wall clock in the
 * Chinese locale.
 */
package com.dallerio.badboy.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallerio.badboy.android.activity.TJDMainActivity;
import com.dallerio.badboy.android.activity.WeatherActivity;
import com.tianjiandao.android.R;

import app.service.HttpUtil;
import app.service.HttpUtil2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The main screen's weather panel and the weather screen, against the weather stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherTest.CityGeocoder.class)
public class WeatherTest {
	/** The platform geocoder, answering every fix with {@link #city} as the address city. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * Shared by every geocoder lookup in the run; main() sets it, so it must be assigned
		 * before the screen is built.
		 */
		static String city;

		/**
		 * Ignores the coordinates and the count: every lookup yields one address whose locality is
		 * city, so any fix is named as the test chose.
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			Address address = new Address(Locale.CHINA);
			address.setLocality(city);
			return Collections.singletonList(address);
		}
	}

	@Rule
	public final StandIns standIns = new StandIns();

	/**
	 * Checks done every 20 ms, idling the main looper between checks so work posted there runs,
	 * until it holds or ms pass; the final check is returned, so callers may assert it or let the
	 * wait time out.
	 */
	private static boolean waitFor(BooleanSupplier done, int ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return done.getAsBoolean();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String texts(View root, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			s.append(s.length() > 0 ? " " : "").append(text(root, id));
		}
		return s.toString();
	}

	private static int icon(View root) {
		// The resource id Robolectric's drawable shadow recorded at creation, so icons compare as
		// R.drawable constants.
		return shadowOf(((ImageView) root.findViewById(R.id.weather_img)).getDrawable()).getCreatedFromResId();
	}

	private static View day(Activity a, int page, int sub) {
		// Goes through the ViewPager's FragmentPagerAdapter to the page's fragment, then to one
		// day cell; the fragment's view must already exist.
		return ((FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter()).getItem(page).getView().findViewById(sub);
	}

	/** Week, climate, temperature and wind of each day of a forecast page. */
	private static String page(Activity a, int index) {
		StringBuilder s = new StringBuilder();
		// Three day cells per page, each four texts joined by spaces and closed by ';', so page 0
		// holds days 1-3 and page 1 days 4-6.
		for (int sub : new int[] { R.id.subitem1, R.id.subitem2, R.id.subitem3 }) {
			s.append(texts(day(a, index, sub), R.id.week, R.id.climate, R.id.temperature, R.id.wind)).append(';');
		}
		return s.toString();
	}

	private static String week(int days) {
		// 86400000 ms is one day, so week(1) names tomorrow's weekday; the result follows the
		// clock at the moment of the call.
		return new SimpleDateFormat("EEEE", Locale.CHINA).format(new Date(System.currentTimeMillis() + days * 86400000L));
	}

	/** The main screen after a fix in city; waits until its weather panel shows (or ms pass). */
	private static TJDMainActivity main(String city, int ms) throws InterruptedException {
		// The fix and the geocoder's city must both be in place before setup() builds the activity
		// below.
		StandIns.fix(112.57, 26.89);
		CityGeocoder.city = city;
		new File("/data/data/com.dallerio.badboy.android/databases/weathercity.db").delete(); // a first run: the asset is copied
		TJDMainActivity main = Robolectric.buildActivity(TJDMainActivity.class).setup().get();
		View panel = main.findViewById(R.id.weatherinfo);
		// The wait's outcome is left unchecked so that callers expecting a hidden panel can simply
		// let it time out.
		waitFor(() -> panel.getVisibility() == View.VISIBLE, ms);
		return main;
	}

	private WeatherActivity weather(Intent intent) throws InterruptedException {
		intent.setClass(RuntimeEnvironment.getApplication(), WeatherActivity.class);
		WeatherActivity a = Robolectric.buildActivity(WeatherActivity.class, intent).setup().get();
		// Loading is over when the time field shows either a 今天…发布 publish time or 未同步; neither
		// within 5 s fails the test.
		assertTrue(waitFor(() -> text(a.getWindow().getDecorView(), R.id.time).matches("今天.*发布|未同步"), 5000));
		return a;
	}

	@Test
	public void panelShowsTheCitysObservationAndOpensTheForecast() throws Exception {
		TJDMainActivity main = main("衡阳市", 5000);
		View panel = main.findViewById(R.id.weatherinfo);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("衡阳当前气温:23℃", text(panel, R.id.weather));
		assertEquals("  南风: 2级,湿度:65%  >>", text(panel, R.id.weatherinfohead));
		String time = text(panel, R.id.publishtime).replace("更新时间:", "");
		// A whole hour such as 14:00; it is reused below for the extras and for the weather
		// screen's heading.
		assertTrue(time, time.matches("\\d\\d:00"));

		assertTrue(panel.performClick());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(WeatherActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101250401 衡阳 " + time + " 23 42", next.getStringExtra("cityid") + " " + next.getStringExtra("cityName")
				+ " " + next.getStringExtra("time") + " " + next.getStringExtra("wd") + " " + next.getStringExtra("fl"));

		// The weather screen is built from the very intent the panel's click produced.
		WeatherActivity a = weather(next);
		View v = a.getWindow().getDecorView();
		assertEquals("衡阳 今天" + time + "发布 今天 " + week(0) + " 23℃ 晴转多云 42",
				texts(v, R.id.city, R.id.time, R.id.week_today, R.id.temperature, R.id.climate, R.id.wind));
		assertEquals(R.drawable.biz_plugin_weather_qing, icon(v));
		// Days 1-6 of the stand-in's 衡阳 forecast, each under its own weekday.
		assertEquals(week(1) + " 多云转小雨 18~26℃ 东南风3-4级;" + week(2) + " 小雨转中雨 17~22℃ 北风4-5级;"
				+ week(3) + " 大雨转小雨 16~20℃ 西北风4-5级;", page(a, 0));
		assertEquals(week(4) + " 阴 16~23℃ 无持续风向微风;" + week(5) + " 晴 17~27℃ 南风微风;"
				+ week(6) + " 雷阵雨转阵雨 19~25℃ 南风4-5级;", page(a, 1));
		assertEquals(R.drawable.biz_plugin_weather_duoyun, icon(day(a, 0, R.id.subitem1))); // 多云转小雨
		assertEquals(R.drawable.biz_plugin_weather_yin, icon(day(a, 1, R.id.subitem1)));
		assertEquals(R.drawable.biz_plugin_weather_qing, icon(day(a, 1, R.id.subitem2)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.aqi_root_view).getVisibility());
		Canvas dots = new Canvas();
		a.findViewById(R.id.indicator).draw(dots);
		// Two circles drawn, matching the two forecast pages read above.
		assertEquals(2, shadowOf(dots).getCirclePaintHistoryCount());
	}

	@Test
	public void panelStaysHiddenForAnUnknownCityOrARefusedKey() throws Exception {
		assertEquals(View.GONE, main("北京市", 1500).findViewById(R.id.weatherinfo).getVisibility());
		// With the sign key changed, requests no longer pass the server's key check, so even the
		// known city stays hidden.
		Application.weatherSignKey = "wrong";
		assertEquals(View.GONE, main("衡阳市", 1500).findViewById(R.id.weatherinfo).getVisibility());
	}

	@Test
	public void weatherScreenWithoutTheApiShowsNotSynced() throws Exception {
		Intent intent = new Intent().putExtra("cityid", "101250401").putExtra("cityName", "衡阳").putExtra("wd", "23");
		Application.weatherSignKey = "wrong";
		// A copy is launched so that setClass in weather() leaves intent untouched for the second
		// launch; this first screen meets a running server that refuses the key.
		WeatherActivity refused = weather(new Intent(intent));
		// The second screen, built in the loop's array after this stop, gets no answer at all;
		// both must end in the same N/A state.
		standIns.server().stop();
		for (WeatherActivity a : new WeatherActivity[] { refused, weather(intent) }) {
			View v = a.getWindow().getDecorView();
			assertEquals("衡阳 未同步 N/A N/A N/A", texts(v, R.id.city, R.id.time, R.id.temperature, R.id.climate, R.id.wind));
			assertEquals(R.drawable.na, icon(v));
			assertEquals(R.drawable.na, icon(day(a, 0, R.id.subitem1)));
			// Without forecast data, page 1 still shows the weekday names of days 4-6.
			assertEquals(week(4) + " N/A N/A N/A;" + week(5) + " N/A N/A N/A;" + week(6) + " N/A N/A N/A;", page(a, 1));
		}
	}

	@Test
	public void httpGetsGiveNothingForAnAnswerOtherThan200() throws Exception {
		String refused = standIns.server().weatherApiUrl() + "101250401&type=observe"; // no date, appid, key: 400
		assertEquals("", HttpUtil.httpGet(refused));
		assertNull(HttpUtil2.get(refused));
	}
}
