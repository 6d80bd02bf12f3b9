/*
 * Checks the plan screens reached through a crop screen's 施肥计算 button. plan opens the crop screen,
 * feeds it a picker reply for 新市村 without running the picker, sets the target yield, taps 施肥计算 and
 * builds whatever activity that tap started. row, rows and texts flatten the plan list and its
 * labels into strings. tapAmount drives the amount dialog of one row and returns the value the
 * dialog was preset with.
 */
package com.dallerio.badboy.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallerio.badboy.android.activity.KaoYanActivity;
import com.dallerio.badboy.android.activity.ZaoDaoActivity;
import com.tianjiandao.android.R;

import app.service.ExamItem;
import app.ui.adapter.ExamItemAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The plan screens, opened by 施肥计算 on a crop screen whose soil came from a picked place. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {
	@Rule
	public final StandIns standIns = new StandIns();

	/** Soil of 耒阳市 灶市街道 新市村 by the place picker's reply, the given target, 施肥计算. */
	private Activity plan(Class<? extends BaseQueryActivity> crop, String target) throws Exception {
		Activity screen = Robolectric.setupActivity(crop);
		screen.findViewById(R.id.placeGetParam).performClick();
		// The reply must carry the intent the screen just started, so getNextStartedActivity is
		// read right after the tap; 200 is the code the picker returns on OK.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 200, new Intent()
				.putExtra("csm", "衡阳市").putExtra("sxm", "耒阳市").putExtra("xzm", "430481100")
				.putExtra("cmc", "430481100201"));
		((EditText) screen.findViewById(R.id.mbcl)).setText(target);
		screen.findViewById(R.id.sfjisuan).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		// The result class is read from the intent, so each crop may open a different plan screen.
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** The texts of list row i, by column, joined with "|". */
	private static String row(Activity result, int i) {
		ListView list = result.findViewById(R.id.list);
		// getView with a null convertView inflates a fresh row, so rows can be read without the
		// list being laid out.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
		StringBuilder b = new StringBuilder();
		for (int c = 0; c < row.getChildCount(); c++) {
			// Every column must be a TextView; any other child makes the cast fail.
			b.append(c > 0 ? "|" : "").append(((TextView) row.getChildAt(c)).getText());
		}
		return b.toString();
	}

	private static String texts(Activity a, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids) {
			b.append(((TextView) a.findViewById(id)).getText()).append('\n');
		}
		return b.toString();
	}

	private static String rows(Activity result) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < ((ListView) result.findViewById(R.id.list)).getAdapter().getCount(); i++) {
			rows.append(row(result, i)).append('\n');
		}
		return rows.toString();
	}

	/** Taps row i's amount, types the input and confirms; returns the value the dialog was preset with. */
	private static String tapAmount(Activity result, int i, String input) {
		ListView list = result.findViewById(R.id.list);
		list.getAdapter().getView(i, null, list).findViewById(R.id.mcliang).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The preset is read before the input replaces it.
		String preset = ((EditText) shadowOf(dialog).getView()).getText().toString();
		((EditText) shadowOf(dialog).getView()).setText(input);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The title is checked after confirming, using the dialog object kept above.
		assertEquals(result.getString(R.string.title_input_youcai_caibing), shadowOf(dialog).getTitle());
		return preset;
	}

	@Test
	public void zaoDaoPlanShowsAndItsTanAnAmountIsEdited() throws Exception {
		Activity result = plan(ZaoDaoActivity.class, "450");
		assertEquals("早稻", result.getTitle());
		// Row 0 is the header and is disabled.
		assertFalse(((ListView) result.findViewById(R.id.list)).getAdapter().isEnabled(0));
		// Per-mu amounts show one decimal and totals two; only the 碳铵 row carries the (修改) mark.
		assertEquals("肥料|亩用量(公斤)|总用量(公斤)\n碳铵|19.1 (修改)|19.06\n过磷酸钙|85.7|85.67\n氯化钾|5.1|5.12\n"
				+ "尿素|4.7|4.7\n氯化钾|2.2|2.2\n", rows(result));
		assertEquals("需肥量 N,P₂O₅,K₂O(公斤/亩): 5.4,10.28,4.39\nN:P₂O₅:K₂O = 1:1.9:0.81\npH: 5.9\n有机质(克/公斤): 28.4\n"
				+ "目标产量(公斤/亩): 早稻 450\n地点: 430481100201\n",
				texts(result, R.id.npk, R.id.npkscale, R.id.ph, R.id.yjz, R.id.mbcl_value, R.id.place));

		// The dialog opens with the current total: 19.06 at first, then 25.55 after this edit,
		// shown as 25.6 per mu.
		assertEquals("19.06", tapAmount(result, 1, "25.55"));
		assertEquals("碳铵|25.6 (修改)|25.55", row(result, 1));
		// A non-numeric entry gives the error toast and leaves the row unchanged.
		assertEquals("25.55", tapAmount(result, 1, "二十"));
		assertEquals(result.getString(R.string.error_need_number), ShadowToast.getTextOfLatestToast());
		assertEquals("碳铵|25.6 (修改)|25.55", row(result, 1));
		ListView list = result.findViewById(R.id.list);
		// performClick returns false when the view has no click listener, so the 过磷酸钙 amount
		// cannot be edited.
		assertFalse(list.getAdapter().getView(2, null, list).findViewById(R.id.mcliang).performClick());
	}

	@Test
	public void kaoYanPlanIsBuiltFromTheRawReply() throws Exception {
		Activity result = plan(KaoYanActivity.class, "140");
		assertEquals("烤烟", result.getTitle());
		// The same place with target 140 gives smaller amounts than 早稻 at 450.
		assertEquals("肥料|亩用量(公斤)|总用量(公斤)\n碳铵|4.1|4.09\n过磷酸钙|16.2|16.17\n氯化钾|1.9|1.86\n"
				+ "尿素|1.0|1.01\n氯化钾|0.8|0.8\n", rows(result));
		// The reply's n,p,k and h6:h7:h8, at most two decimals.
		assertEquals("需肥量 N,P₂O₅,K₂O(公斤/亩): 1.16,1.94,1.59\nN:P₂O₅:K₂O = 1:1.67:1.37\n",
				texts(result, R.id.npk, R.id.npkscale));
	}

	@Test
	public void guidanceButtonOpensTheCropsPageAndIsHiddenForKaoYan() throws Exception {
		Activity rice = plan(ZaoDaoActivity.class, "450");
		rice.findViewById(R.id.shifeizhidao).performClick();
		assertEquals("shiFeiZhiDao_zao_dao.html", shadowOf(rice).getNextStartedActivity().getStringExtra("FILENAME"));
		// For 烤烟 the guidance button is GONE, not just invisible.
		assertEquals(View.GONE, plan(KaoYanActivity.class, "140").findViewById(R.id.shifeizhidao).getVisibility());
	}

	@Test
	public void planRowWithoutAmountsShowsItsName() {
		// An item with only a name set must still render, showing that name in the text column.
		ExamItem item = new ExamItem();
		item.setName("碳铵");
		View row = new ExamItemAdapter(Arrays.asList(item), new ArrayList<String>(), RuntimeEnvironment.getApplication())
				.getView(0, null, null);
		assertEquals("碳铵", ((TextView) row.findViewById(R.id.addexam_list_item_text)).getText().toString());
	}
}
