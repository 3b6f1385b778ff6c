/*
 * Packages this app's shared data as a zip file, exposes it through an HTTP service, and answers
 * UDP discovery packets with the phone's brand and model. creatZipFile writes the JSON files and
 * zips the shared folder to ZIP_PATH. startHttpService points HttpService at that path, starts the
 * service and launches a monitor thread on a fixed UDP port. stopHttpService stops both. The
 * caller's thread and the monitor thread share socket and inMonitor, and ZIP_PATH is only filled
 * by creatZipFile.
 */
package com.norvidor.honyar.datashare;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Log;

import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.receiver.HttpService;
import com.norvidor.honyar.udp.NetHead;
import com.norvidor.honyar.udp.Other;
import com.norvidor.honyar.udp.SocketSendData;
import com.norvidor.honyar.udp.UDPAccesser;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class PutOutDataUnit {

	/**
	 * Single path used both as the zip target in creatZipFile and as the web root in
	 * startHttpService.
	 */
	private static final String ZIP_PATH = Settings.CACHE_PATH + File.separator + "temp.zip";
	
	private JsonAndDBUnit mJsonAndDBUnit;
	private Context mContext;
	
	private Intent mHttpService;
	
	public PutOutDataUnit(Context context) {
		mContext = context;
		mJsonAndDBUnit = new JsonAndDBUnit(context);
	}
	
	/**
	 * JSON generation runs first so the zip holds the files just written; zip errors are only
	 * printed, so callers get no signal of failure.
	 */
	public void creatZipFile() {
		//先生成所有的json文件
		mJsonAndDBUnit.creatAllJsonFile();
		
		//再进行压缩
		try {
			ZipUnit.ZipFolder(Settings.SHARED_PATH, ZIP_PATH);
			Log.i("----------------->Zip", "ok");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private DatagramSocket socket;
	/**
	 * Loop condition for UDPMonitorThread; only stopHttpService clears it.
	 */
	boolean inMonitor = false;
	private UDPMonitorThread mUDPMonitorThread;
	
	/**
	 * The service starts on every call, but the socket and thread are created only while no
	 * monitor thread exists; if binding fails, socket stays null and the thread exits on its first
	 * pass.
	 */
	public void startHttpService() {
		HttpService.WEBROOT = ZIP_PATH;
		mHttpService = new Intent(mContext, HttpService.class);
		mContext.startService(mHttpService);
		
		if(mUDPMonitorThread == null) {
			try {
				socket = new DatagramSocket(48831);
			} catch (SocketException e) {
				e.printStackTrace();
			}
			inMonitor = true;
			mUDPMonitorThread = new UDPMonitorThread();
			mUDPMonitorThread.start();
		}
	}
	/**
	 * Does nothing unless startHttpService ran. Interrupting does not wake a blocked receive;
	 * closing the socket makes receive throw, after which the loop sees inMonitor false and ends.
	 */
	public void stopHttpService() {
		if(mContext != null && mHttpService != null) {
			mContext.stopService(mHttpService);
			
			if(mUDPMonitorThread != null) {
				inMonitor = false;
				mUDPMonitorThread.interrupt();
				mUDPMonitorThread = null;
				
				if (socket != null)
					socket.close();
				socket = null;
			}
		}
	}
	
	/**
	 * The header carries the local Wi-Fi IP in hex form, a fixed port converted by Other helpers,
	 * and the message type; a null order becomes empty, and udpAccesser.checkSum turns the text
	 * into the bytes to send.
	 */
	public SocketSendData getHttpSendData(UDPAccesser udpAccesser, String orderTpye,
			String order) {
		NetHead head = new NetHead();
		String ip = ipString();
		if(ip != null && ip.length() > 0)
			head.localIp = ip;
		head.localPort = Other.Hexbackrow(Other.tenTo16(48815));//端口号代表某一个内容
		head.msg_type = orderTpye;
		if (order == null)
			order = "";
		String cmd = head.getNetHeadString() + order;
	
		return udpAccesser.checkSum(cmd);
	}
	
	/**
	 * Splits the dotted DHCP address and concatenates Other.tenTo16 of each octet; a parse error
	 * stops the loop and returns whatever was built so far.
	 */
	private String ipString() {
	    WifiManager wifii= (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	    DhcpInfo dhcpInfo = wifii.getDhcpInfo();
	    String[] ipSArray = String.valueOf(Formatter.formatIpAddress(dhcpInfo.ipAddress)).split("[.]");
	    String result = "";
	    try {
	    	for(String ip : ipSArray) {
	    		result += Other.tenTo16(Integer.parseInt(ip));
	    	}
	    } catch (Exception e) {
	    }
		return result;
	}
	
	/*当前手机的厂商+型号  */
	private String getInfo() {  
        return android.os.Build.BRAND + android.os.Build.MODEL;
    }  
	

	class UDPMonitorThread extends Thread {
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		/**
		 * One multicast lock per thread, acquired and released on every loop pass around a single
		 * receive.
		 */
		WifiManager.MulticastLock multicastLock = wifiManager.createMulticastLock("multicastLock");
		@Override
		public void run() {
			while (inMonitor) {
				// A fresh 1024-byte buffer each pass; longer datagrams are truncated to it.
				byte[] data = new byte[1024];
				DatagramPacket packet = new DatagramPacket(data, data.length);
				
				multicastLock.acquire();
				
				if (socket == null) {
					multicastLock.release();
					break;
				} else {
					try {
						socket.receive(packet);
						byte[] receiverDate = packet.getData();
						int receiverLength = packet.getLength();
						UDPAccesser udpAccesser = new UDPAccesser(mContext);
						String result = udpAccesser.parseData(receiverDate, receiverLength);
						Log.i("----------------device_type", "" + (result.length() > 96 ? result.substring(96) : result));
						// Replies only when the parsed text is exactly 104 characters and its last
						// 8, from index 96, equal "01000000"; all other packets are only logged.
						if(result.length() == 104 && result.substring(96).equals("01000000")) {			
							// The reply goes out from a separate unbound socket, closed in finally
							// even when send throws.
							DatagramSocket datagramSocket = new DatagramSocket();
							try {

							String sendData = getInfo();
					        // Payload is brand plus model, encoded by Other.encode and sized to 32
					        // by Other.sendToSize, sent with type "1300".
					        SocketSendData replyData = getHttpSendData(udpAccesser, "1300" , Other.sendToSize(Other.encode(sendData),32));
							String senderIp = packet.getAddress().toString()
									.replace("/", "");
							InetAddress local = InetAddress.getByName(senderIp);
							DatagramPacket replyPacket = new DatagramPacket(
									replyData.getSendDta(), replyData.getLength(),
									local, packet.getPort());
							datagramSocket.send(replyPacket);
							} finally {
								datagramSocket.close();
							}
							
						}
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// Releasing here pairs with the acquire above whether receive or the reply
						// succeeded or threw.
						multicastLock.release();
					}
					
				}
			}
			super.run();
		}
	}
}
