/*
 * Collects three numeric inputs and a target value, sends them to the formula server under the
 * "hs" path and shows the reply. sfjisuan checks that the target is in range and valid, then calls
 * refreshView. refreshView reads the fields into state inherited from BaseQueryActivity, requests
 * the server and packs formatted amounts into a Bundle for SDDZFResultActivity. jianyiCL sends the
 * same request but only writes the returned SMB value into auxInput. Parameters can also come from
 * a Baidu location fix, a place query, or a "jycl" value returned through onActivityResult.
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
import app.service.DialogUtil;
import app.service.ExamItem;
import app.service.ForecastCodes;
import app.service.HttpUtil2;
import com.dallerio.badboy.android.BaseQueryActivity;
import com.dallerio.badboy.android.SDDZFResultActivity;
import com.tianjiandao.android.R;

import java.io.IOException;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class HongShuActivity extends BaseQueryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hong_shu);
        // The inherited view fields bound here are read by every query method below, so each
        // handler depends on onCreate having run first.
        resultView = (TextView) findViewById(R.id.dwdz);
        nxInput = (EditText) findViewById(R.id.jjdText);
        // The phone-class input type gives a digit-oriented keypad. auxInput is the only field
        // left with its layout's input type.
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
        // GPS is on and fixes use bd09ll coordinates. Fixes go to the listener built by
        // startLocating("hs"), and the client starts only when locationGetParam is called.
        baiduClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setPriority(2);
        option.setProdName("示例农业应用");
        baiduClient.setLocOption(option);
        baiduClient.registerLocationListener(startLocating("hs"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is stopped and cleared only if it is running; a client that was never started
        // is left as it is.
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
        // A positive value is copied into the target field through double concatenation, so a
        // parsed 2300 shows as "2300.0". Zero or a negative value gives the "position unknown"
        // dialog instead.
        double hv = parseHintValue();
        if(hv > 0) {
            hintInput.setText(hv+"");
        } else {
            DialogUtil.showMessage(HongShuActivity.this, R.string.app_name, R.string.jianyichanlian_weizhi);
        }
    }

    /**
     * 数据查询
     * @param view
     */
    public void sfjisuan(View view) {
        // The target must lie between 1500 and 5000, and the bounds are formatted into the message
        // as doubles. validateHint runs only once the range passes, and when it fails this method
        // returns without querying.
        if(!isInRange(1500, 5000, hintInput)) {
            DialogUtil.showMessage(HongShuActivity.this, R.string.app_name, String.format(getString(R.string.alert_out_of_range_format), 1500.0, 5000.0, getString(R.string.mbcl)));

        } else if(!validateHint()) {
            return;
        } else {
            refreshView();
        }
    }

    @Override
    protected void refreshView() {
        // baseValue is fixed at 1, so each total amount below equals its unit amount and "mj" is
        // always 1.
        baseValue = 1;
        // An empty field is taken as "0.0". Unlike the "ky" screen, commas are not stripped here,
        // so grouped text such as "2,300" reaches parseNumber as typed.
        if("".equals(nxInput.getText().toString())) {
            nxValue="0.0";
        } else {
            nxValue = nxInput.getText().toString();
        }
        nxNumber = parseNumber(nxValue);
        if("".equals(pxInput.getText().toString())) {
            pxValue="0.0";
        } else {
            pxValue = pxInput.getText().toString();
        }
        pxNumber = parseNumber(pxValue);
        if("".equals(kxInput.getText().toString())) {
            kxValue="0.0";
        } else {
            kxValue = kxInput.getText().toString();
        }
        kxNumber = parseNumber(kxValue);

        if("".equals(hintInput.getText().toString())) {
            hintValue="0.0";
        } else {
            hintValue = hintInput.getText().toString();
        }
        maxValue = parseNumber(hintValue);
        // big formats fertiliser amounts to at most one decimal and big2 formats the n/p/k figures
        // to at most two. Both use the default locale, so grouping separators may appear, such as
        // "1,234.5".
        NumberFormat big = NumberFormat.getNumberInstance();
        big.setMaximumFractionDigits(1);
        NumberFormat big2 = NumberFormat.getNumberInstance();
        big2.setMaximumFractionDigits(2);
        // Validation runs only after all four values are parsed; when it fails, no request is
        // sent.
        if(!validateInputs()) {
            return;
        }
        // The four doubles are joined by commas using Java's double text form, for example
        // ".../formulaserver/hs/80.0,20.0,100.0,2000.0". The forecast parameters are appended only
        // for the request; "url" later receives the URL without them.
        String queryString = ServerConfig.baseUrl+"formulaserver/hs/"+nxNumber+","+pxNumber+","+kxNumber+","+maxValue;
        String forecastParams = ForecastCodes.getForecastParams("hs");
        String fullQuery = queryString + forecastParams;
        try {
            // A null reply ends the method without any message.
            String result = HttpUtil2.get(fullQuery);
            if(result != null) {
                JSONObject jdataO = new JSONObject(result);
                // fails when the reply carries no numeric SMB
                jdataO.getDouble("SMB");

                Intent intent = new Intent();
                intent.setClass(HongShuActivity.this, SDDZFResultActivity.class);
                Bundle bundle = new Bundle();
                ExamItem item = new ExamItem();
                // j6 and j8 form one entry shown as "unit(alternative)". For example, j6 "12.34"
                // and j8 "5.0" give a unit amount of "12.3(5)" and, with baseValue 1, the same
                // total.
                String val = jdataO.getString("j6");
                String val2 = jdataO.getString("j8");
                String val3 ="0.0";
                String val4 ="0.0";
                if(val != null) {
                    double valf = Double.parseDouble(val);
                    double valr = baseValue * valf;
                    val = big.format(valf);
                    val3 = big.format(valr);
                    double valf2 = Double.parseDouble(val2);
                    double valr2 = baseValue * valf2;
                    val2 = big.format(valf2);
                    val4 = big.format(valr2);
                }
                item.setName("碳铵(尿素)");
                item.setUnitAmount(val+"("+val2+")");
                item.setTotalAmount(val3+"("+val4+")");
                bundle.putSerializable("基肥碳铵1", item);
                // The remaining four items go through the base-class helper, each given a reply
                // key, a display name and a bundle key.
                putJsonValue(jdataO, "k7", "过磷酸钙", "基肥过磷酸钙1", bundle);
                putJsonValue(jdataO, "l8", "硫酸钾", "基肥氯化钾1", bundle);
                putJsonValue(jdataO, "m6", "尿素", "追肥尿素1", bundle);
                putJsonValue(jdataO, "n8", "硫酸钾", "追肥氯化钾1", bundle);

                // gdmj carries the crop name together with the target value.
                bundle.putString("gdmj", buildNameJson("红薯", maxValue));
                bundle.putDouble("PH", getPh());
                bundle.putDouble("YJZ", getYjz());
                bundle.putDouble("mj", baseValue);
                // n, p and k are joined with commas and h6, h7 and h8 with colons, each to two
                // decimals; for example 1.234, 0.5 and 2 become "1.23,0.5,2".
                double npe1 = jdataO.getDouble("n");
                double npe2 = jdataO.getDouble("p");
                double npe3 = jdataO.getDouble("k");
                double npes1 = jdataO.getDouble("h6");
                double npes2 = jdataO.getDouble("h7");
                double npes3 = jdataO.getDouble("h8");
                bundle.putString("npk", big2.format(npe1)+","+big2.format(npe2)+","+big2.format(npe3));

                bundle.putString("npkscale", big2.format(npes1)+":"+big2.format(npes2)+":"+big2.format(npes3));
                // The raw reply and the crop code "hs" are passed along with the formatted values.
                bundle.putString("result", result);
                bundle.putString("nzw", "hs");
                bundle.putString("CunZhuang", cmcText);
                bundle.putString("url", queryString);
                intent.putExtras(bundle);
                // TYPE carries the title string's resource id as an int, not the text.
                intent.putExtra("TYPE", R.string.title_activity_hong_shu);
                startActivity(intent);
                overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
            }
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "服务器异常，请检查网络是否正常.", Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            showServerError(e);
        }
    }
    /**
     * 建议成量
     * @param view
     */
    public void jianyiCL(View view) {
        // The inputs are parsed the same way refreshView parses them, but the check here requires
        // all five values to be positive instead of calling validateInputs. An empty field becomes
        // 0 and triggers the toast.
        baseValue = 1;
        if("".equals(nxInput.getText().toString())) {
            nxValue="0.0";
        } else {
            nxValue = nxInput.getText().toString();
        }
        nxNumber = parseNumber(nxValue);
        if("".equals(pxInput.getText().toString())) {
            pxValue="0.0";
        } else {
            pxValue = pxInput.getText().toString();
        }
        pxNumber = parseNumber(pxValue);
        if("".equals(kxInput.getText().toString())) {
            kxValue="0.0";
        } else {
            kxValue = kxInput.getText().toString();
        }
        kxNumber = parseNumber(kxValue);


        if("".equals(hintInput.getText().toString())) {
            hintValue="0.0";
        } else {
            hintValue = hintInput.getText().toString();
        }
        maxValue = parseNumber(hintValue);

        NumberFormat big2 = NumberFormat.getNumberInstance();
        big2.setMaximumFractionDigits(2);
        if(!(baseValue > 0 && nxNumber > 0 && pxNumber > 0 && kxNumber > 0 && maxValue > 0)) {
            Toast.makeText(getApplicationContext(), "请先填写好运行条件", Toast.LENGTH_LONG).show();
            return;
        }
        String queryString = ServerConfig.baseUrl+"formulaserver/hs/"+nxNumber+","+pxNumber+","+kxNumber+","+maxValue;
        String forecastParams = ForecastCodes.getForecastParams("hs");
        queryString = queryString + forecastParams;
        try {
            String result = HttpUtil2.get(queryString);
            if(result != null) {
                JSONObject jdataO = new JSONObject(result);
                // SMB is written to auxInput with at most two decimals, for example 1234.567
                // becomes "1,234.57" in a locale that groups with commas.
                String SMB = big2.format(jdataO.getDouble("SMB"));
                auxInput.setText(SMB);
            }
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "服务器异常，请检查网络是否正常.", Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            showServerError(e);
        }
    }

    /**
     * 定位获取参数
     * @param view
     */
    public void locationGetParam(View view) {
        // The progress dialog is shown before the client check. A running client is stopped;
        // otherwise it is started and asked for a fix.
        progressDialog = ServerConfig.createProgressDialog(HongShuActivity.this, "正在获取参数......");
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
        // The place query is opened in the base class with the crop code "hs".
        openQuery("hs");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data is used. Commas are removed from "jycl", so "2,300"
        // becomes "2300" before it fills the target field.
        if(resultCode==RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            String jycl = bundle.getString("jycl");
            jycl = jycl.replace(",", "");
            hintInput.setText(jycl);
        }
    }
}
