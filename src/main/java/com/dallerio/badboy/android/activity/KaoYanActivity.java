/*
 * Handles the "ky" crop the same way the "hs" screen handles its crop: three inputs and a target
 * are parsed into inherited state, sent to the formula server, and the reply decides the next
 * step. sfjisuan enforces a target between 80 and 200 before refreshView runs the query.
 * refreshView also hands the raw reply to uploadAsync, then opens KaoYanPFFActivity with the raw
 * reply rather than per-item amounts. jianyiCL fills auxInput from the reply's SMB value. Before
 * parsing, every text value has its commas stripped.
 */
package com.dallerio.badboy.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import app.service.ForecastCodes;
import app.service.HttpUtil2;
import app.service.DialogUtil;
import com.dallerio.badboy.android.BaseQueryActivity;
import com.tianjiandao.android.R;

import java.io.IOException;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class KaoYanActivity extends BaseQueryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kao_yan);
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
        // Bound fields are shared with the query methods below, so onCreate must run before any
        // button handler.
        auxInput = (EditText) findViewById(R.id.jycl);
        baiduClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setPriority(2);
        option.setProdName("示例农业应用");
        // Apart from the settings shared with the "hs" screen, this client also sets a scan span
        // of 10 and address type "all".
        option.setScanSpan(10);
        option.setAddrType("all");
        baiduClient.setLocOption(option);
        baiduClient.registerLocationListener(startLocating("ky"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a running client is stopped and cleared.
        if(baiduClient != null && baiduClient.isStarted()) {
            baiduClient.stop();
            baiduClient = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void copyjiCL(View view) {
        // A positive parsed value is copied as a double string, so 150 shows as "150.0". Otherwise
        // the "position unknown" dialog appears.
        double hv = parseHintValue();
        if(hv > 0) {
            hintInput.setText(hv+"");
        } else {
            DialogUtil.showMessage(KaoYanActivity.this, R.string.app_name, R.string.jianyichanlian_weizhi);
        }
    }
    /**
     * 数据查询
     * @param view
     */
    public void sfjisuan(View view) {
        // The target must lie between 80 and 200. validateHint is consulted only after the range
        // check passes, and its failure returns without querying.
        if(!isInRange(80, 200, hintInput)) {
            DialogUtil.showMessage(KaoYanActivity.this, R.string.app_name, String.format(getString(R.string.alert_out_of_range_format), 80.0, 200.0, getString(R.string.mbcl)));

        } else if(!validateHint()) {
            return;
        } else {
            refreshView();
        }
    }

    @Override
    protected void refreshView() {
        // baseValue is always 1 here, which is the value passed to uploadAsync and stored as "mj".
        baseValue = 1;
        if("".equals(nxInput.getText().toString())) {
            nxValue="0.0";
        } else {
            nxValue = nxInput.getText().toString();
        }

        // Commas are stripped before parsing, so grouped text such as "1,200" is read as 1200.
        nxValue = nxValue.replace(",", "");
        nxNumber = parseNumber(nxValue);
        if("".equals(pxInput.getText().toString())) {
            pxValue="0.0";
        } else {
            pxValue = pxInput.getText().toString();
        }
        pxValue = pxValue.replace(",", "");
        pxNumber = parseNumber(pxValue);
        if("".equals(kxInput.getText().toString())) {
            kxValue="0.0";
        } else {
            kxValue = kxInput.getText().toString();
        }
        kxValue = kxValue.replace(",", "");
        kxNumber = parseNumber(kxValue);

        if("".equals(hintInput.getText().toString())) {
            hintValue="0.0";
        } else {
            hintValue = hintInput.getText().toString();
        }
        hintValue = hintValue.replace(",", "");
        maxValue = parseNumber(hintValue);
        NumberFormat big = NumberFormat.getNumberInstance();
        big.setMaximumFractionDigits(1);
        NumberFormat big2 = NumberFormat.getNumberInstance();
        big2.setMaximumFractionDigits(2);
        // No request is sent when validation of the parsed values fails.
        if(!validateInputs()) {
            return;
        }
        try {
            // The URL is built inside the try, so it carries the "ky" path and the appended
            // forecast parameters. "url" later receives it without those parameters.
            String queryString = ServerConfig.baseUrl+"formulaserver/ky/"+nxNumber+","+pxNumber+","+kxNumber+","+maxValue;
            String forecastParams = ForecastCodes.getForecastParams("ky");
            String fullQuery = queryString + forecastParams;
            String result = HttpUtil2.get(fullQuery);
            if(result != null) {
                // The upload runs before the reply is parsed, so it happens even when the JSON
                // checks below then fail.
                uploadAsync("烤烟",result,baseValue);
                JSONObject jdataO = new JSONObject(result);
                // SMB must parse as a number before the next screen opens. A non-numeric value
                // ends the method, and a missing key reaches showServerError.
                String SMB = jdataO.getString("SMB");
                if(SMB != null) {
                    SMB = big.format(Double.parseDouble(SMB));
                    Intent intent = new Intent();
                    intent.setClass(KaoYanActivity.this, KaoYanPFFActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("gdmj", buildNameJson("烤烟", maxValue));
                    bundle.putDouble("PH", getPh());
                    bundle.putDouble("YJZ", getYjz());
                    bundle.putDouble("mj", baseValue);

                    bundle.putString("result", result);
                    bundle.putString("url", queryString);
                    bundle.putString("CunZhuang", cmcText);
                    intent.putExtras(bundle);

                    // TYPE is the title's resource id, not its text.
                    intent.putExtra("TYPE", R.string.title_activity_kao_yan);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
                    // The return after navigation keeps the flow from reaching the catch handlers'
                    // messages.
                    return;
                }
            }
        } catch (IOException e) {
            // Unlike the "hs" screen, a network failure here shows a dialog rather than a toast.
            DialogUtil.showMessage(KaoYanActivity.this, R.string.app_name, "服务器异常，请检查网络是否正常.");
        } catch (JSONException e) {
            showServerError(e);
        }
    }
    /**
     * 建议成量
     * @param view
     */
    public void jianyiCL(View view) {
        // Parsing mirrors refreshView, with commas removed, but this method checks itself that all
        // five values are positive instead of calling validateInputs.
        baseValue = 1;
        if("".equals(nxInput.getText().toString())) {
            nxValue="0.0";
        } else {
            nxValue = nxInput.getText().toString();
        }
        nxValue = nxValue.replace(",", "");
        nxNumber = parseNumber(nxValue);
        if("".equals(pxInput.getText().toString())) {
            pxValue="0.0";
        } else {
            pxValue = pxInput.getText().toString();
        }
        pxValue = pxValue.replace(",", "");
        pxNumber = parseNumber(pxValue);
        if("".equals(kxInput.getText().toString())) {
            kxValue="0.0";
        } else {
            kxValue = kxInput.getText().toString();
        }
        kxValue = kxValue.replace(",", "");
        kxNumber = parseNumber(kxValue);


        if("".equals(hintInput.getText().toString())) {
            hintValue="0.0";
        } else {
            hintValue = hintInput.getText().toString();
        }
        hintValue = hintValue.replace(",", "");
        maxValue = parseNumber(hintValue);
        NumberFormat big2 = NumberFormat.getNumberInstance();
        // SMB is shown to one decimal here, for example "123.456" becomes "123.5".
        big2.setMaximumFractionDigits(1);
        // message begins as the prompt to fill in the conditions and is switched to the network
        // message just before the request. The only path that reaches the final dialog therefore
        // shows the network text.
        String message = "请先填写好运行条件.";
        if(!(baseValue > 0 && nxNumber > 0 && pxNumber > 0 && kxNumber > 0 && maxValue > 0)) {
            DialogUtil.showMessage(KaoYanActivity.this, R.string.app_name, message);
            return;
        }
        String queryString = ServerConfig.baseUrl+"formulaserver/ky/"+nxNumber+","+pxNumber+","+kxNumber+","+maxValue;
        String forecastParams = ForecastCodes.getForecastParams("ky");
        queryString = queryString + forecastParams;
        try {
            message = "服务器异常，请检查网络是否正常.";
            String result = HttpUtil2.get(queryString);
            if(result != null) {
                JSONObject jdataO = new JSONObject(result);
                String SMB = jdataO.getString("SMB");
                // Success, a missing SMB value and a null reply all return early, so none of them
                // reaches the dialog at the end.
                if(SMB == null) {
                    return;
                }
                SMB = big2.format(Double.parseDouble(SMB));
                auxInput.setText(SMB);
                return;
            }
            return;
        } catch (IOException e) {
            // falls through to the server error message
        } catch (JSONException e) {
            showServerError(e);
            return;
        }
        // Only an IOException reaches this line.
        DialogUtil.showMessage(KaoYanActivity.this, R.string.app_name, message);
    }

    /**
     * 定位获取参数
     * @param view
     */
    public void locationGetParam(View view) {
        // The dialog is shown before the client check. A running client is stopped; otherwise it
        // is started and asked for a fix.
        progressDialog = ServerConfig.createProgressDialog(KaoYanActivity.this, "正在获取参数......");
        progressDialog.show();
        if(baiduClient==null) {
            return;
        }
        if(baiduClient.isStarted()) {
            baiduClient.stop();
        } else {
            baiduClient.start();
            baiduClient.requestLocation();
        }
    }
    /**
     * 地点获取参数
     * @param view
     */
    public void placeGetParam(View view) {
        // The base-class place query opens with the crop code "ky".
        openQuery("ky");
    }
}
