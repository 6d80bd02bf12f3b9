/*
 * Shows current weather for a city passed in the intent, over a two-page pager of forecast
 * fragments. onCreate reads the extras, and initViews builds the pager and posts message 0 with
 * the city id. The handler then starts a ForecastTask that holds the same handler. Message 3 fills
 * the header from the Application's shared AllWeather, and message 4 shows placeholders.
 * Temperature, wind and publish time come from the extras when given, not from the synced data.
 */
package com.dallerio.badboy.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;

import app.model.AllWeather;
import app.service.ForecastTask;
import app.service.WeekHelper;
import app.ui.adapter.ForecastAdapter;

import com.dallerio.badboy.android.Application;
import com.dallerio.badboy.android.weather.WeatherFarFragment;
import com.dallerio.badboy.android.weather.WeatherNearFragment;
import com.dallerio.badboy.android.indicator.CirclePageIndicator;
import com.tianjiandao.android.R;

import java.util.ArrayList;
import java.util.List;

public class WeatherActivity extends FragmentActivity {
	// 天气信息面板展示
	private View aqiRootView;
	
	// tab默认显示
	private List<Fragment> pages;
	
	private ForecastAdapter pagerAdapter;
	
	private String cityId;
	private String cityName;
	private String wdParam;
	private String time;
	private String windForce = null;
	
	/**
	 * Created with the activity on the main thread, so its messages are handled there and may
	 * touch views. Codes other than 0, 3 and 4 are ignored.
	 */
	private Handler handler = new Handler(){
    	@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 实时天气
			case 0:
				String cityId = (String)msg.obj;
				if(cityId != null) {
					syncWeather(cityId);
				}				
				break;
			// 同步天气信息
			case 3:
				// The synced data is read from the Application singleton, not from the message
				// object.
				AllWeather allWeather = app.getAllWeather();
				showWeather(allWeather);
				// 更新PM2.5面板
				showAqiPanel();
				break;
			case 4:
				showWeather(null);
				showAqiPanel();
				break;
			}
		}    	
    };
    
    private TextView cityView;
    private TextView temperatureView;
    private TextView climateView;
    private TextView windView;
    private ImageView weatherImage;
    private TextView timeView;
    private ImageView pm25Image;
    private TextView weekView;
    private ViewPager viewPager;
    private Application app;
    private ForecastTask forecastTask;
	
	private void initApplication(){
		this.app = Application.getInstance();
	}
	
	private void initViews(){
		cityView = (TextView) findViewById(R.id.city);
		timeView = (TextView) findViewById(R.id.time);
		timeView.setText("未发布");
		weekView = (TextView) findViewById(R.id.week_today);
				
		// PM2.5
		aqiRootView = findViewById(R.id.aqi_root_view);		
		// The panel stays hidden until message 3 or 4 arrives, and then always shows the same
		// fixed image.
		aqiRootView.setVisibility(View.INVISIBLE);
		
		findViewById(R.id.weather_share_view);
		pm25Image = (ImageView) findViewById(R.id.pm2_5_img);
		temperatureView = (TextView) findViewById(R.id.temperature);
		climateView = (TextView) findViewById(R.id.climate);
		windView = (TextView) findViewById(R.id.wind);
		weatherImage = (ImageView) findViewById(R.id.weather_img);
		
		pages = new ArrayList<Fragment>();
		pages.add(new WeatherNearFragment());
		pages.add(new WeatherFarFragment());
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new ForecastAdapter(getSupportFragmentManager(), pages);
		viewPager.setAdapter(pagerAdapter);
		CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
		
		// The indicator dots follow the pager's current page.
		indicator.setViewPager(viewPager);
			
		// Posting the message instead of calling syncWeather directly delays the sync until the
		// handler runs after onCreate returns.
		Message msg = handler.obtainMessage();
		msg.what = 0;
		msg.obj = cityId;
		handler.sendMessage(msg);
	}
	
	private void showAqiPanel() {
		aqiRootView.setVisibility(View.VISIBLE);
		pm25Image.setImageResource(R.drawable.biz_plugin_weather_0_50);
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        
        Bundle extras = getIntent().getExtras();
        // When "cityid" is missing the handler skips the sync, and the time label keeps "未发布".
        cityId = extras.getString("cityid");
        cityName = extras.getString("cityName");
        wdParam = extras.getString("wd");
        time = extras.getString("time");
        windForce = extras.getString("fl");
		initApplication();
		initViews();
    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
		// A sync still running reports to no screen.
		if (forecastTask != null) {
			forecastTask.cancel(true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 显示天气
	 */
	private void showWeather(AllWeather allWeather) {
		weekView.setText("今天 " + WeekHelper.getWeekName(0, "星期"));
		
		// Both fragments receive the same object, null included, before the header is filled.
		if(pages.size() > 0) {
			WeatherNearFragment firstFragment = (WeatherNearFragment)pagerAdapter.getItem(0);
			firstFragment.bindWeather(allWeather);
			
			WeatherFarFragment secondFragment = (WeatherFarFragment)pagerAdapter.getItem(1);
			secondFragment.bindWeather(allWeather);
		}
		
		if(allWeather == null) {
			cityView.setText(cityName);
			timeView.setText("未同步");
			this.temperatureView.setText("N/A");
			climateView.setText("N/A");
			windView.setText("N/A");
			weatherImage.setImageResource(R.drawable.na);
			
			return;
		} 
		cityView.setText(cityName);
		String temp = null;
		// A non-empty "wd" extra wins, so "26" shows as "26℃"; otherwise the synced temp0 text is
		// shown unchanged.
		if(!TextUtils.isEmpty(wdParam))
		temp = this.wdParam + "℃";
		else
		temp = allWeather.getTemp0();
		temperatureView.setText(temp);
		String climate = allWeather.getWeather0();
		climateView.setText(climate);
		weatherImage.setImageResource(getWeatherIconRes(climate));
		// Wind and time come only from the extras, so a time of "08:00" shows as "今天08:00发布".
		windView.setText(this.windForce);
	
		timeView.setText("今天"+ this.time +"发布");
	}
	
	/**
	 * 按天气描述取图标，未知时显示晴
	 */
	private int getWeatherIconRes(String climate) {
		// Only the reduced description is used as the map key. Any description not in the map
		// falls back to the qing icon.
		climate = firstWeather(climate);
		if (this.app.getWeatherIconMap().containsKey(climate)) {
			return this.app.getWeatherIconMap().get(climate);
		}
		return R.drawable.biz_plugin_weather_qing;

	}

	/**
	 * The weather whose icon stands for a description.
	 */
	public static String firstWeather(String climate) {
		// "小雨转多云" gives "小雨", and "小到中雨转阴" gives "小到中雨" and then "中雨". Without "转", "到" is not
		// split, so "小到中雨" is returned as it is.
		if (climate.contains("转")) {
			climate = climate.split("转")[0];
			if(climate.contains("到")){
				climate = climate.split("到")[1];

			}
		}
		return climate;
	}
		
	private void syncWeather(String cityId) {
		if(cityId == null) return;
		timeView.setText("同步中...");
		// The task is kept so onDestroy can cancel it. Each call replaces the stored reference.
		forecastTask = new ForecastTask(handler,cityId);
		forecastTask.execute();
	}
}
