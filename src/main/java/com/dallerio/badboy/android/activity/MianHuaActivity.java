/*
 * Collects soil nitrogen, phosphorus and potassium readings and a target yield for cotton, sends
 * them to the "formulaserver/mh/" endpoint, and turns the JSON reply either into a fertilizer plan
 * opened in SDDZFResultActivity or into a suggested yield written back into a field. The input
 * fields, the location client and the per-request values such as baseValue and the parsed numbers
 * are fields inherited from BaseQueryActivity. Both refreshView and jianyiCL reread every field
 * before building the URL, so neither depends on the other having run first. Location lookup,
 * place lookup and results returned from other screens fill the same fields.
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
 * 棉花
 */
public class MianHuaActivity extends BaseQueryActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mian_hua);
		resultView = (TextView) findViewById(R.id.dwdz);
		nxInput = (EditText) findViewById(R.id.jjdText);
		// All six fields use the phone keypad so digits and separators can be typed. Later the
		// text is parsed with parseNumber.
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
		
		//定位用
		baiduClient = new LocationClient(this);//生成百度定位客户端实例
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");//百度接口坐标系
		option.setPriority(2);
		option.setProdName("示例应用");
		baiduClient.setLocOption(option);//设置定位参数
		// The option asks for GPS and Baidu's bd09ll latitude/longitude coordinates; the listener
		// comes from startLocating with the crop code "mh".
		baiduClient.registerLocationListener(startLocating("mh"));//注册定位监听接口
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything gives an options menu with no items.
		return true;
	}
	
	/**
	 * 计算施肥
	 * @param view
	 */
	public void sfjisuan(View view){
		//先做输入框数值检查
		if(!isInRange(150.0, 400.0, hintInput)){
			// The target yield is checked against 150 to 400 before any other validation, so a
			// value of 120 shows the out-of-range dialog and sends no request.
			DialogUtil.showMessage(this, R.string.app_name, String.format(
					getString(R.string.alert_out_of_range_format), 150.0, 400.0, getString(R.string.mbcl)));
			return;
		}
		
		// refreshView runs only after both the range check and validateHint pass.
		if(!validateHint()){
			return;
		}
		
		refreshView();
	}
	
	/**
	 * 请求施肥方案并打开结果页
	 */
	@Override
	protected void refreshView() {
		
		// Because baseValue is fixed at 1.0, every per-mu figure below equals the raw server
		// figure.
		baseValue = 1.0;//只计算每亩数值
		// An empty field is replaced by "0.0" before parsing, so a blank box is read as zero
		// rather than from empty text.
		nxValue="".equals(nxInput.getText().toString())?"0.0":nxInput.getText().toString();
		nxNumber=parseNumber(nxValue);
		pxValue="".equals(pxInput.getText().toString())?"0.0":pxInput.getText().toString();
		pxNumber=parseNumber(pxValue);
		kxValue="".equals(kxInput.getText().toString())?"0.0":kxInput.getText().toString();
		kxNumber=parseNumber(kxValue);
		hintValue="".equals(hintInput.getText().toString())?"0.0":hintInput.getText().toString();
		maxValue=parseNumber(hintValue);
		
		//格式化输出只有一位小数
		NumberFormat fmt1 = NumberFormat.getNumberInstance();
		// getNumberInstance follows the device locale and groups digits, so 1234.56 shows as
		// "1,234.6" under an English locale; onActivityResult strips such commas from values sent
		// back.
		fmt1.setMaximumFractionDigits(1);
		
		//格式化输出只有两位小数
		NumberFormat fmt2 = NumberFormat.getNumberInstance();
		fmt2.setMaximumFractionDigits(2);
		
		if(!validateInputs()) return;
		
		// The values are joined in the fixed order N, P, K, target yield; superParamUrl, without
		// the forecast parameters added next, is also passed to the result screen.
		String superParamUrl = ServerConfig.baseUrl+"formulaserver/mh/"+nxNumber+","+pxNumber+","+kxNumber+","+maxValue;
		
		String params = superParamUrl + ForecastCodes.getForecastParams("mh");
		try {
			//连接服务端URL
			String result = HttpUtil2.get(params);
			// A null reply leaves the screen unchanged, with no message.
			if (result != null) {
				// 解析返回的json内容
				JSONObject jobj = new JSONObject(result);
				fmt1.format(jobj.getDouble("SMB"));
				
				Intent intent = new Intent();
			    intent.setClass(MianHuaActivity.this, SDDZFResultActivity.class);
			    Bundle bundle = new Bundle();
			    
			    ExamItem item = new ExamItem();
				String jiFeiPerMu = "0.0";
				String jiFeiPerTargetValue = "0.0";
				// j6 and j8 are read as strings and parsed here, while the other entries go
				// through putJsonValue; getString throws JSONException for a missing key, which
				// lands in showServerError.
				String jiFeiValue = jobj.getString("j6");
				String jiFeiOfMbcl = jobj.getString("j8");
				if(null != jiFeiValue){//确保基追肥有数据
					// Example: j6 = "12.34" gives jiFeiValue "12.3" and, multiplied by 1.0,
					// jiFeiPerMu "12.3".
					double jiFeiPerMuNum = Double.parseDouble(jiFeiValue) * baseValue;
					jiFeiValue =fmt1.format(Double.parseDouble(jiFeiValue));
					jiFeiPerMu = fmt1.format(jiFeiPerMuNum);
				
					double jiFeiPerTarget = Double.parseDouble(jiFeiOfMbcl) * baseValue;

					jiFeiOfMbcl = fmt1.format(Double.parseDouble(jiFeiOfMbcl));
					jiFeiPerTargetValue = fmt1.format(jiFeiPerTarget);
				}
				item.setName("碳铵(尿素)");
				// Each amount is shown as "value(value for the target yield)", pairing j6 with j8.
				item.setUnitAmount(jiFeiValue+"("+jiFeiOfMbcl+")");
				item.setTotalAmount(jiFeiPerMu+"("+jiFeiPerTargetValue+")");
			    bundle.putSerializable("基肥碳铵1",item);
			    
			    putJsonValue(jobj, "k7", "过磷酸钙", "基肥过磷酸钙1", bundle);
			    putJsonValue(jobj, "l8", "氯化钾", "基肥氯化钾1", bundle);
			    
			    putJsonValue(jobj, "m6", "尿素", "追肥尿素1", bundle);
			    putJsonValue(jobj, "n8", "氯化钾", "追肥氯化钾1", bundle);
			    
			    bundle.putString("gdmj", buildNameJson("棉花",maxValue));
			    bundle.putDouble("PH", getPh());
			    bundle.putDouble("YJZ", getYjz());
			    bundle.putDouble("mj",baseValue);
			    

				// Totals use commas and the h6–h8 ratio uses colons, each with at most two
				// decimals and trailing zeros dropped, so n=8, p=4.25, k=6 give "8,4.25,6".
				bundle.putString("npk", 
						 fmt2.format(jobj.getDouble("n")) + "," + 
						 fmt2.format(jobj.getDouble("p")) + "," + 
						 fmt2.format(jobj.getDouble("k"))
						 ); 
				bundle.putString("npkscale",
				         fmt2.format(jobj.getDouble("h6")) + ":" + 
				         fmt2.format(jobj.getDouble("h7")) + ":" + 
				         fmt2.format(jobj.getDouble("h8"))
				         ); 
				
				// The raw reply, the crop code "mh" and the base URL are also passed to the result
				// screen.
				bundle.putString("result", result);
				//作物分类
				bundle.putString("nzw", "mh"); 
				bundle.putString("url", superParamUrl);
				bundle.putString("CunZhuang", cmcText);
			    intent.putExtras(bundle);
			    // TYPE carries a string resource id, not resolved text.
			    intent.putExtra("TYPE", R.string.title_activity_mian_hua);
			    
			    startActivity(intent);
				overridePendingTransition(R.anim.enteralpha,R.anim.exitalpha);
				
			}
		} catch (IOException ex) {
			Toast.makeText(getApplicationContext(), "服务器异常，请检查网络是否正常."
					,Toast.LENGTH_LONG).show();
		} catch (JSONException e) {
			showServerError(e);
		}
		
	}
		
	/**
	 * 按当前养分参数请求建议产量
	 */
	public void jianyiCL(View view){
		baseValue = 1.0;
		nxValue="".equals(nxInput.getText().toString())?"0.0":nxInput.getText().toString();
		nxNumber=parseNumber(nxValue);
		pxValue="".equals(pxInput.getText().toString())?"0.0":pxInput.getText().toString();
		pxNumber=parseNumber(pxValue);
		kxValue="".equals(kxInput.getText().toString())?"0.0":kxInput.getText().toString();
		kxNumber=parseNumber(kxValue);
		hintValue="".equals(hintInput.getText().toString())?"0.0":hintInput.getText().toString();
		maxValue=parseNumber(hintValue);
		
		
		//格式化输出只有两位小数
		NumberFormat fmt2 = NumberFormat.getNumberInstance();
		fmt2.setMaximumFractionDigits(2);
		
		// baseValue was just set to 1.0, so in practice this checks N, P, K and target yield; a
		// blank field, read as 0.0, stops the request with a toast.
		if(!(baseValue > 0 && nxNumber > 0 && pxNumber > 0 && kxNumber > 0 && maxValue > 0)){
			Toast.makeText(getApplicationContext(),"请先填写好运行条件"
					,Toast.LENGTH_LONG).show();

			return;
		}
		
		
		
		String url = ServerConfig.baseUrl+"formulaserver/mh/"+nxNumber+","+pxNumber+","+kxNumber+","+maxValue ;
		String params = url + ForecastCodes.getForecastParams("mh");
		try {
			//连接服务端URL
			String result = HttpUtil2.get(params);
			if (result != null) {
				// 解析返回的json内容
				JSONObject jobj = new JSONObject(result);
				
				// Only SMB is used. It is formatted to two decimals and put into auxInput, so
				// 312.456 becomes "312.46".
				String smb = fmt2.format(jobj.getDouble("SMB"));
				
				auxInput.setText(smb);
				
			}
		} catch (IOException ex) {
			Toast.makeText(getApplicationContext(), "服务器异常，请检查网络是否正常."
					,Toast.LENGTH_LONG).show();
		} catch (JSONException e) {
			showServerError(e);
		}
	}
	
	/**
	 * 地块定位，获得N P K参数
	 * @param v
	 */
	public void locationGetParam(View v){
		// 提示框显示
		progressDialog = ServerConfig.createProgressDialog(this, "正在获取参数......");
		progressDialog.show();
		
		if (baiduClient == null) return;
		// Each tap toggles the client: a running client is stopped; otherwise it is started and
		// asked for one location.
		if(baiduClient.isStarted()){
			baiduClient.stop();
		}else{
			baiduClient.start();
			baiduClient.requestLocation();
		}
	}
	
	public void placeGetParam(View v){
		openQuery("mh");
	}
	
	@Override
	public void copyjiCL(View v){
		// parseHintValue supplies the suggested yield. A value above zero is copied into the
		// target-yield field as plain double text such as "312.46"; otherwise a message dialog is
		// shown.
		double mbcl = parseHintValue();
		
		if(mbcl>0){
			hintInput.setText(mbcl+"");
		}
		else
		DialogUtil.showMessage(this, R.string.app_name, R.string.jianyichanlian_weizhi);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent); 
		// Any request code is accepted; only RESULT_OK with a non-null intent updates the field.
		if (resultCode == RESULT_OK) {
			if(intent != null){
				Bundle b = intent.getExtras();
				String val = b.getString("jycl");
				// Commas are removed so that grouped text such as "1,234.5" comes back as
				// "1234.5".
				val = val.replace(",", "");
				hintInput.setText(val);//回传数值
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The client is stopped and cleared only while it is running; an idle client stays
		// referenced.
		if(baiduClient!=null && baiduClient.isStarted())
		{
			baiduClient.stop();
			baiduClient = null;
		}
	}
}
