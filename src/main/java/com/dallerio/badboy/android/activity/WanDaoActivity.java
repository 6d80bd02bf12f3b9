/*
 * Collects three nutrient readings and a target yield for the crop key "wd", asks a formula server
 * for a suggested yield or a full fertilizer plan, and can fill inputs from a Baidu location fix
 * or another screen. Input text is parsed into number fields inherited from BaseQueryActivity, and
 * the first four are joined into a server path. jianyiCL writes the returned "SMB" value into
 * auxInput. sfjisuan checks the target yield, then calls refreshView, which packs the JSON reply
 * into a Bundle and opens SDDZFResultActivity. onCreate must run first, because it binds every
 * field and creates baiduClient.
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
import app.service.ForecastCodes;
import app.service.HttpUtil2;

import java.io.IOException;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class WanDaoActivity extends BaseQueryActivity {

    public void placeGetParam(View view) {
        // Uses the same "wd" key as the location listener and the server path, so all three
        // lookups refer to one crop setting.
        openQuery("wd");
    }

    /**
     * 定位并自动获取参数
     */
    public void locationGetParam(View view) {
        // The dialog is shown before the client check. When the client is already running, a tap
        // stops it instead of asking for a new fix, so repeated taps switch the request on and
        // off.
        progressDialog = ServerConfig.createProgressDialog(this, "正在获取参数......");
        progressDialog.show();
        if (baiduClient == null) return;
        if (baiduClient.isStarted()) {
            baiduClient.stop();
        } else {
            baiduClient.start();
            baiduClient.requestLocation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so a cancelled return leaves the target yield as it was.
        if (resultCode == -1) {
            if (data != null) {
                Bundle receive = data.getExtras();
                // The returned "jycl" extra goes into hintInput (the mbcl field), not into the
                // auxInput field that uses the jycl id.
                String jycl = receive.getString("jycl");
                hintInput.setText(jycl);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wan_dao);
        resultView = (TextView) findViewById(R.id.dwdz);
        nxInput = (EditText) findViewById(R.id.jjdText);

        // The phone keypad offers digits plus symbols. The text is still read by parseNumber, so a
        // non-number reads as 0, as noted in jianyiCL.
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
        // No input type is set here; jianyiCL fills this field with the formatted SMB value.
        auxInput = (EditText) findViewById(R.id.jycl);

        // One client per activity. onDestroy stops it and drops the reference.
        baiduClient = new LocationClient(this);
        // 设置属性
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll asks the Baidu SDK for latitude and longitude in its own coordinate system.
        option.setCoorType("bd09ll");
        option.setPriority(2);
        option.setProdName("示例农业应用");
        baiduClient.setLocOption(option);
        // The listener built for "wd" handles the fixes that locationGetParam requests.
        baiduClient.registerLocationListener(startLocating("wd"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the options menu has no items.
        return true;
    }

    /**
     * 施肥计算
     */
    public void sfjisuan(View view) {
        // A target yield outside 350 to 550 (as isInRange judges it) shows the limits and the
        // field label, then stops before any request.
        double minSize = 350;
        double maxSize = 550;
        if (!isInRange(minSize, maxSize, hintInput)) {

            DialogUtil.showMessage(WanDaoActivity.this, R.string.app_name, String.format(getString(R.string.alert_out_of_range_format), minSize, maxSize, getString(R.string.mbcl)));
            return;
        }
        // Both checks must pass before refreshView sends the plan request.
        if (!validateHint()) {
            return;
        }
        refreshView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is stopped and the field cleared only when the client was started.
        if (baiduClient != null && baiduClient.isStarted()) {
            baiduClient.stop();
            baiduClient = null;
        }
    }

    /**
     * 向服务器查询建议产量
     */
    public void jianyiCL(View view) {
        // baseValue is set to 1 on every call, so the positive check below depends only on the
        // four parsed inputs.
        baseValue = 1;
        // An empty field becomes "0.0", and text that isn't a number reads as 0. The zero then fails
        // the positive check below.
        nxValue = "".equals(nxInput.getText().toString()) ? "0.0" : nxInput.getText().toString();
        nxNumber = parseNumber(nxValue);
        pxValue = "".equals(pxInput.getText().toString()) ? "0.0" : pxInput.getText().toString();
        pxNumber = parseNumber(pxValue);
        kxValue = "".equals(kxInput.getText().toString()) ? "0.0" : kxInput.getText().toString();
        kxNumber = parseNumber(kxValue);
        hintValue = "".equals(hintInput.getText().toString()) ? "0.0" : hintInput.getText().toString();
        maxValue = parseNumber(hintValue);

        // Output has at most two fraction digits and uses the device locale's grouping, so
        // 1234.567 becomes "1,234.57" in an English locale.
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(2);
        if (!(baseValue > 0 && nxNumber > 0 && pxNumber > 0 && kxNumber > 0 && maxValue > 0)) {
            Toast.makeText(getApplicationContext(), "请先填写好运行条件", Toast.LENGTH_LONG).show();
            return;
        }
        // The doubles print through Double.toString, e.g.
        // ".../formulaserver/wd/120.0,15.5,80.0,450.0", and the forecast parameters for "wd" are
        // appended after that.
        String url = ServerConfig.baseUrl + "formulaserver/wd/" + nxNumber + "," + pxNumber + "," + kxNumber + "," + maxValue;
        String paramUrl = url + "" + ForecastCodes.getForecastParams("wd");
        try {
            // A network failure shows a toast. A reply that is not JSON, or that lacks "SMB",
            // throws JSONException and goes to showServerError.
            String jsonResult = HttpUtil2.get(paramUrl);
            if (jsonResult != null) {
                JSONObject jsObj = new JSONObject(jsonResult);
                String smbStr = jsObj.getString("SMB");
                if (smbStr != null) {
                    double smb = Double.parseDouble(smbStr);
                    String smbFlag = format.format(smb);
                    auxInput.setText(smbFlag);
                }
            }
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "服务器异常，请检查网络是否正常.", Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            BaseQueryActivity.showServerError(e);
        }
    }

    /**
     * 查询施肥方案并打开结果页
     */
    @Override
    protected void refreshView() {
        // Reads the inputs the same way jianyiCL does, but the check is delegated to
        // validateInputs instead of the inline positive test.
        baseValue = 1;
        nxValue = "".equals(nxInput.getText().toString()) ? "0.0" : nxInput.getText().toString();
        nxNumber = parseNumber(nxValue);
        pxValue = "".equals(pxInput.getText().toString()) ? "0.0" : pxInput.getText().toString();
        pxNumber = parseNumber(pxValue);
        kxValue = "".equals(kxInput.getText().toString()) ? "0.0" : kxInput.getText().toString();
        kxNumber = parseNumber(kxValue);
        hintValue = "".equals(hintInput.getText().toString()) ? "0.0" : hintInput.getText().toString();
        maxValue = parseNumber(hintValue);

        NumberFormat format = NumberFormat.getNumberInstance();
        // The SMB value is rounded to one digit, while nutrient amounts and ratios below use
        // jsFormat with two.
        format.setMaximumFractionDigits(1);

        NumberFormat jsFormat = NumberFormat.getNumberInstance();
        jsFormat.setMaximumFractionDigits(2);
        if (!validateInputs()) {
            return;
        }
        String url = ServerConfig.baseUrl + "formulaserver/wd/" + nxNumber + "," + pxNumber + "," + kxNumber + "," + maxValue;
        String paramUrl = url + "" + ForecastCodes.getForecastParams("wd");
        try {
            String jsonResult = HttpUtil2.get(paramUrl);
            if (jsonResult != null) {
                JSONObject jo = new JSONObject(jsonResult);
                String smbStr = jo.getString("SMB");
                if (smbStr != null) {
                    double smbD = Double.parseDouble(smbStr);
                    String smb = format.format(smbD);
                    final Intent rupIntent = new Intent();
                    rupIntent.setClass(WanDaoActivity.this, SDDZFResultActivity.class);
                    Bundle rupBundle = new Bundle();
                    // Each key is copied with a fertilizer name and a display label. Only the j6
                    // entry goes through the editable variant.
                    putJsonValueEditable(jo, "j6", "碳铵", "基肥碳铵1", rupBundle, true);
                    putJsonValue(jo, "k7", "过磷酸钙", "基肥过磷酸钙1", rupBundle);
                    putJsonValue(jo, "l8", "氯化钾", "基肥氯化钾1", rupBundle);
                    putJsonValue(jo, "m6", "尿素", "追肥尿素1", rupBundle);
                    putJsonValue(jo, "n8", "氯化钾", "追肥氯化钾1", rupBundle);
                    // The yield label combines "晚稻" with the target yield maxValue.
                    rupBundle.putString("gdmj", BaseQueryActivity.buildNameJson("晚稻", maxValue));
                    rupBundle.putDouble("PH", getPh());
                    rupBundle.putDouble("YJZ", getYjz());
                    // "mj" always carries 1, the value set at the top of this method.
                    rupBundle.putDouble("mj", this.baseValue);
                    // getDouble throws JSONException if any of n, p, k, h6, h7 or h8 is missing,
                    // so no partial result screen is opened.
                    double nd = jo.getDouble("n");
                    double pd = jo.getDouble("p");
                    double kd = jo.getDouble("k");
                    double ndb = jo.getDouble("h6");
                    double pdb = jo.getDouble("h7");
                    double kdb = jo.getDouble("h8");
                    String n = jsFormat.format(nd);
                    String p = jsFormat.format(pd);
                    String k = jsFormat.format(kd);
                    String nRatio = jsFormat.format(ndb);
                    String pRatio = jsFormat.format(pdb);
                    String kRatio = jsFormat.format(kdb);
                    // Trailing zeros are dropped: n=12.0, p=4.5, k=8.25 give "12,4.5,8.25", and
                    // ratios 1, 0.4 and 0.7 give "1:0.4:0.7".
                    rupBundle.putString("npk", n + "," + p + "," + k);
                    rupBundle.putString("npkscale", nRatio + ":" + pRatio + ":" + kRatio);
                    // The result screen gets the raw JSON, the crop key and the url without
                    // forecast parameters, so it can rebuild or re-query the same request.
                    rupBundle.putString("result", jsonResult);
                    rupBundle.putString("nzw", "wd");
                    rupBundle.putString("url", url);
                    rupBundle.putString("CunZhuang", cmcText);
                    rupIntent.putExtras(rupBundle);
                    rupIntent.putExtra("TYPE", R.string.title_activity_wan_dao);
                    startActivity(rupIntent);

                    // Replaces the default transition with the two animation resources.
                    overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
                }
            }
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "服务器异常，请检查网络是否正常.", Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            BaseQueryActivity.showServerError(e);
        }
    }

    /**
     * 复制建议产量到目标产量
     */
    @Override
    public void copyjiCL(View v) {
        // Only a positive suggested yield is copied. String.format with "%s" prints the double
        // form, so 480 shows as "480.0".
        double ex = parseHintValue();
        if (ex > 0) {
            hintInput.setText(String.format("%s", ex));
        } else {
            DialogUtil.showMessage(WanDaoActivity.this, R.string.app_name, R.string.jianyichanlian_weizhi);
        }
    }
}
