/*
 * Reports the device's network condition and identifiers from Android system services.
 * getNetworkState pairs the active network from ConnectivityManager with an HTTP connect probe in
 * checkInternetReachable to choose one of the STATE_ codes. The is* checks inspect only the active
 * network's type or subtype, or the telephony network type. The address and identifier getters
 * read network interfaces, Wi-Fi and telephony services, and return strings with separators
 * removed or padding added. All members are static and share only the state codes and the probe
 * timeout; each method takes a Context just to look up system services.
 */
package org.jalbera.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

public class NetworkUtils {
	/**
	 * Codes returned by getNetworkState; a missing connectivity service or no active network
	 * yields STATE_UNKNOWN, not STATE_DISCONNECTED.
	 */
	public static int STATE_CONNECTED = 1;
	public static int STATE_NO_INTERNET = 2;
	public static int STATE_DISCONNECTED = 3;
	public static int STATE_UNKNOWN = 4;
	/**
	 * Connect timeout for the reachability probe, 3000 ms; it bounds only the connect step.
	 */
	private static int connectTimeoutMs = 3 * 1000;
	
	/**
	 * When a network is connected this blocks on the reachability probe, so the caller waits for
	 * the probe's connect attempt.
	 */
	public static int getNetworkState(Context context) {
		try {    
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);    
			if(connManager != null) {
				NetworkInfo info = connManager.getActiveNetworkInfo();  
				if(info != null) {
					if(info.isAvailable() && info.isConnected()) {
						// The link is up but the probe failed, so the network counts as having no
						// internet.
						if(!checkInternetReachable())
							return STATE_NO_INTERNET;
						
						return STATE_CONNECTED;
					}
					
					// An active network exists but is unavailable or not connected.
					return STATE_DISCONNECTED;
				}
			}
		} catch (Exception e) {
			// Any exception, including one thrown while probing, maps to STATE_UNKNOWN.
			return STATE_UNKNOWN;
		}
		return STATE_UNKNOWN;
	}
	
	private static boolean checkInternetReachable()
	{
		// Declared outside the try so finally can disconnect it whether connect succeeded or
		// threw.
		HttpURLConnection con = null;
		try 
		{
			URL url = new URL("http://www.baidu.com");
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(connectTimeoutMs);
			// No response is read; reachable means connect returned without an IOException.
			con.connect();
		} catch (IOException e) 
		{
			return false;
		} finally
		{
			if (con != null)
				con.disconnect();
		}
		return true;		
	}
	
    public static boolean isMobileNetwork(Context context) {  
    	ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();    
		return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE;
	}
	
	public static boolean isWifiNetwork(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();    
		return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}	
	
    /**
     * Compares only the subtype against EDGE, GPRS and CDMA; the network type itself is not
     * checked.
     */
    public static boolean is2GNetwork(Context context) {  
    	ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();    
		return activeNetInfo != null && (activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE || activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS || activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA);
	}	
    
    /**
     * True if the active network of any type is CONNECTED, or if telephony reports UMTS even with
     * no connected active network.
     */
    public static boolean isConnectedOr3G(Context context) {
    	ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
    	return (conn.getActiveNetworkInfo() != null && conn.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED) || tel.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS;    	
    }
    
    /**
     * Returns the first non-loopback address in interface enumeration order, which may be IPv6;
     * null if none is found or enumeration throws.
     */
    public static String getLocalIpAddress() {
    	try {
    		for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
    				en.hasMoreElements();) {
    			NetworkInterface intf = en.nextElement();
    			for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
    					enumIpAddr.hasMoreElements();) {
    				InetAddress inetAddress = enumIpAddr.nextElement();
    				if (!inetAddress.isLoopbackAddress()) {
    					return inetAddress.getHostAddress();
    				}
    			}
    		}
    	} catch (SocketException ex) {
    	} catch (Exception e) {

    	}
    	return null;
    }
    
    /**
     * Passes the telephony device id through unchanged, null included.
     */
    public static String getDeviceId2(Context context) {
    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	return tm.getDeviceId();
    }    
    
    // Left-pads the subscriber id with zeros to 16 characters.
    public static String getImsi(Context context) {
    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	String subscriberId = tm.getSubscriberId();
    	if (subscriberId == null)
    		return null;
    	// A 15-character id gets one leading zero; an id of 16 or more characters skips the loop
    	// and is returned as is.
    	int subscriberIdLen = subscriberId.length();
    	
    	String prePad = new String();
    	for (int i = 0; i < 16 - subscriberIdLen; i++)
    		prePad += '0';
    	
    	return prePad.length() > 0 ? (prePad + subscriberId) : subscriberId;
    }
    
    // Returns the local IP address without separators; on Wi-Fi each octet is zero-padded to three digits.
    public static String getIpAddressString(Context context) {
    	
		// The WifiInfo int holds the first octet in its lowest byte, so bytes are taken low to
		// high; 0x0501A8C0 gives "192168001005".
		if (isWifiNetwork(context)) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				int ip = wifiInfo.getIpAddress();
				return String.format("%03d", ip&0xff)
						+ String.format("%03d", ip>>8&0xff) 
						+ String.format("%03d", ip>>16&0xff)
						+ String.format("%03d", ip>>24&0xff); 
			}
			
			// On Wi-Fi, missing connection info returns null without trying the interface scan
			// below.
			return null;
		}

    	try {
    		for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
    				en.hasMoreElements();) {
    			NetworkInterface intf = en.nextElement();
    			for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
    					enumIpAddr.hasMoreElements();) {
    				InetAddress inetAddress = enumIpAddr.nextElement();
    				if (!inetAddress.isLoopbackAddress()) {
    					String ip = inetAddress.getHostAddress();
    					String[] ipArr = ip.split("\\.");
    					String ret = "";
    					for (int i = 0; i < ipArr.length; i++) {
    						ret += ipArr[i];
    					}
    					
    					return ret;
    				}
    			}
    		}
    	} catch(Exception ex){}
    	return null;
    }
    
    /**
     * Returns the Wi-Fi MAC without colons, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff", or null
     * when it cannot be read.
     */
    public static String getMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			Log.d("demogame Netstatus", "WIFI MANAGER IS NULL");
			return null;
		}
		
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo == null) {
			return null;
		}
		
		String address = wifiInfo.getMacAddress();
		// address为空表示wifi未开启，此时需要开启wifi，再进行一次查询
		if (address == null) {
			boolean isWifiEnabled = wifiManager.isWifiEnabled();
			if (isWifiEnabled)	// enabled但获取不到MAC地址，直接返回不再查询
				return null;
			
			// Wi-Fi is switched on only for this lookup; each exit after this point switches it
			// back off.
			wifiManager.setWifiEnabled(true);
			
			wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo == null) {
				wifiManager.setWifiEnabled(false);
				Log.d("demogame Netstatus", "WIFE INFO IS NULL");
				return null;
			}
			
			// At most 100 reads; the loop stops at the first non-null address.
			for (int i = 0; i < 100; i++) {
				address = wifiInfo.getMacAddress();	// 尝试100次快速查找
				if (address != null)
					break;
			}
			
			wifiManager.setWifiEnabled(false);
			
			if (address == null) {
				Log.d("demogame Netstatus", "MAC Address IS NULL");
				return null;
			}
		}
		
		String[] addrArr = address.split(":");
		String ret = "";
		for (int i = 0; i < addrArr.length; i++) {
			ret += addrArr[i];
		}
		
		return ret;
	}
}
