/*
 * Inflates one weather layout holding three sub-items and caches each sub-item's week, icon,
 * temperature, climate and wind views. bindWeather then fills those views from AllWeather's fourth
 * to sixth forecast entries, or from fixed placeholders when no data exists.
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
 * Same layout and view lookups as WeatherNearFragment, but for forecast days 4–6.
 */
public class WeatherFarFragment extends Fragment {

	/**
	 * The suffixes 1–3 name the three sub-items in layout order; here they display forecast days
	 * 4, 5 and 6.
	 */
	private TextView week1, week2, week3;
	private TextView temperature1, temperature2, temperature3;
	private TextView climate1, climate2, climate3;
	private TextView wind1, wind2, wind3;
	private ImageView weatherIcon1, weatherIcon2, weatherIcon3;
	
	/**
	 * The view is inflated with attachToRoot false because the fragment returns it for the host to
	 * attach. Each sub-item is found first because all three reuse the same child ids. A lookup on
	 * v alone would find only the first match.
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
	 * Needs onCreateView to have run first, because it uses the views set there. Week offsets 4–6
	 * continue from the near fragment's 1–3, so the two fragments together cover six days. Weather
	 * and temp 4–6 fill the three slots. A null w still sets week labels and shows the "na" icon
	 * and "N/A" elsewhere.
	 */
	public void bindWeather(AllWeather w){
		this.week1.setText(WeekHelper.getWeekName(4, "星期"));
		this.week2.setText(WeekHelper.getWeekName(5, "星期"));
		this.week3.setText(WeekHelper.getWeekName(6, "星期"));
		if(w!=null){
			// Each day's weather string drives both the icon, through the application-wide icon
			// resolver, and the climate text, so the picture and label come from the same value.
			weatherIcon1.setImageResource(Application.getIconResolver().resolveIcon(w.getWeather4()));
			weatherIcon2.setImageResource(Application.getIconResolver().resolveIcon(w.getWeather5()));
			weatherIcon3.setImageResource(Application.getIconResolver().resolveIcon(w.getWeather6()));
			this.climate1.setText(w.getWeather4());
			this.climate2.setText(w.getWeather5());
			this.climate3.setText(w.getWeather6());
			// Temperature and wind strings are shown exactly as AllWeather returns them, with no
			// formatting or units added.
			this.temperature1.setText(w.getTemp4());
			this.temperature2.setText(w.getTemp5());
			this.temperature3.setText(w.getTemp6());
			this.wind1.setText(w.getWind4());
			this.wind2.setText(w.getWind5());
			this.wind3.setText(w.getWind6());
		}else{
			// The placeholder branch sets every field that the data branch sets, so no stale
			// values from an earlier bind remain.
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
