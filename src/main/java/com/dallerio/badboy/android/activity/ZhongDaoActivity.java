/*
 * Collects nutrient and target-yield entries, sends them to the formula server's "zd-h" endpoint,
 * and acts on the JSON reply. refreshView opens SDDZFResultActivity with a bundle built from the
 * reply. jianyiCL only writes the reply's SMB value into auxInput. Both methods read the input
 * fields into state inherited from BaseQueryActivity: the text values, the parsed numbers,
 * maxValue and baseValue. A Baidu LocationClient, created in onCreate, is toggled by
 * locationGetParam and stopped in onDestroy. sfjisuan is the path that range-checks the target
 * before refreshView runs.
 */
package com.dallerio.badboy.android.activity;

import android.app.Activity;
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
import app.service.ForecastCodes;
import app.service.HttpUtil2;

import java.io.IOException;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhongDaoActivity extends BaseQueryActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhong_dao);
		resultView = (TextView) findViewById(R.id.dwdz);
		nxInput = (EditText) findViewById(R.id.jjdText);
		// The phone keypad is used for numeric entry; these fields are later parsed with
		// parseNumber.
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
		extraInput = (EditText) findViewById(R.id.wdmj);
		// The client asks for GPS with bd09ll coordinates. The listener that handles its fixes
		// comes from startLocating("zd-h"), the same formula key used in the request URLs below.
		baiduClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setPriority(2);
		option.setProdName("示例应用");
		baiduClient.setLocOption(option);
		baiduClient.registerLocationListener(this.startLocating("zd-h"));

	}

	/**
	 * No menu items are added, but returning true still lets the (empty) options menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	
	/**
	 * Empty fields become "0.0" before parseNumber. validateInputs gates the request. The path
	 * segment joins the doubles with commas, so 10, 20, 30 and 500 give "10.0,20.0,30.0,500.0". A
	 * missing "n", "p", "k" or ratio key makes getDouble throw JSONException, which ends in
	 * showServerError, and no result screen opens.
	 */
	@Override
	protected void refreshView(){
		// fsb uses at most two fraction digits and locale grouping, so 12.3456 becomes "12.35"
		// and, in an English locale, 1234.5 becomes "1,234.5".
		NumberFormat fkg = NumberFormat.getNumberInstance();
		fkg.setMaximumFractionDigits(1);
		NumberFormat fsb = NumberFormat.getNumberInstance();
		fsb.setMaximumFractionDigits(2);
		// baseValue is forced to 1 here and later sent as "mj". jianyiCL instead takes it from
		// extraInput, so the value a previous jianyiCL call left behind is overwritten.
		baseValue = 1;
		nxValue = "".equals(nxInput.getText().toString())?"0.0":nxInput.getText().toString();
		nxNumber = parseNumber(nxValue);
		pxValue = "".equals(pxInput.getText().toString())?"0.0":pxInput.getText().toString();
		pxNumber = parseNumber(pxValue);
		kxValue = "".equals(kxInput.getText().toString())?"0.0":kxInput.getText().toString();
		kxNumber = parseNumber(kxValue);
		hintValue = "".equals(hintInput.getText().toString())?"0.0":hintInput.getText().toString();
		maxValue = parseNumber(hintValue);
		if (validateInputs()) {
			// The bundle stores this url under "url" without the forecast suffix. Only requestUrl
			// carries ForecastCodes' parameters.
			String url = ServerConfig.baseUrl + "formulaserver/zd-h/" + nxNumber+ "," + pxNumber+ ","+ kxNumber + "," + maxValue;
			String requestUrl = url + ForecastCodes.getForecastParams("zd-h");
			try {
				String zgnpkr = HttpUtil2.get(requestUrl);
				if(zgnpkr!=null){
					JSONObject json = new JSONObject(zgnpkr);
					String mb = json.getString("SMB");
					if (mb != null) {
						double zd = Double.parseDouble(mb);
						String zday = fkg.format(zd);
						Intent intent = new Intent();
						intent.setClass(this, SDDZFResultActivity.class);
						Bundle b = new Bundle();
						// The fertiliser entries are copied from the reply into b by the
						// base-class helpers; only the first one goes through the editable
						// variant.
						putJsonValueEditable(json, "danZhiFeiJiFeiTanAn","碳铵zd", "基肥碳铵1", b, true);
						putJsonValue(json, "danZhiFeiJiFeiGuoLinSuanGai","过磷酸钙", "基肥过磷酸钙1", b);
						putJsonValue(json, "danZhiFeiJiFeiLvHuaJia","氯化钾", "基肥氯化钾1", b);
						putJsonValue(json, "danZhiFeiZhuiFeiNiaoSu","尿素", "追肥尿素1", b);
						putJsonValue(json, "danZhiFeiZhuiFeiLvHuaJia","氯化钾", "追肥氯化钾1", b);
						b.putString("gdmj", BaseQueryActivity.buildNameJson("中稻", maxValue));
						b.putDouble("PH", this.getPh());
						b.putDouble("YJZ", this.getYjz());
						b.putDouble("mj", baseValue);
						double n = json.getDouble("n");
						double p = json.getDouble("p");
						double k = json.getDouble("k");
						double sn = json.getDouble("shifiNPK_NBiLi");
						double sp = json.getDouble("shifiNPK_PBiLi");
						double sk = json.getDouble("shifiNPK_KBiLi");
						// n, p and k become one comma-joined string, for example 12.5, 6 and 8.25
						// give "12.5,6,8.25". The ratios are joined with colons under "npkscale".
						b.putString("npk", fsb.format(n)+","+fsb.format(p)+","+fsb.format(k));
						b.putString("npk", fsb.format(n)+","+fsb.format(p)+","+fsb.format(k));
						b.putString("npkscale", fsb.format(sn)+":"+fsb.format(sp)+":"+fsb.format(sk));
						// The raw reply text is passed whole, so the result screen can read fields
						// not copied individually.
						b.putString("result", zgnpkr);
						b.putString("nzw", "zda");
						b.putString("CunZhuang", cmcText);
						b.putString("url", url);
						intent.putExtras(b);
						// TYPE carries the title's string resource id as an int, not the resolved
						// text.
						intent.putExtra("TYPE", R.string.title_activity_zhong_dao);
						startActivity(intent);
						overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
					}
				}
			} catch (IOException e) {
				Toast t = Toast.makeText(getApplicationContext(),"服务器异常，请检查网络是否正常.", Toast.LENGTH_LONG);
				t.show();
			} catch (JSONException e) {
				e.printStackTrace();
				showServerError(e);
			} 
		}
	}

	
	
	
	
	
	public void placeGetParam(View view) {
		this.openQuery("zd-h");
	}

	/**
	 * The same button both starts and stops the client. A started client is stopped without a new
	 * request; otherwise the client is started and a fix is requested. The progress dialog is
	 * shown before the null check.
	 */
	public void locationGetParam(View view) {
		progressDialog = ServerConfig.createProgressDialog(this, "正在获取参数......");
		progressDialog.show();
		if (baiduClient == null) {
			return;
		}
		if (baiduClient.isStarted()) {
			baiduClient.stop();
		} else {
			baiduClient.start();
			baiduClient.requestLocation();
		}
	}

	/**
	 * Unlike refreshView, this reads the area from extraInput into baseValue and requires all five
	 * values to be strictly positive instead of calling validateInputs. SMB is formatted to at
	 * most two decimals, so 523.456 is written into auxInput as "523.46".
	 */
	public void jianyiCL(View view) {
		double somb = 0d;
		NumberFormat fks = NumberFormat.getNumberInstance();
		fks.setMaximumFractionDigits(2);
		placeName = "".equals(extraInput.getText().toString())?"0.0":extraInput.getText().toString();
		baseValue = parseNumber(placeName);
		nxValue =  "".equals(nxInput.getText().toString())?"0.0":nxInput.getText().toString();
		nxNumber = parseNumber(nxValue);
		pxValue =  "".equals(pxInput.getText().toString())?"0.0":pxInput.getText().toString();
		pxNumber = parseNumber(pxValue);
		kxValue =  "".equals(kxInput.getText().toString())?"0.0":kxInput.getText().toString();
		kxNumber = parseNumber(kxValue);
		hintValue =  "".equals(hintInput.getText().toString())?"0.0":hintInput.getText().toString();
		maxValue = parseNumber(hintValue);
		if (baseValue > 0 && nxNumber > 0
				&& pxNumber > 0 && kxNumber > 0 && maxValue > 0) {
			String url = ServerConfig.baseUrl + "formulaserver/zd-h/" + nxNumber
					+ "," + pxNumber + "," + kxNumber + "," + maxValue;
					// The same forecast suffix is appended, so this and refreshView request
					// identical URLs for identical inputs.
					url += ForecastCodes.getForecastParams("zd-h");
			try {
				String zgnpkr = HttpUtil2.get(url);
				if(zgnpkr!=null){
					JSONObject json = new JSONObject(zgnpkr);
					String mb = json.getString("SMB");
					if (mb != null) {
						somb = Double.parseDouble(mb);
						String s = fks.format(somb);
						auxInput.setText(s);
					}
				}
			} catch (IOException e) {
				Toast t = Toast.makeText(getApplicationContext(), "服务器异常，请检查网络是否正常.",Toast.LENGTH_LONG);
				t.show();
			} catch (JSONException e) {
				showServerError(e);
			}
		} else {
			Toast t = Toast.makeText(getApplicationContext(), "请先填写好运行条件",Toast.LENGTH_LONG);
			t.show();
		}
	}

	/**
	 * The target must first pass isInRange for 400 to 700 and then validateHint; only then does
	 * refreshView send the request.
	 */
	public void sfjisuan(View view) {
		if(this.isInRange(400.0, 700.0, hintInput)){
			if(validateHint()){
				refreshView();
			}
		}else{
			DialogUtil.showMessage(this, R.string.app_name,
					String.format(this.getString(R.string.alert_out_of_range_format), 400.0,
							700.0, this.getString(R.string.mbcl)
				));
		}
	}

	/**
	 * A positive value is written in Java's double text form, so 550 appears as "550.0". Zero or a
	 * negative value shows the "unknown" dialog instead.
	 */
	@Override
	public void copyjiCL(View view) {
		double jyczl = parseHintValue();
		if (jyczl > 0) {
			hintInput.setText(jyczl + "");
		} else {
			DialogUtil.showMessage(this, R.string.app_name, R.string.jianyichanlian_weizhi);
		}
	}

	/**
	 * Any request code is accepted. With RESULT_OK and non-null data, the "jycl" extra replaces
	 * the target field.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				String plcw = data.getExtras().getString("jycl");
				hintInput.setText(plcw);
			}
		}
	}

	/**
	 * The client is stopped and cleared only when it is running; a stopped client stays
	 * referenced.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (baiduClient != null && baiduClient.isStarted()) {
			baiduClient.stop();
			baiduClient = null;
		}

	}
}
