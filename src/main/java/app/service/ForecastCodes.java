/*
 * Maps short crop codes either to a parameter string or to a Chinese crop label, using two chains
 * of string comparisons. In both methods an unknown code comes back unchanged. A null code throws
 * NullPointerException, because equals is called on it.
 */
package app.service;

public class ForecastCodes {
	/**
	 * Each parameter string begins with a comma. The number of values varies by code: four for zd,
	 * six for yc, sixteen for ky.
	 */
	public static String getForecastParams(String origin) {
		if (origin.equals("zd")) {
			return ",16,11,13,0.4";
		} else if (origin.equals("zda")) {
			return "中稻";
		} else if (origin.equals("wd")) {
			return ",18,8,14,0.4";
		} else if (origin.equals("hs")) {
			return ",13,10,22,0.45";
		} else if (origin.equals("ym")) {
			return ",16,10,14,0.4";
		} else if (origin.equals("yc")) {
			return ",14.0,11.0,15.0,0,0,0.4";
		} else if (origin.equals("mh")) {
			return ",14,13,13,0.4";
		} else if (origin.equals("ky")) {
			return ",8.0,10.0,11.0,10.0,0.0,32.0,20.0,9.0,0.0,0.0,25,0.0,5.0,0.29,0.42,0.29";
		}
		else if (origin.equals("zd-h")) {
			return ",16,10,14,0.4";
		}
		return origin;
	}
	public static String getForecastLabel(String origin) {
		if (origin.equals("zd")) {
			return "早稻";
		} else if (origin.equals("zda")) {
			return "中稻";
		} else if (origin.equals("wd")) {
			return "晚稻";
		} else if (origin.equals("hs")) {
			return "红薯";
		} else if (origin.equals("ym")) {
			return "玉米";
		} else if (origin.equals("yc")) {
			return "油菜";
		} else if (origin.equals("mh")) {
			return "棉花";
		} else if (origin.equals("ky")) {
			return "烤烟";
		}
		return origin;
	}
}
