/*
 * Runs the same request-and-display flow for the "ym" crop: readings and a target are sent to the
 * formula server, and the reply is either copied into the auxiliary field by jianyiCL or unpacked
 * by refreshView into a bundle for SDDZFResultActivity. sfjisuan guards refreshView with a 300–650
 * range check and validateHint. The inherited fields are bound in onCreate, so every handler
 * depends on it having run. Location lookups go through a Baidu LocationClient whose listener
 * comes from startLocating("ym").
 */
package com.dallerio.badboy.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dallerio.badboy.android.BaseQueryActivity;
import com.dallerio.badboy.android.SDDZFResultActivity;
import com.tianjiandao.android.R;

import app.service.DialogUtil;
import app.service.ExamItem;
import app.service.ForecastCodes;
import app.service.HttpUtil2;

import java.io.IOException;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 玉米
 */
public class YuMiActivity extends BaseQueryActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before the findViewById lookups that follow.
		setContentView(R.layout.activity_yu_mi);
		resultView = (TextView) findViewById(R.id.dwdz);
		nxInput = (EditText) findViewById(R.id.jjdText);
		nxInput.setInputType(InputType.TYPE_CLASS_PHONE);
		pxInput = (EditText) findViewById(R.id.yxp);
		pxInput.setInputType(InputType.TYPE_CLASS_PHONE);
		kxInput = (EditText) findViewById(R.id.sxk);
		kxInput.setInputType(InputType.TYPE_CLASS_PHONE);
		yjzInput = (EditText) findViewById(R.id.yjzhl);
		yjzInput.setInputType(InputType.TYPE_CLASS_PHONE);
		phInput = (EditText) findViewById(R.id.trphvalue);
		phInput.setInputType(InputType.TYPE_CLASS_PHONE);
		hintInput = (EditText) findViewById(R.id.mbcl);
		hintInput.setInputType(InputType.TYPE_CLASS_PHONE);
		auxInput = (EditText) findViewById(R.id.jycl);
		// The client is created and configured here but only started from locationGetParam.
		baiduClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setPriority(2);
		option.setProdName("示例应用");
		baiduClient.setLocOption(option);
		baiduClient.registerLocationListener(startLocating("ym"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating a menu adds no items.
		return true;
	}

	/**
	 * 推荐配方肥算法服务
	 */
	public void jianyiCL(View view) {
		// Empty fields are replaced by "0.0", so a blank reading fails the positivity test rather
		// than being sent.
		baseValue = 1.0;
		String nx = "".equals(nxInput.getText().toString()) ? "0.0" : nxInput
				.getText().toString();
		nxValue = nx;
		nxNumber = parseNumber(nx);
		String px = "".equals(pxInput.getText().toString()) ? "0.0" : pxInput
				.getText().toString();
		pxValue = px;
		pxNumber = parseNumber(px);
		String kx = "".equals(kxInput.getText().toString()) ? "0.0" : kxInput
				.getText().toString();
		kxValue = kx;
		kxNumber = parseNumber(kx);
		String hint = "".equals(hintInput.getText().toString()) ? "0.0" : hintInput.getText().toString();
		hintValue = hint;
		maxValue = parseNumber(hint);
	    // At most two fraction digits, with locale grouping, so an SMB of 512.345 is shown as
	    // "512.35".
	    NumberFormat nf = NumberFormat.getNumberInstance();
	    nf.setMaximumFractionDigits(2);
		// Each of N, P, K and the target must be above zero before any request is made.
		if (baseValue>0 && nxNumber > 0 && pxNumber > 0 && kxNumber > 0 && maxValue>0) {
			// Values are joined with commas in the order N, P, K, target, then followed by the
			// "ym" forecast parameters.
			String url = ServerConfig.baseUrl+"formulaserver/ym/" + nxNumber + "," + pxNumber + "," + kxNumber+","+maxValue+ForecastCodes.getForecastParams("ym");
			try {
				String resultrs = HttpUtil2.get(url);
				if(resultrs !=null) {
					
					JSONObject jsObject = new JSONObject(resultrs);
					String pjbfs = nf.format(jsObject.getDouble("SMB"));
					auxInput.setText(pjbfs);
				}
			} catch (IOException e) {
				Toast.makeText(getApplicationContext(), "服务器异常，请检查网络是否正常.", Toast.LENGTH_LONG)
						.show();
			} catch (JSONException e) {
				// Parse failures go to showServerError; only IOException gets the network toast.
				showServerError(e);
			}
			
		} else {
			Toast.makeText(getApplicationContext(), "请先填写好运行条件", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * 算法服务下调整结果
	 */
	public void sfjisuan(View view) {
		// Targets outside 300–650 show a dialog naming the limits and the field, and the method
		// stops.
		if(!isInRange(300.0, 650.0, hintInput)) {
			DialogUtil.showMessage(this, R.string.app_name,
					String.format(getString(R.string.alert_out_of_range_format), Double.valueOf(300.0),
					Double.valueOf(650.0), getString(R.string.mbcl)));
			return;
		}
		if(!validateHint()) {
			return;
		}
		// Reached only after both the range check and validateHint succeed.
		refreshView();
	}

	@Override
	public void copyjiCL(View view) {
		double pjbfs = parseHintValue();
		if(pjbfs > 0.0) {
			// The double is written back in Java's decimal form, e.g. 480.0 becomes "480.0".
			hintInput.setText(""+pjbfs);
		} else {
			DialogUtil.showMessage(this, R.string.app_name, R.string.jianyichanlian_weizhi);
		}
	}

	@Override
	protected void refreshView() {
		baseValue = 1.0;
		String nx = "".equals(nxInput.getText().toString()) ? "0.0" : nxInput
				.getText().toString();
		nxValue = nx;
		// Unlike the rapeseed screen, commas are not removed before parsing in this method.
		nxNumber = parseNumber(nx);
		String px = "".equals(pxInput.getText().toString()) ? "0.0" : pxInput
				.getText().toString();
		pxValue = px;
		pxNumber = parseNumber(px);
		String kx = "".equals(kxInput.getText().toString()) ? "0.0" : kxInput
				.getText().toString();
		kxValue = kx;
		kxNumber = parseNumber(kx);
	    String hint = "".equals(hintInput.getText().toString()) ? "0.0" : hintInput
					.getText().toString();
		hintValue = hint;
		maxValue = parseNumber(hint);
		
	    NumberFormat nf = NumberFormat.getNumberInstance();
	    // Amounts use one fraction digit; the NPK figures below use two.
	    nf.setMaximumFractionDigits(1);
	    NumberFormat n = NumberFormat.getNumberInstance();
	    n.setMaximumFractionDigits(2);
		// validateInputs alone decides whether the request goes out.
		if (!validateInputs())
			return;
		
		// The result screen receives this url without forecast parameters; the request itself uses
		// iurl.
		String url = ServerConfig.baseUrl+"formulaserver/ym/" + nxNumber + "," +pxNumber + "," + kxNumber+","+maxValue;
		String iurl = url +ForecastCodes.getForecastParams("ym");
		try {
			String resultrs = HttpUtil2.get(iurl);
			if(resultrs != null) {
				JSONObject jsonObject = new JSONObject(resultrs);
				nf.format(jsonObject.getDouble("SMB"));
				Intent intent = new Intent();
				intent.setClass(YuMiActivity.this, SDDZFResultActivity.class);
				Bundle bundle = new Bundle();
		        ExamItem bg = new ExamItem();
		        String value1 = jsonObject.getString("j6");
		        String value2 = jsonObject.getString("j8");
				// total1 starts at "0.0" so it is defined when the else branch runs.
				String total1 = "0.0";
				String total2;
				// j6 and j8 are parsed and rounded to one digit; for example, "20.06" and "9.94"
				// give "20.1(9.9)", and with baseValue 1.0 the totals match.
				if(value1!= null) {
					double dj = Double.parseDouble(value1);
					double gj = baseValue*dj;
					value1 = nf.format(dj);
					total1 = nf.format(gj);
					dj = Double.parseDouble(value2);
					gj = baseValue*dj;
					value2 = nf.format(dj);
					total2 = nf.format(gj);
				}
				else
				{
					total2 = "0.0";
				}
				bg.setName("碳铵(尿素)");
				bg.setUnitAmount(value1 +"("+value2+")");
				bg.setTotalAmount(total1 +"("+total2+")");
				bundle.putSerializable("基肥碳铵1", bg);
				// Three more rows follow: phosphate from k7, potassium from l8 and top-dressing
				// urea from m6.
				putJsonValue(jsonObject, "k7", "过磷酸钙","基肥过磷酸钙1",bundle);
				putJsonValue(jsonObject, "l8", "氯化钾","基肥氯化钾1",bundle);
				putJsonValue(jsonObject, "m6", "尿素","追肥尿素1",bundle);
				bundle.putString("gdmj", buildNameJson("玉米",maxValue));
				bundle.putDouble("PH", getPh());
				bundle.putDouble("YJZ", getYjz());
				bundle.putDouble("mj", baseValue);
				double npk_1 = jsonObject.getDouble("n");
				double npk_2 = jsonObject.getDouble("p");
				double npk_3 = jsonObject.getDouble("k");
				// Trailing zeros are dropped, so 15.0, 7.5 and 10.25 become "15,7.5,10.25".
				String npk = String.format("%s,%s,%s",n.format(npk_1),n.format(npk_2),n.format(npk_3));
				bundle.putString("npk", npk);
				double npkbili_1 = jsonObject.getDouble("h6");
				double npkbili_2 = jsonObject.getDouble("h7");
				double npkbili_3 = jsonObject.getDouble("h8");
				// The ratio text uses colons, such as "1:0.5:0.68".
				String npkblzs = String.format("%s:%s:%s", n.format(npkbili_1),n.format(npkbili_2),n.format(npkbili_3));
				bundle.putString("npkscale", npkblzs);
				bundle.putString("result", resultrs);
				bundle.putString("nzw", "ym");
				bundle.putString("CunZhuang", cmcText);
				bundle.putString("url", url);
				intent.putExtras(bundle);
				// TYPE holds the resource id of this screen's title.
				intent.putExtra("TYPE", R.string.title_activity_yu_mi);
				startActivity(intent);
				overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
			}
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), "服务器异常，请检查网络是否正常.", Toast.LENGTH_LONG)
					.show();
		} catch (JSONException e) {
			showServerError(e);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops and clears the client only if it was started; otherwise the reference is kept.
		if(baiduClient!=null && baiduClient.isStarted()) {
			baiduClient.stop();
			baiduClient = null;
		}
	}

	public void placeGetParam(View view) {
		openQuery("ym");
	}
	
	/**
	 * 百度地图当前地址
	 */
	public void locationGetParam(View view) {
		// The dialog is shown even if the client is null and the method returns early.
		progressDialog = ServerConfig.createProgressDialog( this, "正在获取参数......");
		progressDialog.show();
		if(baiduClient == null) return ;
		// A second tap on a running client stops it instead of starting a new lookup.
		if( baiduClient.isStarted()) {
			baiduClient.stop();
		}else {
			baiduClient.start();
			baiduClient.requestLocation();
		}

	}

	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data)
	 {
		 super.onActivityResult(requestCode, resultCode, data);
		 // Any successful result with data is accepted regardless of requestCode.
		 if(resultCode == RESULT_OK && data!=null)
		 {
			  Bundle toData = data.getExtras();
			  String hint = toData.getString("jycl");
			  // Grouping commas are removed so that the value is plain digits in the target field.
			  hint = hint.replace(",", "");
			  hintInput.setText(hint);
		 }
	 }
}
