/*
 * The activity is the home screen: a grid of crop tiles that open per-crop activities, two pages
 * of tiles swapped by a 3D flip, a weather strip filled from the device location, and a popup menu
 * on the Menu key. onCreate fills the wind lookup tables, binds views, configures the location
 * client, makes sure the city database exists on disk and registers a listener. That listener maps
 * the located city to a code, builds a signed weather URL and runs WeatherFetchTask, whose result
 * fills the weather text. A page flip runs as animateFlip (first half), then
 * FlipAnimationListener, then PageFlipRunnable (swap and second half), which updates pageIndex for
 * the next click.
 */
package com.dallerio.badboy.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dallerio.badboy.android.Application;
import com.dallerio.badboy.android.ShiFeiZhiDaoActivity;
import com.tianjiandao.android.R;

import app.animation.Rotate3dAnimation;
import app.service.CityDatabase;
import app.service.HmacUtil;
import app.service.HttpUtil2;
import app.service.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 田间道应用首页
 * 
 * 
 */
public class TJDMainActivity extends Activity implements View.OnClickListener
{
	private LinearLayout zaoDaoLayout, zhongDaoLayout, wanDaoLayout,
			hongShuLayout, youCaiLayout, yuMiLayout, mianHuaLayout; // 各作物的布局
	private LinearLayout weatherInfoLayout; // 天气提示布局
	private LinearLayout kaoYanLayout = null;
	private LinearLayout firstBlock = null, secondBlock = null;
	private Button pageButton = null;
	private FrameLayout flipContainer = null;
	private LayoutInflater layoutInflater; // 用于将menu布局填充到PopupWindow中
	private PopupWindow menuPopup;
	private View menuView;
	private boolean menuShowing = false;
	private TextView weatherText;
	private TextView weatherHeadText;
	private TextView publishTimeText; // 天气信息文本
	/**
	 * 1 while firstBlock is shown and 2 while secondBlock is shown; only PageFlipRunnable changes
	 * it, after the flip's first half ends.
	 */
	private int pageIndex = 1;
	/**
	 * Time of the last back press that showed the exit toast; a second press within 3000 ms of it
	 * finishes the activity.
	 */
	private long lastBackPressTime;
	private String logTag = "TJDMainActivity";
	/**
	 * cityName and cityCode are set by the location listener, the rest by WeatherFetchTask;
	 * onClick passes them all to WeatherActivity.
	 */
	private String windDirection, temperature, cityName, cityCode, updateTime;
	private LocationClient locationClient = null;
	/**
	 * Raw wind power value from the weather response, shown as is followed by the level suffix.
	 */
	private String windPowerLevel = null;
	String weatherUrl;

	/**
	 * Maps the single-digit wind direction codes "0" to "9" from the weather response to direction
	 * labels; filled in onCreate.
	 */
	private Map<String, String> windDirections = new HashMap<String, String>();
	/**
	 * Code-to-label table for wind power ranges, filled in onCreate with keys "0" to "9".
	 */
	private Map<String, String> windPowerLevels = new HashMap<String, String>();

	/**
	 * Must run after setContentView, because findViewById only finds views in the inflated layout;
	 * each tile and the page button send clicks to onClick.
	 */
	private void initViews()
	{
		weatherInfoLayout = (LinearLayout) findViewById(R.id.weatherinfo);

		zaoDaoLayout = (LinearLayout) findViewById(R.id.fl_1);
		zaoDaoLayout.setOnClickListener(this);

		zhongDaoLayout = (LinearLayout) findViewById(R.id.fl_2);
		zhongDaoLayout.setOnClickListener(this);

		wanDaoLayout = (LinearLayout) findViewById(R.id.fl_3);
		wanDaoLayout.setOnClickListener(this);

		hongShuLayout = (LinearLayout) findViewById(R.id.fl_5);
		hongShuLayout.setOnClickListener(this);

		yuMiLayout = (LinearLayout) findViewById(R.id.fl_6);
		yuMiLayout.setOnClickListener(this);

		youCaiLayout = (LinearLayout) findViewById(R.id.fl_7);
		youCaiLayout.setOnClickListener(this);

		mianHuaLayout = (LinearLayout) findViewById(R.id.fl_8);
		mianHuaLayout.setOnClickListener(this);

		kaoYanLayout = (LinearLayout) findViewById(R.id.fl_4);
		kaoYanLayout.setOnClickListener(this);

		pageButton = (Button) findViewById(R.id.ib_page);
		pageButton.setOnClickListener(this);

		weatherText = (TextView) findViewById(R.id.weather);
		weatherHeadText = (TextView) findViewById(R.id.weatherinfohead);
		publishTimeText = (TextView) findViewById(R.id.publishtime);
		firstBlock = (LinearLayout) findViewById(R.id.main_block_first);
		secondBlock = (LinearLayout) findViewById(R.id.main_block_second);
		flipContainer = (FrameLayout) findViewById(R.id.fl_block);
	}

	/**
	 * Second half of a flip, run after the first half ends: it hides the current block, shows the
	 * other one and rotates the container back to face-on.
	 */
	private final class PageFlipRunnable implements Runnable
	{
		private final int targetPage;

		public PageFlipRunnable(int targetPage)
		{
			this.targetPage = targetPage;
		}

		@Override
		public void run()
		{
			// targetPage 1 means leaving page 1, so secondBlock is brought in.
			if (targetPage == 1)
			{
				LinearLayout nextView = secondBlock;

				float centerX = nextView.getWidth() / 2.0f;
				float centerY = nextView.getHeight() / 2.0f;
				// A view that has not been laid out reports zero size, so it is measured with an
				// unspecified spec to get a usable pivot; for example, a 480-pixel width gives
				// centerX 240.
				if (centerX == 0 || centerY == 0)
				{
					nextView.measure(0, 0);
					centerX = nextView.getMeasuredWidth() / 2.0f;
					centerY = nextView.getMeasuredHeight() / 2.0f;
				}

				firstBlock.setVisibility(View.INVISIBLE);
				nextView.setVisibility(View.VISIBLE);

				// Runs 270 to 360 degrees, continuing the same direction as animateFlip's 0 to 90.
				// Decelerating here after accelerating there makes the two halves read as one
				// turn, and fillAfter keeps the final pose.
				Animation rotation = new Rotate3dAnimation(270, 360, centerX, centerY,
						310.0f, false);
				rotation.setDuration(500);
				rotation.setFillAfter(true);
				rotation.setInterpolator(new DecelerateInterpolator());

				flipContainer.startAnimation(rotation);

				pageIndex = 2;
			}
			else if (targetPage == 2)
			{
				LinearLayout nextView = firstBlock;

				float centerX = nextView.getWidth() / 2.0f;
				float centerY = nextView.getHeight() / 2.0f;
				if (centerX == 0 || centerY == 0)
				{
					nextView.measure(0, 0);
					centerX = nextView.getMeasuredWidth() / 2.0f;
					centerY = nextView.getMeasuredHeight() / 2.0f;
				}

				secondBlock.setVisibility(View.INVISIBLE);
				nextView.setVisibility(View.VISIBLE);

				// Mirror of the other branch: animateFlip ran 360 to 270, so this half runs 90 to
				// 0.
				Animation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f,
						false);
				rotation.setDuration(500);
				rotation.setFillAfter(true);
				rotation.setInterpolator(new DecelerateInterpolator());

				flipContainer.startAnimation(rotation);
				pageIndex = 1;
			}
		}
	}

	/**
	 * Bridges the two halves of a flip by handing the target page to PageFlipRunnable when the
	 * first rotation ends.
	 */
	private final class FlipAnimationListener implements
			Animation.AnimationListener
	{
		private final int targetPage;

		private FlipAnimationListener(int targetPage)
		{
			this.targetPage = targetPage;
		}

		public void onAnimationEnd(Animation animation)
		{
			// Posting defers the view swap and the new animation until after this callback
			// returns, instead of starting them from inside the ending animation.
			flipContainer.post(new PageFlipRunnable(targetPage));
		}

		public void onAnimationRepeat(Animation animation)
		{
		}

		public void onAnimationStart(Animation animation)
		{
		}

	}

	/**
	 * First half of a flip: rotates the whole container for 500 ms around its own center, so the
	 * full flip takes about 1000 ms. fillAfter holds it edge-on until PageFlipRunnable starts the
	 * second half.
	 */
	private void animateFlip(int targetPage, float fromDegrees, float toDegrees)
	{
		final float centerX = flipContainer.getWidth() / 2.0f;
		final float centerY = flipContainer.getHeight() / 2.0f;

		float depthZ = 310.0f;
		Animation rotation = new Rotate3dAnimation(fromDegrees, toDegrees, centerX, centerY,
				depthZ, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new FlipAnimationListener(targetPage));

		flipContainer.startAnimation(rotation);
	}

	/**
	 * Opens ZZDHActivity; the View parameter gives it the signature used by layout onClick
	 * handlers.
	 */
	public void ZZDH(View view)
	{
		Intent intent = new Intent();
		intent.setClass(this, ZZDHActivity.class);
		startActivity(intent);
	}

	/**
	 * Plays scale_in on the page button, replaces its right-hand drawable with imgId when that
	 * ends, then plays scale_out, so the icon changes between the two animations.
	 */
	public void animatePageIcon(final int imgId)
	{
		Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.scale_in);

		inAnim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				pageButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(imgId), null);
				Animation outAnim = AnimationUtils.loadAnimation(
						TJDMainActivity.this, R.anim.scale_out);
				pageButton.startAnimation(outAnim);
			}
		});
		pageButton.startAnimation(inAnim);
	}

	@Override
	public void onClick(View v)
	{
		Log.i(logTag, "flag~~~~~~~~~~~~~~" + pageIndex);
		Intent intent = null;

		switch (v.getId())
		{
		case R.id.fl_1:
			intent = new Intent(this, ZaoDaoActivity.class);
			break;
		case R.id.fl_2:
			intent = new Intent(this, ZhongDaoActivity.class);
			break;
		case R.id.fl_3:
			intent = new Intent(this, WanDaoActivity.class);
			break;
		case R.id.fl_5:
			intent = new Intent(this, HongShuActivity.class);
			break;
		case R.id.fl_6:
			intent = new Intent(this, YuMiActivity.class);
			break;
		case R.id.fl_7:
			intent = new Intent(this, YouCaiActivity.class);
			break;
		case R.id.fl_8:
			intent = new Intent(this, MianHuaActivity.class);
			break;
		case R.id.fl_4:
			intent = new Intent(this, KaoYanActivity.class);
			break;
		// Flips toward the other page and swaps the page icon; it returns early, so no activity is
		// started.
		case R.id.ib_page:
			if (pageIndex == 1)
			{
				animateFlip(1, 0, 90);
				animatePageIcon(R.drawable.main_page_two);
			}
			else if (pageIndex == 2)
			{
				animateFlip(2, 360, 270);
				animatePageIcon(R.drawable.main_page_one);
			}
			return;
		case R.id.weatherinfo:
			// Nothing opens until the location listener has found a city.
			if (cityName == null)
			{
				return;
			}
			intent = new Intent(this, WeatherActivity.class);
			Bundle b = new Bundle();
			b.putString("cityid", cityCode);
			b.putString("cityName", cityName);
			b.putString("time", updateTime);
			b.putString("wd", temperature);
			// Joins the raw direction code and the raw power value; for example, "2" and "3" give
			// "23".
			b.putString("fl", windDirection + windPowerLevel);
			intent.putExtras(b);
			break;
		case R.id.menu_readme:
			// The popup is dismissed and the flag cleared so the next Menu key press builds a new
			// one.
			menuPopup.dismiss();
			menuShowing = false;
			ShiFeiZhiDaoActivity.openReadme(this, R.string.ruanjianshuoming);
			return;
		case R.id.menu_about:
			menuPopup.dismiss();
			menuShowing = false;
			intent = new Intent(this, AbountActivity.class);
			break;
		default:
			// Any other clicked id only shows the "coming soon" toast.
			ToastUtil.showToast(this, "该作物计算正在努力更新中，敬请关注");
			return;
		}
		startActivity(intent);
		// Each branch that breaks out of the switch sets intent, and it opens with the
		// enteralpha/exitalpha transition pair.
		overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tjdmain);
		// Direction code labels; the keys are strings because they are looked up with strings
		// taken from the JSON.
		windDirections.put("0", "无持续风向");
		windDirections.put("1", "东北风");
		windDirections.put("2", "东风");
		windDirections.put("3", "东南风");
		windDirections.put("4", "南风");
		windDirections.put("5", "西南风");
		windDirections.put("6", "西风");
		windDirections.put("7", "西北风");
		windDirections.put("8", "北风");
		windDirections.put("9", "旋转风");

		windPowerLevels.put("0", "微风");
		windPowerLevels.put("1", "3-4级");
		windPowerLevels.put("2", "4-5级");
		windPowerLevels.put("3", "5-6级");
		windPowerLevels.put("4", "6-7级");
		windPowerLevels.put("5", "7-8级");
		windPowerLevels.put("6", "8-9级");
		windPowerLevels.put("7", "9-10级");
		windPowerLevels.put("8", "10-11级");
		windPowerLevels.put("9", "11-12级");

		initViews();

		// GPS is off and results use bd09ll coordinates; setScanSpan sets the interval between
		// repeated location requests.
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);
		option.setCoorType("bd09ll");
		option.setPriority(2);
		option.setProdName("田间道施肥助手");
		option.setScanSpan(50);
		option.setAddrType("all");
		locationClient.setLocOption(option);

		// 首次运行时将城市数据库从assets复制到应用数据库目录
		File dir = new File(
				"/data/data/com.dallerio.badboy.android/databases/weathercity.db");

		// The copy happens only when the database file is absent. mkdir creates just the last
		// directory level. A failed copy is logged and its partial file deleted, so the next start
		// copies again.
		if (!dir.exists())
		{
			dir = new File(
					"/data/data/com.dallerio.badboy.android/databases/");
			if (!dir.exists())
			{
				dir.mkdir();
			}

			try (InputStream is = getBaseContext().getAssets().open(
						"weathercity.db");
				OutputStream os = new FileOutputStream(
						"/data/data/com.dallerio.badboy.android/databases/weathercity.db"))
			{

				// Copies in 1 KB chunks until read returns -1 at end of stream; try-with-resources
				// closes both streams even when the copy fails.
				byte[] buffer = new byte[1024];
				int length;

				while ((length = is.read(buffer)) > 0)
				{
					os.write(buffer, 0, length);
				}

				os.flush();

			}
			catch (Exception e)
			{
				e.printStackTrace();
				new File("/data/data/com.dallerio.badboy.android/databases/weathercity.db").delete();
			}
		}

		boolean exist = new File(
				"/data/data/com.dallerio.badboy.android/databases/weathercity.db")
				.exists();
		locationClient.registerLocationListener(new BDLocationListener()
		{
			// Removes one trailing 市, then 县, then 区, each anchored to the end; for example, 武汉市
			// becomes 武汉, matching the names stored in the city table.
			private String trimCityName(String cityname)
			{
				cityname = cityname.replaceAll("市$", "");
				cityname = cityname.replaceAll("县$", "");
				cityname = cityname.replaceAll("区$", "");
				return cityname;
			}

			@Override
			public void onReceiveLocation(BDLocation location)
			{
				if (location == null)
				{
					return;
				}
				// Only results of type TYPE_FIX are used; other location types and null cities
				// leave the weather strip as it is.
				if (location.getLocType() == LocationClient.TYPE_FIX)
				{
					String city = location.getCity();
					if (city != null)
					{
						city = trimCityName(city);
						cityName = city;
						CityDatabase cityDB = CityDatabase.getInstance();
						// Only methods[0], "observe", goes into the request.
						String[] methods = new String[] { "observe", "index",
								"forecast3d" };
						// Twelve digits (year, month, day, hour, minute) that are both signed and
						// sent in the URL.
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyyMMddHHmm");
						String date = dateFormat.format(new Date());
						// 转义单引号，防止城市名破坏SQL语句
						Cursor cursor = cityDB
								.query("select code from city where name = '"
										+ city.replace("'", "''") + "'");
						// If no row matches, no request is made and the strip stays hidden; the
						// cursor and database are closed either way.
						if (cursor.getCount() > 0)
						{
							cursor.moveToFirst();
							// The code column is read as a blob, decoded as UTF-8 and trimmed
							// before it goes into the URL.
							byte[] code = cursor.getBlob(0);
							try
							{
								cityCode = new String(code, "utf-8").trim();
								// The signature covers the same query with the sign app id; the
								// sent URL differs in using the URL app id and in appending the
								// signature as key.
								String realKey = HmacUtil.hmacSha1(Application.weatherApiUrl
										+ cityCode + "&type=" + methods[0]
										+ "&date=" + date + "&appid=" + Application.weatherSignAppId,
										Application.weatherSignKey);
								weatherUrl = Application.weatherApiUrl + cityCode + "&type="
										+ methods[0] + "&date=" + date
										+ "&appid=" + Application.weatherUrlAppId + "&key="
										+ realKey;
								// The fetch runs off the main thread; its result comes back in
								// onPostExecute.
								new WeatherFetchTask().execute(weatherUrl);
							}
							catch (UnsupportedEncodingException e)
							{
								e.printStackTrace();
							}
							catch (GeneralSecurityException e)
							{
								e.printStackTrace();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						cursor.close();
						cityDB.close();
					}
				}
			}

			@Override
			public void onReceivePoi(BDLocation result)
			{
			}
		});

		// The client is new here, so the toggle task takes its start branch and asks for a first
		// location.
		new LocationToggleTask().execute();
	}

	/**
	 * Adds no items; the Menu key is handled by the popup in onKeyDown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	/**
	 * Fetches the weather JSON on a worker thread and fills the strip on the UI thread.
	 */
	private class WeatherFetchTask extends AsyncTask<String, String, String>
	{

		@Override
		protected String doInBackground(String... params)
		{
			String url = params[0];
			String weather = null;

			try
			{
				weather = HttpUtil2.get(url);
			}
			catch (IOException e)
			{
				// On IOException the result stays null, and onPostExecute then changes nothing.
				e.printStackTrace();
			}

			return weather;
		}

		@Override
		protected void onPostExecute(String weather)
		{
			if (weather != null)
			{
				try
				{
					// Reads the nested object "l": l1 temperature, l2 humidity, l3 wind power, l4
					// direction code, l7 update time.
					JSONObject json = new JSONObject(weather).getJSONObject("l");
					windDirection = json.getString("l4");
					windPowerLevel = json.getString("l3");
					temperature = json.getString("l1");
					updateTime = json.getString("l7");
					weatherText.setText(cityName + "当前气温:" + temperature + "℃");
					weatherHeadText.setText("  "
							+ windDirections.get(windDirection) + ": "
							+ windPowerLevel + "级,湿度:" + json.getString("l2")
							+ "%  >>");
					publishTimeText.setText("更新时间:" + updateTime);
					// The strip is shown only once every field has parsed. A JSONException keeps
					// it hidden, but fields read before the failing key keep their new values.
					weatherInfoLayout.setVisibility(View.VISIBLE);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Stops the location client if it is running, otherwise starts it and requests a location; the
	 * work runs on a background thread.
	 */
	private class LocationToggleTask extends AsyncTask<Void, Integer, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			if (locationClient == null)
			{
				return null;
			}

			if (locationClient.isStarted())
			{
				locationClient.stop();
			}
			else
			{
				locationClient.start();
				locationClient.requestLocation();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Only a running client is stopped and cleared; a stopped one keeps its reference.
		if (locationClient != null && locationClient.isStarted())
		{
			locationClient.stop();
			locationClient = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Auto-repeated back events are ignored, so holding the key counts as one press.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
		{
			// One back press both closes an open menu and counts toward the double-press exit.
			if (menuShowing)
			{
				menuPopup.dismiss();
				menuShowing = false;
			}
			if (System.currentTimeMillis() - lastBackPressTime < 3000)
			{
				finish();
			}
			else
			{
				lastBackPressTime = System.currentTimeMillis();
				ToastUtil.showLongToast(this, "再按一次退出应用");
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			if (!menuShowing)
			{
				// Each opening inflates a new popup, full width and anchored bottom-centre on the
				// tjdmain root view.
				layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				menuView = layoutInflater.inflate(R.layout.main_menu, null);
				menuPopup = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				menuPopup.showAtLocation((View) findViewById(R.id.tjdmain),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				menuShowing = true;
			}
			else
			{
				menuPopup.dismiss();
				menuShowing = false;
			}
		}
		// Returns false for every key, so no key press is reported as consumed.
		return false;
	}
}
