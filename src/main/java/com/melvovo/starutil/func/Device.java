/*
 * Gathers device facts as strings, most of them read through UnityPlayer.currentActivity, and
 * offers two actions: quitting and opening the battery usage screen. The device ID prefers the
 * OAID held in StarUtil.idSupplier. Otherwise it hashes the serial number, Android ID, Wi-Fi MAC
 * and a string built from Build fields into uppercase MD5 hex. Hardware probes read /sys, /proc
 * and system properties, and return fixed defaults when a read fails. The class holds no state of
 * its own, so its methods do not depend on one another's call order.
 */
package com.melvovo.starutil.func;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.melvovo.starutil.StarUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Device {


	/**
	 * Returns the OAID when one is present. A null supplier (the callback has not run yet), a
	 * failing call or an empty OAID all lead to GetDeviceId_old.
	 */
	public static String GetDeviceId(){
		String m_szUniqueID = "";
		try {
			m_szUniqueID = StarUtil.idSupplier.getOAID();
			if(m_szUniqueID.isEmpty())
				return GetDeviceId_old();
		}
		catch (Exception e){
			return GetDeviceId_old();
		}
		return m_szUniqueID;
	}
	//获取唯一ID
	private static String GetDeviceId_old()
	{
		// Concatenates the sources below, skipping any that fail, and hashes the whole so the
		// result is always 32 hex characters whichever sources were present.
		String m_szLongID = "";
		//android.os.SystemProperties
		try {
			// SystemProperties is not part of the public SDK, so it is reached by reflection; any
			// failure leaves the serial out of the input.
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);

			m_szLongID += (String) (get.invoke(c, "ro.serialno", "unknown"));
		}
		catch (Exception e){

		}

		//androidId
		{
			String androidId = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
			// An ID equal to this one fixed value is left out of the input.
			if (!"9774d56d682e549c".equals(androidId)) {
				if (null != androidId && androidId != "null") {
					m_szLongID += androidId;
				}
			}
		}

		//wifiMac
		{
			WifiManager wm = (WifiManager)UnityPlayer.currentActivity.getSystemService(Context.WIFI_SERVICE);
			if (null != wm) {
				String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
				m_szLongID += m_szWLANMAC;

			}
		}

		//拼装字符串
		{
			//compute pseudo IMEI based on device Firmware ROM
			String m_szDevIDShort = "PSEUDOId" +
					(Build.BOARD.length() % 10) +
					(Build.BRAND.length() % 10) +
					(Build.CPU_ABI.length() % 10) +
					(Build.DEVICE.length() % 10) +
					(Build.DISPLAY.length() % 10) +
					(Build.HOST.length() % 10) +
					(Build.ID.length() % 10) +
					(Build.MANUFACTURER.length() % 10) +
					(Build.MODEL.length() % 10) +
					(Build.PRODUCT.length() % 10) +
					(Build.TAGS.length() % 10) +
					(Build.TYPE.length() % 10) +
					Build.USER.length();
			// Each Build field adds the last digit of its length, e.g. a 13-character MODEL adds
			// 3, while USER adds its full length.
			m_szLongID += (m_szDevIDShort);
		}

		MessageDigest m = null;

		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Identical source values give an identical ID on every call, since the digest depends
		// only on this concatenated string.
		m.update(m_szLongID.getBytes(), 0,m_szLongID.length());
		// get md5 bytes
		byte p_md5Data[] = m.digest();
		// create a hex string
		String m_szUniqueID = new String();
		for (int i = 0; i < p_md5Data.length; i++) {
			// Masking with 0xFF turns the signed byte into 0 to 255 before formatting; with the
			// padding below, each of the 16 bytes gives two digits, e.g. 0x0A becomes 0a and then
			// 0A.
			int b = (0xFF & p_md5Data[i]);
			// if it is a single digit, make sure it have 0 in front (proper
			// padding)
			if (b <= 0xF)
				m_szUniqueID += "0";
			// add number to string
			m_szUniqueID += Integer.toHexString(b);
		}
		// hex string to uppercase
		m_szUniqueID = m_szUniqueID.toUpperCase();
		System.out.println("StarUtil.Excute:GetDeviceId==========" + m_szUniqueID);
		return m_szUniqueID;
	}

	//获取设备型号
	public static String GetSystemHardward()
	{
		String systemHardward= Build.BRAND+"-"+Build.MODEL;
		return systemHardward;
	}

	//获取设备系统
	public static String GetSystemSoftware()
	{
		String systemSoftware= Build.VERSION.RELEASE;
		return systemSoftware;
	}

	/**
	 * Gives physical pixels, then size divided by density, e.g. 1080x2340 at density 3.0 gives
	 * 1080*2340|360.0*780.0; any failure returns an empty string.
	 */
	public static String GetResolution()
	{
		String resolution= "";
		try {
			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
			int w = mDisplayMetrics.widthPixels;
			int h = mDisplayMetrics.heightPixels;
			float sw = mDisplayMetrics.widthPixels / mDisplayMetrics.density;
			float sh = mDisplayMetrics.heightPixels / mDisplayMetrics.density;

			resolution = String.valueOf(w)+"*"+String.valueOf(h) +"|"+String.valueOf(sw)+"*"+String.valueOf(sh);
			System.out.println("StarUtil.Excute:GetResolution==========" + resolution);
		}
		catch (Exception e){}
		return resolution;
	}


	//获取网络
	public static String  GetNetwork()
	{
		// Result is NONE, WIFI or CELLULAR. Other transports keep the initial unkown value, as
		// does a missing active network on API 23 and above.
		String network = "unkown";
		ConnectivityManager cm = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return "NONE";
		}
		// getActiveNetwork and NetworkCapabilities exist from API 23, so older releases check the
		// NetworkInfo type instead.
		if (android.os.Build.VERSION.SDK_INT < 23) {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni == null) {
				network = "NONE";
			} else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
				network = "WIFI";
			} else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
				network = "CELLULAR";
			}
		} else {

			Network n = cm.getActiveNetwork();
			if (n != null) {
				NetworkCapabilities nc = cm.getNetworkCapabilities(n);
				if(nc != null) {
					if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
						network = "WIFI";
					} else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
						network = "CELLULAR";
					}
				}
			}
		}
		return network;
	}

	//获取运营商
	public static String GetTelcomOper()
	{
		// Maps a few SIM operator codes to fixed carrier name strings; unlisted codes and any
		// exception leave the literal string null.
		String telcomOper = "null";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
			String operatorString = telephonyManager.getSimOperator();
			if (operatorString == null) {
				telcomOper = "null";
			}
			if (operatorString.equals("46000") || operatorString.equals("46002")) {
				telcomOper = "中国移动";
			} else if (operatorString.equals("46001")) {
				telcomOper = "中国联通";
			} else if (operatorString.equals("46003")) {
				telcomOper = "中国电信";
			}
		}
		catch (Exception e){}
		return telcomOper;
	}

	private static class CpuFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			// Pattern.matches needs the whole name to match, so cpu0 to cpu9 count while entries
			// such as cpufreq or cpuidle do not.
			if (Pattern.matches("cpu[0-9]", pathname.getName())) {
				return true;
			}
			return false;
		}
	}
	public static String GetCpuCores(){
		// If the directory cannot be listed, the exception path keeps this default of 1.
		int cores = 1;
		try {
			File dir = new File("/sys/devices/system/cpu/");
			File[] files = dir.listFiles(new CpuFilter());
			Log.d("Device", "GetCpuCores:" + files.length);
			cores = files.length;
		} catch (Exception e) {
			Log.d("Device", "CPU Count: Failed.");
			e.printStackTrace();
		}
		Log.e("Device", "GetCpuCores:" + cores);

		return String.valueOf(cores);
	}
	public static String GetMaxCpuFreq() {
		String kCpuInfoMaxFreqFilePath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
		FileReader      fr    = null;
		BufferedReader  br    = null;
		// Returned unchanged when the file is missing or cannot be read.
		int             result= 1600000;
		try {
			fr = new FileReader(kCpuInfoMaxFreqFilePath);
			br = new BufferedReader(fr);
			String text = br.readLine();
			result = Integer.parseInt(text.trim());
		} catch (FileNotFoundException ex) {
		} catch (IOException ex) {
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		Log.e("Device", "GetMaxCpuFreq:" + result);

		return  String.valueOf(result);
	}
	public static String GetTotalMemory(){
		String filePath = "/proc/meminfo";
		String memTotal ;
		try {
			FileReader fr = new FileReader(filePath);
			BufferedReader bufferedReader = new BufferedReader(fr, 8192);
			String regEx = "[0-9]+";
			Pattern p = Pattern.compile(regEx);
			while ((memTotal = bufferedReader.readLine()) != null) {
				// Takes the first run of digits on the MemTotal line, e.g. MemTotal: 3891804 kB
				// yields 3891804, a size in kB.
				if(!memTotal.startsWith("MemTotal")) {
					continue;
				}
				Matcher m = p.matcher(memTotal);
				if (m.find()) {
					memTotal = m.group().trim();
					break;
				}
			}
			bufferedReader.close();
			fr.close();
		} catch (IOException e) {
			// Any read failure returns the fixed fallback 1024.
			return "1024";
		}
		Log.e("Device", "GetTotalMemory:" + memTotal);

		return memTotal;
	}
	//判断是否静音模式
	public static String IsSilentMode() {
		try {
			AudioManager manager = (AudioManager)UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
			int volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
			System.out.println("StarUtil.Excute:IsSilentMode4==========" + volume);
			// Only the music stream is checked: volume 0 reports 1, any other volume reports 0,
			// and a failure also reports 1.
			return volume == 0 ? "1" : "0";
		}
		catch (Exception e){
			return "1";
		}

	}
	public static String GetLocaleCoinMark(){
		try {
			Locale locale = null;
			// From API 24 the first entry of the locale list is used; older releases expose a
			// single locale.
			if (Build.VERSION.SDK_INT >= 24) {
				locale = UnityPlayer.currentActivity.getResources().getConfiguration().getLocales().get(0);
			} else {
				locale = UnityPlayer.currentActivity.getResources().getConfiguration().locale;
			}
			// Language and country joined by a dash, e.g. zh-TW maps to TWD. Unlisted pairs give
			// USD, and an exception returns null.
			String lang = locale.getLanguage() + '-' + locale.getCountry();
			System.out.println("GetLocaleCoinMark:" + lang);

			String mark = "USD";
			if (lang.equals("zh-CN")) {
				mark = "CNY";
			} else if (lang.equals("zh-HK")) {
				mark = "HKD";
			} else if (lang.equals("zh-TW")) {
				mark = "TWD";
			} else if (lang.equals("ko-KR")) {
				mark = "KRW";
			} else if (lang.equals("ja-JP")) {
				mark = "JPY";
			} else if (lang.equals("vi-VN")) {
				mark = "VND";
			}

			return mark;
		}
		catch (Exception e){
			return null;
		}
	}
	public static void Quit(){
		// The activity is finished before System.exit ends the process.
		UnityPlayer.currentActivity.finish();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}


	public static String GetCpuModel() {
		String nameProcessor = "ro.board.platform";
		String CpuPlatform = "";
		try
		{
			// Above API 25 the property is read by reflection; older releases parse
			// /system/build.prop line by line.
			if (Build.VERSION.SDK_INT > 25){
				CpuPlatform =  getSystemProperty(nameProcessor, "").toUpperCase();
			}
			else {
				InputStream is = new FileInputStream("/system/build.prop");
				InputStreamReader ir = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(ir);
				try {
					String line;
					while ((line = br.readLine()) != null) {
						// Lines that do not split into exactly one key and one value are skipped,
						// such as lines with no '=' or with several. A later matching line
						// overwrites an earlier one.
						String[] pair = line.split("=");
						if (pair.length != 2)
							continue;
						String key = pair[0].trim();
						String val = pair[1].trim();
						if (key.compareTo(nameProcessor) == 0) {
							CpuPlatform = val.toUpperCase();
						}
					}
				} finally {
					br.close();
					ir.close();
					is.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("GetCpuModel:" + CpuPlatform);
		return CpuPlatform;
	}

	/**
	 * Calls SystemProperties.get by reflection and returns defaultValue if any step throws.
	 */
	private static String  getSystemProperty(String key, String defaultValue) {
		String value = defaultValue;
		try {
			Class<?> clz = Class.forName("android.os.SystemProperties");
			Method get = clz.getMethod("get", String.class, String.class);
			value = (String)get.invoke(clz, key, defaultValue);
		} catch (Exception e) {
		}
		return value;
	}
	public static String getOpenGL(){
		try {
			ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
			ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
			// reqGlEsVersion holds the major version in the upper 16 bits and the minor in the
			// lower, so base-16 printing turns 0x30002 into 30002.
			String strResult = Integer.toString(configurationInfo.reqGlEsVersion, 16);
			return strResult;
		}catch (Exception e){
			return "";
		}
	}
	public static String isPowerSaveMode(){
		try {
			PowerManager pm = (PowerManager) UnityPlayer.currentActivity.getSystemService(Context.POWER_SERVICE);
			// A failure reports 0, the same as power saving off.
			boolean isPowerSaveMode = pm.isPowerSaveMode();
			return isPowerSaveMode ? "1" : "0";
		}catch (Exception e){
			return "0";
		}
	}
	public static void jumpPowerActivity(){
		try {
			Intent powerUsageIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
			// The intent starts only when some activity resolves it, so an action no installed app
			// handles is never launched; exceptions are ignored.
			ResolveInfo resolveInfo = UnityPlayer.currentActivity.getPackageManager().resolveActivity(powerUsageIntent, 0);
			if (resolveInfo != null) {
				UnityPlayer.currentActivity.startActivity(powerUsageIntent);
			}
		}catch (Exception e){

		}
	}
}
