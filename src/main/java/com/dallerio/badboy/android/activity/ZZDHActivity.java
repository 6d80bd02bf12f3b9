/*
 * Collects a field extent, contact details, a crop choice and a region, saves the details locally,
 * and posts everything to the server's npkserverbyextent endpoint. Each locate button sets
 * locateTarget, shows a progress dialog and starts the Baidu LocationClient. LocationCallback then
 * writes the fix into the northwest or southeast coordinate fields and stops the client. onCreate
 * restores the contact, targetYieldEdit and area fields from the SETTING_Infos preferences, and
 * submit writes them back. submit also translates the crop labels into short codes through
 * cropCodeMap and shows the server reply in a dialog.
 */
package com.dallerio.badboy.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dallerio.badboy.android.MySpinner;
import com.tianjiandao.android.R;

import app.service.DialogUtil;
import app.service.HttpUtil2;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ZZDHActivity extends Activity {
	private MySpinner cropSpinner;
	private Spinner regionSpinner;
	private EditText xiBeiLonEdit;
	private EditText xiBeiLatEdit;
	private EditText dongNanLonEdit;
	private EditText dongNanLatEdit;
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText emailEdit;
	private EditText targetYieldEdit;
	private EditText areaEdit;
	/**
	 * Labels offered by the crop spinner; each must also be a key in cropCodeMap, since submit
	 * translates the selected labels through that map.
	 */
	String[] cropNames = new String[] { "早稻", "中稻", "晚稻","烤烟","红薯","玉米","油菜","棉花" };
	HashMap<String, String> cropCodeMap = new HashMap<String, String>();
	/**
	 * Holds the last fix from any instance of this activity, since the fields are static; the
	 * value stays -1 until the first callback arrives.
	 */
	protected static double longitude = -1;
	protected static double latitude = -1;
	/** 定位SDK的核心类 */
	protected LocationClient locationClient = null;
	/** 记录是哪个触发的定位 0-无，1-西北角，2-东南角 */
	private int locateTarget = 0;
	protected Dialog progressDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Filled before the spinner is used; submit turns each selected label into the code mapped
		// here, so two selections might become "zd,ym".
		cropCodeMap.put("早稻", "zd");
		cropCodeMap.put("中稻", "zd-h");
		cropCodeMap.put("晚稻", "wd");
		cropCodeMap.put("烤烟", "ky");
		cropCodeMap.put("红薯", "hs");
		cropCodeMap.put("玉米", "ym");
		cropCodeMap.put("油菜", "yc");
		cropCodeMap.put("棉花", "mh");
		setContentView(R.layout.activity_zzdh);
		cropSpinner = (MySpinner) this.findViewById(R.id.nzwchoice);
		cropSpinner.setItems(cropNames);
		initLocation();
		// Must run after setContentView, because it binds the coordinate and contact fields that
		// submit and LocationCallback read, then refills the contact fields from saved
		// preferences.
		this.loadSettings();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/** 百度定位 */
	private void initLocation() {
		locationClient = new LocationClient(this);
		LocationClientOption locationOption = new LocationClientOption();
		locationOption.setOpenGps(true);
		locationOption.setCoorType("bd09ll");// 坐标类型
		locationOption.setPriority(2);
		locationOption.setProdName("禾苗配方助理");
		locationClient.setLocOption(locationOption);
		BDLocationListener myListener = new LocationCallback();
		locationClient.registerLocationListener(myListener);
	}
	
	private void loadSettings(){
		SharedPreferences sPreferences = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
		String name = sPreferences.getString("name", "");
		// The phone number is stored under the "pwd" key, and submit writes it back under that
		// same key.
		String phone = sPreferences.getString("pwd", "");
		String email = sPreferences.getString("email", "");
		String mj = sPreferences.getString("mj", "");
		String lcl = sPreferences.getString("lcl", "");
		xiBeiLonEdit = (EditText) this.findViewById(R.id.xibeijiaoLon);
		xiBeiLatEdit = (EditText) this.findViewById(R.id.xibeijiaoLat);
		dongNanLonEdit = (EditText) this.findViewById(R.id.dongnanjiaoLon);
		dongNanLatEdit = (EditText) this.findViewById(R.id.dongnanjiaoLat);
		regionSpinner = (Spinner) this.findViewById(R.id.hfqy);
		nameEdit = (EditText) this.findViewById(R.id.name);
		nameEdit.setText(name);
		phoneEdit = (EditText) this.findViewById(R.id.password);
		phoneEdit.setText(phone);
		emailEdit = (EditText) this.findViewById(R.id.email);
		emailEdit.setText(email);
		targetYieldEdit = (EditText) this.findViewById(R.id.qwcl);
		targetYieldEdit.setText(lcl);
		areaEdit = (EditText) this.findViewById(R.id.wdmj);
		areaEdit.setText(mj);
	}

	public void xiBeiLocation(View view) {
		// Set before the client starts, so the callback writes the fix into the northwest fields
		// rather than the southeast ones.
		locateTarget = 1;
		progressDialog = ServerConfig.createProgressDialog(this, "正在进行西北角位置定位......");
		progressDialog.show();
		if (locationClient == null) {
			return;
		}
		// If a request is already running, the click stops it instead of starting a new one.
		if (locationClient.isStarted()) {
			locationClient.stop();
		} else {
			locationClient.start();
			locationClient.requestLocation();
		}
	}
	
	public void dongNanLocation(View view) {
		// Same flow as xiBeiLocation, but the value 2 sends the fix to the southeast fields.
		locateTarget = 2;
		progressDialog = ServerConfig.createProgressDialog(this, "正在进行东南角位置定位......");
		progressDialog.show();
		if (locationClient == null) {
			return;
		}
		if (locationClient.isStarted()) {
			locationClient.stop();
		} else {
			locationClient.start();
			locationClient.requestLocation();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
	}
	
	public void submit(View view){
		// Save
		SharedPreferences sPreferences = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
		String name = nameEdit.getText().toString();
		String phone = phoneEdit.getText().toString();
		String email = emailEdit.getText().toString();
		String mj = areaEdit.getText().toString();
		String lcl = targetYieldEdit.getText().toString();
		sPreferences.edit()
			.putString("name", name)
			.putString("pwd", phone)
			.putString("email", email)
			.putString("mj", mj)
			.putString("lcl", lcl)
			.commit();
		// Submit
		String cropsLabel = cropSpinner.getSelectedItem().toString();
		String regionLabel = regionSpinner.getSelectedItem().toString();
		String url = ServerConfig.baseUrl + "npkserverbyextent";
		Map<String, String> params = new HashMap<String, String>();
		// The southeast longitude and latitude come first, then the northwest pair, as four
		// comma-separated values.
		String extent = dongNanLonEdit.getText().toString() + "," + dongNanLatEdit.getText().toString() + ","
				+ xiBeiLonEdit.getText().toString() + "," + xiBeiLatEdit.getText().toString();
		// The spinner's selection text is a comma-separated list of labels; each label is trimmed
		// and then mapped to its code.
		String[] selectedCrops = cropsLabel.split(",");
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < selectedCrops.length; i++){
			sb.append(cropCodeMap.get(selectedCrops[i].trim()) + ",");
		}
		// Drops the trailing comma. split always yields at least one element, so the builder is
		// never empty at this point.
		sb.setLength(sb.length() - 1);
		String cropCodes = sb.toString();
		params.put("lx", cropCodes);
		params.put("xm", name);
		params.put("dhhm", phone);
		params.put("yxdz", email);
		params.put("mbcl", lcl);
		params.put("zzmj", mj);
		params.put("cjmc", regionLabel);
		params.put("extent", extent);
		
		// split with limit -1 keeps trailing empty parts, so a blank coordinate field at any
		// position is caught. For example, "113.1,28.2,112.9," has "" as its last part.
		if(cropsLabel.isEmpty() || name.isEmpty() || phone.isEmpty() || email.isEmpty() || lcl.isEmpty() || mj.isEmpty() || regionLabel.isEmpty() || Arrays.asList(extent.split(",", -1)).contains("")){
			Toast.makeText(getApplicationContext(), "请先填写好相关信息.", Toast.LENGTH_LONG).show();
			return;
		}
		
		try {
			// Only an IOException from the request is turned into the network toast; any other
			// reply text is shown as it is.
			String result = HttpUtil2.post(url, params);
			DialogUtil.showMessage(this, getString(R.string.app_name), result);
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), "请检查网络是否连接正常.", Toast.LENGTH_LONG).show();
		}		
	}
	
	/**
	 * Receives fixes for the client set up in initLocation and routes each one by locateTarget.
	 */
	private class LocationCallback implements BDLocationListener {

		public LocationCallback() {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			if(location==null){
				return;
			}
			// The static fields are updated even when locateTarget is 0, in which case no field is
			// changed.
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			if(locateTarget == 1){
				xiBeiLonEdit.setText(longitude + "");
				xiBeiLatEdit.setText(latitude + "");	
			}else if(locateTarget == 2){
				dongNanLonEdit.setText(longitude + "");
				dongNanLatEdit.setText(latitude + "");	
			}
			// Takes one fix per button press: the client stops and the dialog opened by the button
			// closes.
			locationClient.stop();
			progressDialog.dismiss();
		}

		/**
		 * Not used by this screen.
		 */
		@Override
		public void onReceivePoi(BDLocation location) {

		}
	}
}
