/*
 * Caches the views of three same-shaped sub-items in one inflated layout and fills them from
 * AllWeather's first three forecast entries. bindWeather relies on the views that onCreateView
 * caches, and it falls back to placeholders when the weather object is null.
 */
package com.dallerio.badboy.android.weather;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import com.dallerio.badboy.android.Application;
import com.tianjiandao.android.R;

import app.model.AllWeather;
import app.service.WeekHelper;

/**
 * Shows forecast days 1–3 in three sub-items of one layout that share the same child ids.
 */
public class WeatherNearFragment extends Fragment {

	/**
	 * Fields ending in 1, 2 and 3 belong to the first, second and third sub-item and show forecast
	 * days 1 to 3.
	 */
	private TextView week1, week2, week3;
	private TextView temperature1, temperature2, temperature3;
	private TextView climate1, climate2, climate3;
	private TextView wind1, wind2, wind3;
	private ImageView weatherIcon1, weatherIcon2, weatherIcon3;
	
	/**
	 * The layout is inflated without attaching it to container because the fragment's host
	 * attaches the returned view. Every child is looked up inside its own sub-item, since
	 * repeating ids would otherwise resolve to the first sub-item only.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.biz_plugin_weather_item, container, false);
		// 初始化
		View subv1 = v.findViewById(R.id.subitem1);
		View subv2 = v.findViewById(R.id.subitem2);
		View subv3 = v.findViewById(R.id.subitem3);
		// 星期
		this.week1 = (TextView) subv1.findViewById(R.id.week);
		this.week2 = (TextView) subv2.findViewById(R.id.week);
		this.week3 = (TextView) subv3.findViewById(R.id.week);
		// 天气图标
		weatherIcon1 = (ImageView) subv1.findViewById(R.id.weather_img);
		weatherIcon2 = (ImageView) subv2.findViewById(R.id.weather_img);
		weatherIcon3 = (ImageView) subv3.findViewById(R.id.weather_img);
		// 温度
		temperature1 = (TextView) subv1.findViewById(R.id.temperature);
		temperature2 = (TextView) subv2.findViewById(R.id.temperature);
		temperature3 = (TextView) subv3.findViewById(R.id.temperature);
		this.climate1 = (TextView) subv1.findViewById(R.id.climate);
		this.climate2 = (TextView) subv2.findViewById(R.id.climate);
		this.climate3 = (TextView) subv3.findViewById(R.id.climate);
		this.wind1 = (TextView) subv1.findViewById(R.id.wind);
		this.wind2 = (TextView) subv2.findViewById(R.id.wind);
		this.wind3 = (TextView) subv3.findViewById(R.id.wind);
		return v;
	}
	
	/**
	 * Needs onCreateView to have run first, because it uses the views set there. Week offsets 1, 2
	 * and 3 pair with weather, temp and wind 1–3. Week labels are set even when w is null; a null
	 * w shows the "na" icon and "N/A" in every other field.
	 */
	public void bindWeather(AllWeather w){
		this.week1.setText(WeekHelper.getWeekName(1, "星期"));
		this.week2.setText(WeekHelper.getWeekName(2, "星期"));
		this.week3.setText(WeekHelper.getWeekName(3, "星期"));
		if(w!=null){
			// The icon comes from the app-wide resolver applied to the same weather text that
			// climate shows, keeping both in step for each day.
			weatherIcon1.setImageResource(Application.getIconResolver().resolveIcon(w.getWeather1()));
			weatherIcon2.setImageResource(Application.getIconResolver().resolveIcon(w.getWeather2()));
			weatherIcon3.setImageResource(Application.getIconResolver().resolveIcon(w.getWeather3()));
			this.climate1.setText(w.getWeather1());
			this.climate2.setText(w.getWeather2());
			this.climate3.setText(w.getWeather3());
			// Temperatures and winds are copied through unchanged; any formatting must already be
			// in AllWeather's strings.
			this.temperature1.setText(w.getTemp1());
			this.temperature2.setText(w.getTemp2());
			this.temperature3.setText(w.getTemp3());
			this.wind1.setText(w.getWind1());
			this.wind2.setText(w.getWind2());
			this.wind3.setText(w.getWind3());
		}else{
			// Every view written in the data branch is overwritten here too, so rebinding with
			// null clears the previous forecast.
			weatherIcon1.setImageResource(R.drawable.na);
			weatherIcon2.setImageResource(R.drawable.na);
			weatherIcon3.setImageResource(R.drawable.na);
			this.climate1.setText("N/A");
			this.climate2.setText("N/A");
			this.climate3.setText("N/A");
			this.temperature1.setText("N/A");
			this.temperature2.setText("N/A");
			this.temperature3.setText("N/A");
			this.wind1.setText("N/A");
			this.wind2.setText("N/A");
			this.wind3.setText("N/A");
		}
	}
}
