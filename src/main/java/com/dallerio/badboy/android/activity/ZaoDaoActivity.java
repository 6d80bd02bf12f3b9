/*
 * Runs a formula query for the "zd" crop code. It reads the nx, px, kx and target fields, checks
 * them, and sends a GET to formulaserver/zd with forecast parameters appended. The JSON reply is
 * packed into a Bundle that opens SDDZFResultActivity. The input fields, parsing, validation and
 * location listener all come from BaseQueryActivity. This class binds the layout's views to those
 * fields and supplies the crop-specific URL, range and bundle keys. The target field can be filled
 * by copyjiCL or by a value returned through onActivityResult.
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

import com.baidu.location.BDLocationListener;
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

public class ZaoDaoActivity extends BaseQueryActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zao_dao);
		resultView = (TextView)findViewById(R.id.dwdz);
		nxInput = (EditText)this.findViewById(R.id.jjdText);
		// Each numeric field uses the phone keypad, which offers digits without a full keyboard.
		nxInput.setInputType(InputType.TYPE_CLASS_PHONE);
		pxInput = (EditText)this.findViewById(R.id.yxp);
		pxInput.setInputType(InputType.TYPE_CLASS_PHONE);
		kxInput = (EditText)this.findViewById(R.id.sxk);
		kxInput.setInputType(InputType.TYPE_CLASS_PHONE);
		yjzInput = (EditText)this.findViewById(R.id.yjzhl);
		yjzInput.setInputType(InputType.TYPE_CLASS_PHONE);
		phInput = (EditText)this.findViewById(R.id.trphvalue);
		phInput.setInputType(InputType.TYPE_CLASS_PHONE);
		hintInput = (EditText)this.findViewById(R.id.mbcl);
		hintInput.setInputType(InputType.TYPE_CLASS_PHONE);
		// The location options match ZZDHActivity's, plus a scan span and an address type; the
		// listener comes from the base class for the "zd" code.
		baiduClient = new LocationClient(this);
		LocationClientOption locationOption = new LocationClientOption();
		locationOption.setOpenGps(true);
		locationOption.setCoorType("bd09ll");// 坐标类型
		locationOption.setPriority(2);
		locationOption.setProdName("禾苗配方助理");
		locationOption.setScanSpan(10);
		locationOption.setAddrType("all");
		baiduClient.setLocOption(locationOption);
		BDLocationListener myListener = this.startLocating("zd");
		baiduClient.registerLocationListener(myListener);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Shows the progress dialog, then toggles the client: a running client is stopped, and an idle
	 * one is started and asked for a fix.
	 */
	public void locationGetParam(View view){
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
	
	public void placeGetParam(View view){
		// Both place-based lookups are delegated to the base class with the same "zd" code.
		openQuery("zd");
	}
	
	public void placeGetParamNew(View view){
		openQueryPlace("zd", true);
	}

	public void sfjisuan(View view){
		// The target value must lie in the 350 to 550 range before the base class's validateHint
		// and the server request run.
		if(!isInRange(350, 550, hintInput)){
			DialogUtil.showMessage(this, R.string.app_name, String.format(getString(R.string.alert_out_of_range_format), 350.0, 550.0 , getString(R.string.mbcl)));
			return;
		}
		if(!validateHint()){
			return;
		}
		this.refreshView();		
	}
	
	@Override
	public void copyjiCL(View view){
		// A positive suggested value such as 480.0 is copied into the target field as "480.0";
		// zero or less shows a message instead.
		double hint = parseHintValue();
		if(hint > 0){
			hintInput.setText(hint + "");
		}else{
			DialogUtil.showMessage(this, R.string.app_name, R.string.jianyichanlian_weizhi);
		}
	}
	
	@Override
	protected void refreshView(){
		baseValue = 1;
		// An empty field becomes "0.0". Any other non-numeric text reads as 0 (parseNumber), which
		// validateInputs then refuses.
		nxValue = ("".equals(nxInput.getText().toString())) ? "0.0" : nxInput.getText().toString();
		nxNumber = parseNumber(nxValue);
		pxValue = ("".equals(pxInput.getText().toString())) ? "0.0" : pxInput.getText().toString();
		pxNumber = parseNumber(pxValue);
		kxValue = ("".equals(kxInput.getText().toString())) ? "0.0" : kxInput.getText().toString();
		kxNumber = parseNumber(kxValue);
		hintValue = ("".equals(hintInput.getText().toString())) ? "0.0" : hintInput.getText().toString();
		maxValue = parseNumber(hintValue);
		// Both formatters use the default locale. df_p keeps at most two decimals, so 12.456
		// prints as "12.46" and 12.5 prints as "12.5".
		NumberFormat df = NumberFormat.getNumberInstance();
		df.setMaximumFractionDigits(1);//设置保留几位小数点
		NumberFormat df_p = NumberFormat.getNumberInstance();
		df_p.setMaximumFractionDigits(2);//设置保留几位小数点
		if(!validateInputs()){
			return;
		}
		// The four parsed numbers are joined in the order nx, px, kx, target. Only this path,
		// without the forecast parameters, is passed on as "url".
		String url = ServerConfig.baseUrl + "formulaserver/zd/" + nxNumber + "," + pxNumber + "," + kxNumber + "," + maxValue;
		String requestUrl = url + ForecastCodes.getForecastParams("zd");
		try {
			String smbResult = HttpUtil2.get(requestUrl);
			// A null reply ends the method without any message.
			if(smbResult != null){
				JSONObject orgJson = new JSONObject(smbResult);
				String smbValue = orgJson.getString("SMB");
				if (smbValue != null) {
					double smb = Double.parseDouble(smbValue);
					df.format(smb);
					// Params
					Intent intent = new Intent();
					intent.setClass(this, SDDZFResultActivity.class);
					Bundle bundle = new Bundle();
					// Each fertilizer entry is copied from the reply into the bundle under its
					// display label; only the first one is put as editable.
					this.putJsonValueEditable(orgJson, "danZhiFeiJiFeiTanAn", "碳铵", "基肥碳铵1", bundle, true);
					this.putJsonValue(orgJson, "danZhiFeiJiFeiGuoLinSuanGai", "过磷酸钙", "基肥过磷酸钙1", bundle);
					this.putJsonValue(orgJson, "danZhiFeiJiFeiLvHuaJia", "氯化钾", "基肥氯化钾1", bundle);
					this.putJsonValue(orgJson, "danZhiFeiZhuiFeiNiaoSu", "尿素", "追肥尿素1", bundle);
					this.putJsonValue(orgJson, "danZhiFeiZhuiFeiLvHuaJia", "氯化钾", "追肥氯化钾1", bundle);
					// The result screen receives a fixed mj of 1.0, plus the pH and yjz values
					// held by the base class.
					bundle.putString("gdmj", buildNameJson("早稻", maxValue));
					bundle.putDouble("PH", this.getPh());
					bundle.putDouble("YJZ", this.getYjz());
					bundle.putDouble("mj", 1.0);
					double n = orgJson.getDouble("n");
					double p = orgJson.getDouble("p");
					double k = orgJson.getDouble("k");
					// n, p and k are joined with commas, and h6 to h8 with colons, each number
					// shortened by df_p.
					bundle.putString("npk", df_p.format(n) + "," + df_p.format(p) + "," + df_p.format(k));
					double n1 = orgJson.getDouble("h6");
					double p1 = orgJson.getDouble("h7");
					double k1 = orgJson.getDouble("h8");
					bundle.putString("npkscale", df_p.format(n1) + ":" + df_p.format(p1) + ":" + df_p.format(k1));
					// The full reply text is also passed along unchanged.
					bundle.putString("result", smbResult);
					bundle.putString("nzw", "zd");
					bundle.putString("url", url);
					bundle.putString("CunZhuang", cmcText);
					intent.putExtras(bundle);
					intent.putExtra("TYPE", R.string.title_activity_zao_dao);
					startActivity(intent);
					this.overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
				}
			}
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), "服务器异常，请检查网络是否正常.", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
			this.showServerError(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted; a returned "jycl" value replaces the target field.
		if(resultCode == RESULT_OK && data != null){
			Bundle bundle = data.getExtras();   
            String jycl = bundle.getString("jycl");
            hintInput.setText(jycl);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (baiduClient != null && baiduClient.isStarted()) {
			baiduClient.stop();
			// Cleared after stopping, so a later locationGetParam returns early.
			baiduClient = null;
		}
	}
}
