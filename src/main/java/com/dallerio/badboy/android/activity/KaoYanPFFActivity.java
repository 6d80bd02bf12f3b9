package com.dallerio.badboy.android.activity;

import android.os.Bundle;
import android.view.View;

import com.dallerio.badboy.android.BaseQueryActivity;
import com.dallerio.badboy.android.SDDZFResultActivity;
import com.tianjiandao.android.R;

import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plan screen of 烤烟, whose extras carry only the formula server's raw result: its rows, need and
 * ratio are read from that.
 */
public class KaoYanPFFActivity extends SDDZFResultActivity {
	/** ShiFeiZhiDaoActivity.openLocalPage has no page for 烤烟. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.shifeizhidao).setVisibility(View.GONE);
	}

	@Override
	protected void addItems(Bundle extras) {
		double base = extras.getDouble("mj", 1.0);
		try {
			JSONObject jo = new JSONObject(extras.getString("result"));
			BaseQueryActivity.putSerializedValue(jo, "j6", "碳铵", "基肥碳铵1", extras, base, false, false);
			BaseQueryActivity.putSerializedValue(jo, "k7", "过磷酸钙", "基肥过磷酸钙1", extras, base, false, false);
			BaseQueryActivity.putSerializedValue(jo, "l8", "氯化钾", "基肥氯化钾1", extras, base, false, false);
			BaseQueryActivity.putSerializedValue(jo, "m6", "尿素", "追肥尿素1", extras, base, false, false);
			BaseQueryActivity.putSerializedValue(jo, "n8", "氯化钾", "追肥氯化钾1", extras, base, false, false);
			// Need and ratio at most two decimals, as the other crop screens put them.
			NumberFormat n = NumberFormat.getNumberInstance();
			n.setMaximumFractionDigits(2);
			extras.putString("npk", n.format(jo.getDouble("n")) + "," + n.format(jo.getDouble("p")) + ","
					+ n.format(jo.getDouble("k")));
			extras.putString("npkscale", n.format(jo.getDouble("h6")) + ":" + n.format(jo.getDouble("h7")) + ":"
					+ n.format(jo.getDouble("h8")));
		} catch (JSONException | NullPointerException e) {
			BaseQueryActivity.showServerError(e);
		}
	}
}
