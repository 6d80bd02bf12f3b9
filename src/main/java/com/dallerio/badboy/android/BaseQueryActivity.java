/*
 * Base activity that gets soil values for a place and fills the input fields with them. The place
 * comes either from QueryPlaceActivity, through onActivityResult, or from a Baidu location fix
 * with platform providers as a fallback. In both cases a server URL is built from queryType and
 * the place, and showResult writes the JSON into the N, P, K, pH and organic-matter fields and a
 * place label. updateHint then asks the formula server for a suggested yield and shows it as the
 * hint of hintInput, which validateHint compares with the typed target. queryType is shared state
 * set by openQueryPlace or startLocating, and it must be set before updateHint runs.
 */
package com.dallerio.badboy.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.tianjiandao.android.R;

import app.service.DialogUtil;
import app.service.ExamItem;
import app.service.ForecastCodes;
import app.service.HttpUtil;
import app.service.HttpUtil2;
import app.service.LocationDb;
import async.core.chain.base.Chain;
import com.dallerio.badboy.android.activity.ServerConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询地点名称后， 查询服务器返回结果并显示
 *
 */
public abstract class BaseQueryActivity extends Activity {
	/**
	 * Static, so every instance and uploadAsync read the same coordinates; both stay -1 until a
	 * location callback writes them.
	 */
	protected static double currentLatitude = -1;
	protected static double currentLongitude = -1;
	/**
	 * Passed as the base to every ExamItem built by putJsonValue, and validateInputs refuses a
	 * negative value.
	 */
	protected double baseValue = 0;

    protected EditText hintInput = null;
    protected EditText phInput = null;

    private double phValue = -1;
    private double yjzValue = -1; //有机质输入框的值

    protected String hintValue;
    /**
     * Holds the typed target yield inside validateHint, but updateHint overwrites it with a fixed
     * ceiling for the crop type.
     */
    protected double maxValue = 0;

    /**
     * Receives the two button messages posted by the choice dialog in validateHint.
     */
    protected ResultHandler handler = new ResultHandler();
    protected EditText nxInput;
    protected EditText kxInput;
    protected EditText pxInput;
    protected EditText extraInput;
    protected EditText yjzInput = null;
	protected EditText auxInput = null;
	protected TextView resultView = null;
    protected String placeName ;
    protected BDLocationListener locationListener = null;
    protected LocationClient baiduClient = null;
	protected Dialog progressDialog = null;
	protected String nxValue ;
    protected String pxValue ;
    protected String kxValue ;
	protected double nxNumber ;
	protected double pxNumber ;
	protected double kxNumber ;
    protected String cmcText = null;
    /**
     * Used as a path segment in every server URL; updateHint calls equals on it, so it must be
     * non-null by then.
     */
    private String queryType;

	protected void openQuery(String arg) {
		openQueryPlace(arg, false);
	}	
	/**
	 * An empty field counts as 0.0, and text that isn't a number makes Double.valueOf throw.
	 * Example: with a hint of 2800 the range is 2520 to 3080, so a typed 3000 returns true, while
	 * a typed 2000 opens the dialog and returns false.
	 */
	protected boolean validateHint() {
		hintValue = "".equals(hintInput.getText().toString()) ? "0.0"
				: hintInput.getText().toString();
		maxValue = Double.valueOf(hintValue);
		// 获取建议产量
		double val = parseHintValue();
		// Without a suggestion (parseHintValue returned -1) the typed value itself is used, so the
		// ±10% check below then passes.
		if (val < 0)
			val = maxValue;
		// 计算产量范围
		double min = 0.9 * val;
		double max = 1.1 * val;
		// 用户输入、建议产量超出范围后，弹出确认对话框
		if (maxValue < min || maxValue > max) {
			// The first button posts message 1 and the second posts message 2; ResultHandler turns
			// them into refreshView, or copyjiCL(null) followed by refreshView.
			Message msg = new Message();
			msg.what = 1;
			msg.setTarget(handler);
			Message msg2 = new Message();
			msg2.what = 2;
			msg2.setTarget(handler);
			String format = getString(R.string.ten_percent_jianyichanlian);
			String message = String.format(format, min, max);
			DialogUtil.showChoiceDialog(BaseQueryActivity.this,
					getString(R.string.app_name), message,
					R.string.shiyong_mubiaochanlian, msg,
					R.string.shiyong_jianyichanlian, msg2);
			// False means the caller should wait, because the dialog's choice continues the flow
			// through the handler.
			return false;
		}
		return true;
	}

	/**
	 * The result comes back to onActivityResult, which checks only for result code 200 and not for
	 * request code 1.
	 */
	protected void openQueryPlace(String arg, boolean init) {
		this.queryType = arg;
		Intent intent = new Intent();
		intent.setClass(BaseQueryActivity.this, QueryPlaceActivity.class);
		intent.putExtra("New", init);
		startActivityForResult(intent, 1);
	}	
	protected abstract void refreshView();
	/**
	 * The suggestion that updateHint writes into the hint. Commas are stripped in case it is
	 * grouped, e.g. "2,800". No hint, or one that can't be parsed, returns -1.
	 */
	protected double parseHintValue() {
		String value = hintInput.getHint() == null ? "" : hintInput.getHint().toString();
		try {
			return Double.parseDouble(value.replace(",", ""));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * A field's text as a number. Text that isn't one, such as a "+" or "#" from the phone keypad,
	 * reads as 0, which the checks that follow then refuse.
	 */
	protected static double parseNumber(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// 输入框中的数值在 [min, max] 范围内时返回 true，无法解析时返回 false
	protected boolean isInRange(double min, double max, EditText input) {
		// Both bounds are inclusive. With min 3 and max 11, "3" and "11" give true, "11.5" gives
		// false, and "abc" gives false.
		String value = input.getEditableText().toString();
		try {
			double parsed = Double.parseDouble(value);
			if (!(parsed < min) && !(parsed > max)) {
				return true;
			}
		} catch (NumberFormatException e) {
		}
		return false;
	}

    /**
     * Baidu callback that keeps the crop type it was created with and, once it has coordinates,
     * starts the soil query and the hint update.
     */
    private class LocationCallback implements BDLocationListener {

		String queryType;

		public LocationCallback(String queryType) {
			this.queryType = queryType;			
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			Log.e("DBG", "Location 1:\t" + location.getAddrStr());

			currentLatitude = location.getLatitude();
			currentLongitude = location.getLongitude();

			Log.e("DBG", "Location 0:\t" + currentLongitude + ", "
								+ currentLatitude);

			// Both coordinates below 1, as with the initial -1 or a 0,0 result, are taken as no
			// usable fix, so the platform providers are tried instead.
			if (currentLatitude < 1 && currentLongitude < 1) {
				
				boolean hasGps =false;
				boolean hasNetwork = false;
				
				Location loc1 = null;
				Location loc2 = null;
				
				// From API 23 on, a provider is used only when its runtime permission is granted.
				// Below that, the provider's enabled state alone decides.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					hasGps = false;
				} else {
					hasGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				}
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					hasNetwork = false;
				} else {
					hasNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				}
				
				if(hasGps){
					// Asks the provider for one new fix. The value used right away is the cached
					// last-known location read on the next line.
					locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, singleUpdateListener, null);
					loc1 = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);	
				}
				if(hasNetwork){
					locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, singleUpdateListener, null);					
					loc2 = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				
				long t1 = 0;
				long t2 = 0;
				
				if(loc1 != null) {
					t1 = loc1.getTime();
				}
				if(loc2 != null) {
					t2 = loc2.getTime();
				}
				
				// The newer cached fix wins. GPS is taken only when it is strictly newer, so a tie
				// goes to the network fix. When neither exists, the received coordinates stay.
				if(loc1 != null && t1 > t2) {
					currentLongitude = loc1.getLongitude();
					currentLatitude = loc1.getLatitude();
				} else if(loc2 != null) {
					currentLongitude = loc2.getLongitude();
					currentLatitude = loc2.getLatitude();
				}
			}
			Log.e("DBG", "Location 3:\t" + currentLongitude + ", "
					+ currentLatitude);

			
			// Longitude comes before latitude, e.g. npkserver/wd/112.9,28.2.
			String url = ServerConfig.baseUrl +"npkserver/" + queryType+"/"+currentLongitude+ "," +currentLatitude;
			try {
				fetchAndShow(url);
				// The finally block stops the client again and dismisses progressDialog on success
				// or failure, so a subclass must have set progressDialog before locating.
				baiduClient.stop();
				updateHint();

			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						"服务器异常，您可以手动输入氮磷钾参数", Toast.LENGTH_LONG)
						.show();
				e.printStackTrace();
			} finally {
				baiduClient.stop();
				progressDialog.dismiss();
			}

		}

		@Override
		public void onReceivePoi(BDLocation location) {
			Log.e("DBG", "receivePoi:\t" + location.toString());
		}
	}

    protected void setPh(double ph) {
        phValue = ph;
    }

    protected void setYjz(double yjz) {
        yjzValue = yjz;
    }

    protected abstract void copyjiCL(View view);

    protected double getPh() {
        return phValue;
    }

    protected double getYjz() {
        return yjzValue;
    }



    LocationManager locationManager;
    /** The listener onCreate registers for platform updates; onDestroy removes it. */
    private android.location.LocationListener updatesListener;
    
    private android.location.LocationListener singleUpdateListener = new android.location.LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
		
		@Override
		public void onProviderEnabled(String provider) {
			
		}
		
		@Override
		public void onProviderDisabled(String provider) {
			
		}
		
		@Override
		public void onLocationChanged(Location location) {
			
		}
	};
    
    /**
     * Also sets queryType, so updateHint later queries the same crop type. The caller registers
     * the returned listener with baiduClient.
     */
    protected BDLocationListener startLocating(String queryType) {
        this.queryType = queryType;
		locationListener = new LocationCallback(queryType);
		return locationListener;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// The extras csm, sxm, xzm and cmc must be present, since URLEncoder.encode throws on
		// null. rbd and rbl are optional.
		if (resultCode == 200 && data != null) {
			Bundle bundle = data.getExtras();

			try {
				// The province part of the URL is always this fixed value.
				String sf = URLEncoder.encode("湖南省","UTF-8");
				String rbd = bundle.getString("rbd");
				String rbd_urlencoded = null;
				if (rbd != null) {
					rbd_urlencoded = URLEncoder.encode(rbd, "UTF-8");
				}
				String rbl = bundle.getString("rbl");
				
				if(rbl != null) {
					rbl = URLEncoder.encode(rbl, "UTF-8");
				}
				
				String dsm = bundle.getString("csm");
				String dsm_urlencoded = URLEncoder.encode(dsm, "UTF-8");
				String sxm = bundle.getString("sxm");
				String sxm_urlencoded = URLEncoder.encode(sxm, "UTF-8");

				String xzm = bundle.getString("xzm");
				String xzm_urlencoded = URLEncoder.encode(xzm, "UTF-8");

				String cmc = bundle.getString("cmc");
				String cmc_urlencoded = URLEncoder.encode(cmc, "UTF-8");

				String url = ServerConfig.baseUrl + "npkserver/" + queryType + "/" + sf
						+ "," + dsm_urlencoded + "," + sxm_urlencoded + ","
						+ xzm_urlencoded + "," + cmc_urlencoded;
				
				// When the picker returns rbd, the URL becomes province plus rbd alone, replacing
				// the four-level name list built above.
				if(rbd_urlencoded != null) {
					url = ServerConfig.baseUrl + "npkserver/" + queryType + "/" + sf
							+ "," + rbd_urlencoded;
				}
				Application application =(Application)getApplication();
				// Stores the picked names, URL-encoded. A successful showResult later replaces
				// them with the server's names.
				application.setPlaceNames(dsm_urlencoded, sxm_urlencoded, xzm_urlencoded,
						cmc_urlencoded);
				fetchAndShow(url);
				
				updateHint();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * The chain maps the URL to the HTTP response. A response goes to showResult, and any error
     * prints its trace and shows a toast.
     */
    private void fetchAndShow(final String url) {
		Chain.of(url)
                .map(_x -> HttpUtil2.get(url))
                .subscribe(this::showResult, e -> {
		    e.printStackTrace();
		    showServerError(e);
		});
	}

	public static void showServerError(Throwable e) {
		Toast.makeText(Application.getInstance(), "服务器异常，结果计算出现问题. ", Toast.LENGTH_LONG).show();
	}

	/**
	 * Fills the N, K and P fields, then pH and organic matter, then the place label. Any failure,
	 * such as a missing key or a bad number, shows the toast, and fields already filled keep their
	 * values.
	 */
	private void showResult(String json) {

		if (json == null) {
			return;
		}

		try {
			JSONObject jsonobject = new JSONObject(json);
			// Uses the default locale, so grouping separators may appear, e.g. 1234.6 becomes
			// "1,235".
			NumberFormat numberFormat = NumberFormat.getNumberInstance();
			// 显示NPK值
			String nx = jsonobject.getString("nx");
			if(nx != null) {
				double a = Double.parseDouble(nx);
				numberFormat.setMaximumFractionDigits(0);
				nx = numberFormat.format(a);
			}
			nxInput.setText(nx);
			String kx = jsonobject.getString("kx");
			if(kx != null) {
				double a = Double.parseDouble(kx);
				numberFormat.setMaximumFractionDigits(0);
				kx = numberFormat.format(a);
			}
			kxInput.setText(kx);
			String px = jsonobject.getString("px");
			if(px != null) {
				double a = Double.parseDouble(px);
				numberFormat.setMaximumFractionDigits(1);
				px = numberFormat.format(a);
			}
			pxInput.setText(px);

			String ph = jsonobject.getString("ph");
			String yjz = jsonobject.getString("yjz");

			// Stay -1 when not parsed, and -1 is then what the pH and organic-matter fields show.
			double phVal = -1;
			double yjzVal = -1;

			if(ph != null) {
				phVal = Double.parseDouble(ph);
				setPh(phVal);
			}
			if(yjz != null) {
				yjzVal = Double.parseDouble(yjz);
				setYjz(yjzVal);
			}
			numberFormat.setMaximumFractionDigits(1);
			String phStr = numberFormat.format(phVal);
			String yjzStr = numberFormat.format(yjzVal);
			phInput.setText(phStr);
			yjzInput.setText(yjzStr);

			double distance = jsonobject.getDouble("distance");
			String csm = jsonobject.getString("dsmc");
			String sxm = jsonobject.getString("xmc");
			String xzm = jsonobject.getString("xzm");

			String cmc = jsonobject.getString("cmc");
			
			// The server's names are stored first and the text is built from them, so it names
			// the place whose soil was found.
			Application app = (Application) getApplication();
			app.setPlaceNames(URLEncoder.encode(csm, "UTF-8"), URLEncoder.encode(sxm, "UTF-8"), URLEncoder.encode(xzm, "UTF-8"), URLEncoder.encode(cmc, "UTF-8")); 
			String app_dsm = URLDecoder.decode(app.getDsm(), "UTF-8");
			String app_sxm = URLDecoder.decode(app.getSxm(), "UTF-8");
			String app_xzm = URLDecoder.decode(app.getXzm(), "UTF-8");
			String app_cmc = URLDecoder.decode(app.getCmc(), "UTF-8");
			
			String text;

			// Example: distance 0.5 shows the display name with the distance, 3 shows the "off"
			// text, and 0 with a county name shows the display name alone. An empty county name
			// with a distance of 0.0001 or less also shows the "off" text.
			if (distance < 2 && distance > 0.0001) {
				// The key is dsm,sxm,xzm,cmc; distance is argument 4 and is not part of it.
				String key = String.format("%5$s,%1$s,%2$s,%3$s",
						app_sxm, app_xzm, app_cmc, distance, app_dsm);
				key = LocationDb.getInstance(null).getDisplayName(key);
				text = String.format(
								getString(R.string.data_get_location_format_new),
								key, distance);

			} else if (distance >= 2 || app_sxm.isEmpty()) {
				text = getString(R.string.data_get_location_off_format);
			} else {
				String key = String.format("%5$s,%1$s,%2$s,%3$s",
						app_sxm, app_xzm, app_cmc, distance, app_dsm);
				text = LocationDb.getInstance(null).getDisplayName(key);
			}

			// Keeps the server's cmc as it came, not URL-encoded.
			cmcText = jsonobject.getString("cmc");
			resultView.setText(text);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),
					"服务器异常，您可以手动输入氮磷钾参数", Toast.LENGTH_LONG)
					.show();

		}

	}
	
	/**
	 * Registers a listener that only logs, for each enabled and permitted provider, with no
	 * minimum time and a 10 m minimum distance. Subclasses must call super.onCreate so that
	 * locationManager exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);// 定位服务
        boolean hasGps =false;
        boolean hasNetwork = false;
        
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            hasGps = false;
        } else {
        	hasGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            hasNetwork = false;
        } else {
        	hasNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        
        String gps = LocationManager.GPS_PROVIDER;
        String network = LocationManager.NETWORK_PROVIDER;
        
        android.location.LocationListener locationListener = new android.location.LocationListener(){

			@Override
			public void onLocationChanged(Location location) {
				Log.e("DBG", "CHnaged " + location.getLatitude() + ", " + location.getLongitude());
			}

			@Override
			public void onProviderDisabled(String provider) {
				
			}

			@Override
			public void onProviderEnabled(String provider) {
				
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				
			}
        	
        };
        // Kept in a field so that onDestroy can remove the same listener object.
        updatesListener = locationListener;
        
        if(hasGps){
            Log.e("DBG", "Provider " + gps);
        	locationManager.requestLocationUpdates(gps, 0, 10, locationListener);
        }
        if(hasNetwork){
            Log.e("DBG", "Provider " + network);

        	locationManager.requestLocationUpdates(network, 0, 10, locationListener);            
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the updates that onCreate requested with updatesListener.
		locationManager.removeUpdates(updatesListener);
	}

	/**
	 * Other message codes are ignored. The handler is bound to the looper of the thread that
	 * builds the activity.
	 */
	protected class ResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				refreshView();
				break;
			case 2:
				copyjiCL(null);
				refreshView();
			}
		}
	}

	/**
	 * Gives {"NAME": name, "MBCL": value}. A value that JSON can't hold, such as NaN, makes put
	 * throw, which is caught, so MBCL is then missing.
	 */
	public static String buildNameJson(String name, double value) {
        JSONObject obj = new JSONObject();
        try {
			obj.put("NAME", name);
            obj.put("MBCL", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    /**
     * Runs the upload off the calling thread and ignores its result. The coordinates are read when
     * the task runs, so they are -1 if no fix has arrived yet.
     */
    public static void uploadAsync(final String type, final String formula, final double value) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voidParams) {
				String forecastcode = ForecastCodes.getForecastLabel(type);
				HttpUtil.uploadLocation(BaseQueryActivity.currentLongitude,
                        BaseQueryActivity.currentLatitude, value, forecastcode, formula);
				return null;
			}
		}.execute();
	}

    /**
     * The maximum comes before the minimum, and both are inclusive. True means the value is out of
     * range and a message was shown.
     */
    private boolean checkRange(double a, double vmax, double vmin, int fieldName) {
        if (a > vmax || a < vmin) {
            DialogUtil.showMessage(BaseQueryActivity.this,
                    R.string.app_name,
                    String.format(getString(R.string.alert_out_of_range_format),
                            vmin, vmax, getString(fieldName))
            );
            return true;
        }
        return false;
    }

    /**
     * 检查输入参数的合法性，有错误时弹出消息框
     */
    protected boolean validateInputs() {
        // An empty organic-matter field becomes 0.0, which then fails the minimum of 5.
        String str = "".equals(yjzInput.getText().toString()) ? "0.0"
                : yjzInput.getText().toString();

        yjzValue = parseNumber(str);

        str = !"".equals(phInput.getText().toString()) ? phInput.getText().toString()
                : "0.0";

        phValue = parseNumber(str);

        if(checkRange(phValue, 11, 3, R.string.value_label_ph)) {
            return false;
        }

        if(checkRange(nxNumber, 300, 30, R.string.value_label_jianjiedan)) {
                return false;
        }

        if(checkRange(pxNumber, 80, 5, R.string.value_label_youxiaolin)) {
            return false;
        }

        if(checkRange(kxNumber, 300, 20, R.string.value_label_suxiaojia)) {
            return false;
        }
        if(checkRange(yjzValue, 99, 5, R.string.value_label_youjizhi)) {
            return false;
        }

        // After the range checks above, only baseValue and maxValue can still fail this test.
        if(baseValue < 0 || nxNumber < 0 || pxNumber < 0 || kxNumber < 0 || maxValue < 0) {
            DialogUtil.showMessage(BaseQueryActivity.this,
                    R.string.app_name,
                    R.string.value_range_error
            );
            return false;
        }

        return true;
    }


    /**
     * Reads N, P and K into strings and numbers, sets the crop ceiling, and synchronously asks the
     * formula server for SMB, which becomes the hint. Example: an SMB of "2812.4" becomes the hint
     * "2812".
     */
    private void updateHint() {
		String str = "".equals(nxInput.getText().toString()) ? "0.0" : nxInput.getText().toString();

		nxValue = str;
		nxNumber = parseNumber(str);

		str = "".equals(pxInput.getText().toString()) ? "0.0" : pxInput.getText().toString();
		pxValue = str;
		pxNumber = parseNumber(str);

		str = "".equals(kxInput.getText().toString()) ? "0.0" : kxInput.getText().toString();
		kxValue = str;
		kxNumber = parseNumber(str);

		str = !"".equals(hintInput.getText()
				.toString()) ? hintInput.getText().toString() : "0.0";
		hintValue = str;
		
		// Ceiling for types not listed below; wd 450, ky 150, ym 550, hs 2800 and yc 180 override
		// it.
		maxValue = 500.0;
		
		if(queryType.equals("wd")) {
			maxValue = 450.0;
		} else if (queryType.equals("ky")) {
			maxValue = 150.0;
		} else if(queryType.equals("ym")){
			maxValue = 550.0;
		} else if(queryType.equals("hs")){
			maxValue = 2800.0;
		} else if(queryType.equals("yc")){
			maxValue = 180.0;
		}

		NumberFormat myformat = NumberFormat.getNumberInstance();
		myformat.setMaximumFractionDigits(0);

		// The request is skipped with a toast unless N, P and K are all positive; an empty or
		// non-numeric field reads as 0.
		if(!(nxNumber > 0 && pxNumber > 0 && kxNumber > 0 && maxValue > 0)){
			Toast.makeText(getApplicationContext(), "请先填写好运行条件", Toast.LENGTH_LONG).show();
			return;
		}
		// The path is type/N,P,K,ceiling followed by the type's forecast parameters.
		String url = ServerConfig.baseUrl + "formulaserver/" + queryType + "/" + nxNumber + "," + pxNumber + "," + kxNumber + ","+ maxValue + ForecastCodes.getForecastParams(queryType);

		try {
			String response = HttpUtil2.get(url);
			if(response != null) {
				JSONObject jo = new JSONObject(response);
				String SMB = jo.getString("SMB");
				if(SMB != null) {
					double smb = Double.parseDouble(SMB);
					// Commas are removed so that parseHintValue and validateHint can read the hint
					// back as a number.
					SMB = myformat.format(smb).replace(",", "");
					hintInput.setHint(SMB);
				}
			}
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), "服务器异常，请检查网络是否正常.", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
			showServerError(e);
		}
	}

	protected void putJsonValue(JSONObject jo, String key, String headerTitle,
								String name, Bundle bundle) throws JSONException {
		// The item is not editable; putJsonValueEditable lets the caller choose.
		putSerializedValue(jo, key, headerTitle, name, bundle, baseValue,
				false, false);
	}

    protected void putJsonValueEditable(JSONObject jo, String key, String headerTitle,
                          String name, Bundle bundle, boolean modifiable) throws JSONException {
        putSerializedValue(jo, key, headerTitle, name, bundle, baseValue,
                false, modifiable);
    }

	/**
	 * Reads key from jo as a string and stores an ExamItem under name in the bundle; a missing key
	 * throws to the caller. With fromFixedFormula the value is scaled by 0.3792, e.g. "100"
	 * becomes 37.92, and the header is replaced.
	 */
	public static void putSerializedValue(JSONObject jo, String key,
								   String headerTitle, String name, Bundle bundle, double base,
								   boolean fromFixedFormula, boolean modifiable)
								   throws JSONException {
		// The "EDITABLE" constructor is used only when modifiable is true.
		ExamItem n = modifiable ? new ExamItem("EDITABLE") : new ExamItem();
        String val = jo.getString(key);
		if (val != null) {
			double dv = Double.parseDouble(val);
			if(fromFixedFormula) {
                dv *= 0.3792;
            }
			n.setValue(dv, base);
		}

        if(fromFixedFormula) {
            headerTitle = "尿素";
        }

		n.setName(headerTitle);
		bundle.putSerializable(name, n);
	}
	
}
