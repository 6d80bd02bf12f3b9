package com.dallerio.badboy.android;

import android.os.StrictMode;

import com.dallerio.badboy.android.activity.WeatherActivity;
import com.tianjiandao.android.R;

import app.model.AllWeather;
import app.service.LocationDb;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's process-wide state: the last forecast, the last picked place names and the weather
 * icon map. Opens the place database at start.
 */
public class Application extends android.app.Application {
	/**
	 * Weather API settings. The URL ends in "?areaid=" as the callers append the area code; the
	 * request is signed with the sign app id and key and carries the URL app id.
	 */
	public static String weatherApiUrl = "http://api.weather.example/data/?areaid=";
	public static String weatherSignAppId = "";
	public static String weatherSignKey = "";
	public static String weatherUrlAppId = "";

	private static Application instance;

	private AllWeather weather;
	// Stored URL-encoded by BaseQueryActivity; "" until a place is known.
	private String dsm = "";
	private String sxm = "";
	private String xzm = "";
	private String cmc = "";
	private final Map<String, Integer> weatherIconMap = new HashMap<String, Integer>();

	public interface IconResolver {
		int resolveIcon(String weather);
	}

	public static Application getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The screens ask the servers on the thread that handles the tap.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		weatherIconMap.put("晴", R.drawable.biz_plugin_weather_qing);
		weatherIconMap.put("多云", R.drawable.biz_plugin_weather_duoyun);
		weatherIconMap.put("阴", R.drawable.biz_plugin_weather_yin);
		weatherIconMap.put("阵雨", R.drawable.biz_plugin_weather_zhenyu);
		weatherIconMap.put("雷阵雨", R.drawable.biz_plugin_weather_leizhenyu);
		weatherIconMap.put("小雨", R.drawable.biz_plugin_weather_xiaoyu);
		weatherIconMap.put("中雨", R.drawable.biz_plugin_weather_zhongyu);
		weatherIconMap.put("大雨", R.drawable.biz_plugin_weather_dayu);
		weatherIconMap.put("小雪", R.drawable.biz_plugin_weather_xiaoxue);
		weatherIconMap.put("雾", R.drawable.biz_plugin_weather_wu);
		weatherIconMap.put("霾", R.drawable.biz_plugin_weather_mai);
		LocationDb.getInstance(this).openDatabase();
	}

	public void setWeather(AllWeather weather) {
		this.weather = weather;
	}

	public AllWeather getAllWeather() {
		return weather;
	}

	public void setPlaceNames(String dsm, String sxm, String xzm, String cmc) {
		this.dsm = dsm;
		this.sxm = sxm;
		this.xzm = xzm;
		this.cmc = cmc;
	}

	public String getDsm() {
		return dsm;
	}

	public String getSxm() {
		return sxm;
	}

	public String getXzm() {
		return xzm;
	}

	public String getCmc() {
		return cmc;
	}

	public Map<String, Integer> getWeatherIconMap() {
		return weatherIconMap;
	}

	/**
	 * Maps a weather text through the icon map, a changing day ("小雨到中雨转多云") by its first weather
	 * ("中雨", WeatherActivity.firstWeather); null or unknown text gives R.drawable.na.
	 */
	public static IconResolver getIconResolver() {
		return new IconResolver() {
			@Override
			public int resolveIcon(String weather) {
				Integer icon = weather == null ? null : instance.getWeatherIconMap().get(WeatherActivity.firstWeather(weather));
				return icon == null ? R.drawable.na : icon;
			}
		};
	}
}
