package app.service;

import app.model.AllWeather;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the weather API's forecast3d answer: {"c":{"c1": area code, "c3": city}, "f":{"f0":
 * publish time, "f1":[days]}}, each day {"fa"/"fb": day/night weather code, "fc"/"fd": day/night
 * temperature, "fe"/"ff": wind direction codes, "fg"/"fh": wind power codes, "fi": sun times}.
 */
public class WeatherParser {
	private static final Map<String, String> WEATHER_NAMES = new HashMap<String, String>();
	private static final String[] WIND_DIRECTIONS = { "无持续风向", "东北风", "东风", "东南风", "南风",
			"西南风", "西风", "西北风", "北风", "旋转风" };
	private static final String[] WIND_POWERS = { "微风", "3-4级", "4-5级", "5-6级", "6-7级", "7-8级",
			"8-9级", "9-10级", "10-11级", "11-12级" };

	static {
		WEATHER_NAMES.put("00", "晴");
		WEATHER_NAMES.put("01", "多云");
		WEATHER_NAMES.put("02", "阴");
		WEATHER_NAMES.put("03", "阵雨");
		WEATHER_NAMES.put("04", "雷阵雨");
		WEATHER_NAMES.put("07", "小雨");
		WEATHER_NAMES.put("08", "中雨");
		WEATHER_NAMES.put("09", "大雨");
		WEATHER_NAMES.put("14", "小雪");
		WEATHER_NAMES.put("18", "雾");
		WEATHER_NAMES.put("53", "霾");
	}

	/**
	 * Slot i of the result is day i: weather "day" or "day转night", temperature "night~day℃",
	 * wind direction and power of the day. Returns null when the text can't be read.
	 */
	public static AllWeather parse(String content) {
		try {
			JSONObject forecast = new JSONObject(content).getJSONObject("f");
			JSONArray days = forecast.getJSONArray("f1");
			String[] weather = new String[7];
			String[] temp = new String[7];
			String[] wind = new String[7];
			for (int i = 0; i < Math.min(days.length(), 7); i++) {
				JSONObject day = days.getJSONObject(i);
				String dayWeather = weatherName(day.getString("fa"));
				String nightWeather = weatherName(day.getString("fb"));
				weather[i] = dayWeather.equals(nightWeather) ? dayWeather : dayWeather + "转" + nightWeather;
				temp[i] = day.getString("fd") + "~" + day.getString("fc") + "℃";
				wind[i] = WIND_DIRECTIONS[day.getInt("fe")] + WIND_POWERS[day.getInt("fg")];
			}
			AllWeather w = new AllWeather();
			w.setIntime(forecast.getString("f0"));
			w.setWeather0(weather[0]);
			w.setTemp0(temp[0]);
			w.setWind0(wind[0]);
			w.setWeather1(weather[1]);
			w.setTemp1(temp[1]);
			w.setWind1(wind[1]);
			w.setWeather2(weather[2]);
			w.setTemp2(temp[2]);
			w.setWind2(wind[2]);
			w.setWeather3(weather[3]);
			w.setTemp3(temp[3]);
			w.setWind3(wind[3]);
			w.setWeather4(weather[4]);
			w.setTemp4(temp[4]);
			w.setWind4(wind[4]);
			w.setWeather5(weather[5]);
			w.setTemp5(temp[5]);
			w.setWind5(wind[5]);
			w.setWeather6(weather[6]);
			w.setTemp6(temp[6]);
			w.setWind6(wind[6]);
			return w;
		} catch (JSONException | RuntimeException e) {
			return null;
		}
	}

	private static String weatherName(String code) {
		String name = WEATHER_NAMES.get(code);
		return name == null ? code : name;
	}
}
