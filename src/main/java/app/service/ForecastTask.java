/*
 * Fetches a three-day forecast for one city code off the main thread and reports the outcome to a
 * Handler. doInBackground builds the request from Application settings and signs the same URL text
 * with HMAC-SHA1; the signed text carries a different app id. It parses the response into an
 * AllWeather and stores that in the Application. It returns 1 when an alert is present and 0 when
 * not. It returns -1 on empty content, on a null parse result, or on any exception. onPostExecute
 * sends message 4 for -1 and message 3 for both 0 and 1.
 */
package app.service;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import app.model.AllWeather;

import com.dallerio.badboy.android.Application;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ForecastTask extends AsyncTask<Void, Void, Integer> {
	private Application app;
	private Handler handler;
	private String cityCode;
	String url;

	public ForecastTask(Handler handler, String cityCode) {
		this.handler = handler;
		this.cityCode = cityCode;
		app = Application.getInstance();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");// 设置日期格式
			String date = df.format(new Date());// new Date()为获取当前系统时间
			String signed = Application.weatherApiUrl + cityCode + "&type=forecast3d&date=" + date + "&appid="
									 + Application.weatherSignAppId;
			String key = HmacUtil.hmacSha1(signed, Application.weatherSignKey);

			url = Application.weatherApiUrl + cityCode + "&type=forecast3d&date=" + date + "&appid="
						+ Application.weatherUrlAppId + "&key=" + key;

			String content = HttpUtil.httpGet(url);
			if (!TextUtils.isEmpty(content)) {
				AllWeather w = WeatherParser.parse(content);
				if (w != null) {
					app.setWeather(w);
					String s = w.getAlert();
					if (TextUtils.isEmpty(s) || s.contains("暂无预警")) {
						return 0;
					}
					return 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (result < 0) {
			handler.sendEmptyMessage(4);
		} else {
			handler.sendEmptyMessage(3);
		}
	}
}
