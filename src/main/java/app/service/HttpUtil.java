package app.service;

import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	/** The upload server that records each computed plan. */
	public static String uploadUrl = "http://www.service-host.example:8080/APP-SERVICE/dtccserver";
	
	
	/**
	 * Sends every value as a string; null cropName or formula becomes "null". The method always
	 * returns "", and an IO failure is only logged.
	 */
	public static String uploadLocation(double longt,double lati,double area,String cropName,String formula){  
		Date now = new Date();
		// The timestamp uses the device's default time zone, to the second.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		String time = simpleDateFormat.format(now); 
	    Map<String,String> jsonData = new HashMap<String,String>();
	    jsonData.put("x", longt+"");
	    jsonData.put("y", lati+"");
	    jsonData.put("zzmj", area+"");
	    jsonData.put("zwmc", cropName+"");
	    jsonData.put("jssj", time+"");
	    jsonData.put("jsjg", formula+"");
	    try {
			HttpUtil2.post(uploadUrl,jsonData);
		} catch (IOException e) {
			Log.d("DBG","IOException");
			e.printStackTrace();
		}
	    return "";
	}

	
	
	/**
	 * Returns the body only for HTTP 200. Any other status, or any exception, yields "", so
	 * callers cannot tell a failure from an empty body.
	 */
	public static String httpGet(String strUrl) {  
        //创建 HttpGet对象。   
        HttpGet get = new HttpGet(strUrl);  
        String strResult = "";  
        //DefaultHttpClient对象。   
        HttpClient httpClient = new DefaultHttpClient();   
        try{  
            //请求HttpClient ,取得HttpResponse。   
            HttpResponse httpResponse = httpClient.execute(get);   
            //HttpStatus.SC_OK表示连接成功。   
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){   
                //取出回应字符串。   
                strResult = EntityUtils.toString(httpResponse.getEntity());    
            }      
        }catch(Exception e){  
            e.printStackTrace();    
        }finally{  
            // Releases the connection, also when the body of a non-200 answer was not read.
            httpClient.getConnectionManager().shutdown();
        }  
        return strResult;   
    }
}
