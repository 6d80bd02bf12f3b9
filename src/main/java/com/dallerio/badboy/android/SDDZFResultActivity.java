package com.dallerio.badboy.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tianjiandao.android.R;

import app.service.ExamItem;
import app.ui.adapter.ExamItemAdapter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the fertilizer plan a crop screen computed: one row per fertilizer extra under a header
 * row, then the soil and target figures.
 */
public class SDDZFResultActivity extends Activity {
	/** The fertilizer extras, in the order they are listed. */
	private static final String[] ITEM_KEYS = { "基肥碳铵1", "配方肥基肥碳铵1", "基肥过磷酸钙1", "基肥氯化钾1",
			"追肥尿素1", "追肥氯化钾1" };
	private static final String TAG_NAME = "总用量(公斤)";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sddzf_result);
		Bundle extras = getIntent().getExtras();
		setTitle(extras.getInt("TYPE", R.string.app_name));
		addItems(extras);

		List<ExamItem> items = new ArrayList<ExamItem>();
		ExamItem header = new ExamItem("肥料");
		header.setUnitAmount("亩用量(公斤)");
		header.setTotalAmount(TAG_NAME);
		items.add(header);
		for (String key : ITEM_KEYS) {
			ExamItem item = (ExamItem) extras.getSerializable(key);
			if (item != null) {
				items.add(item);
			}
		}
		((ListView) findViewById(R.id.list)).setAdapter(
				new ExamItemAdapter(items, Collections.singletonList(TAG_NAME), this));

		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMaximumFractionDigits(1);
		setText(R.id.npk, "需肥量 N,P₂O₅,K₂O(公斤/亩): " + extras.getString("npk", ""));
		setText(R.id.npkscale, "N:P₂O₅:K₂O = " + extras.getString("npkscale", ""));
		setText(R.id.ph, "pH: " + format.format(extras.getDouble("PH")));
		setText(R.id.yjz, "有机质(克/公斤): " + format.format(extras.getDouble("YJZ")));
		String target = "";
		try {
			JSONObject gdmj = new JSONObject(extras.getString("gdmj"));
			target = gdmj.getString("NAME") + " " + format.format(gdmj.getDouble("MBCL"));
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
		}
		setText(R.id.mbcl_value, getString(R.string.mbcl) + "(公斤/亩): " + target);
		String place = extras.getString("CunZhuang");
		setText(R.id.place, "地点: " + (place == null ? "" : place));
	}

	/** Opens the guidance page of the plan's crop. */
	public void shiFeiZhiDao(View v) {
		ShiFeiZhiDaoActivity.openLocalPage(this, getIntent().getIntExtra("TYPE", 0));
	}

	/**
	 * For screens whose extras carry only the raw result: puts its rows into the extras.
	 */
	protected void addItems(Bundle extras) {
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}
}
