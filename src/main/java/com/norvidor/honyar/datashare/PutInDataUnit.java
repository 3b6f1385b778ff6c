/*
 * Imports shared data from another device on the local network. searchDevice broadcasts a UDP
 * query, collects the devices that answer, and lists them in a dialog; picking one downloads a zip
 * over HTTP from that device, and a successful download unpacks it into the cache directory and
 * resets the database and application data. Each step is an AsyncTask started from the previous
 * one's onPostExecute on the UI thread, and each shows a progress dialog on mContext. The download
 * and unpack steps meet only through the fixed file CACHE_PATH/temp.zip.
 */
package com.norvidor.honyar.datashare;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.udp.Other;
import com.norvidor.honyar.udp.SocketSendData;
import com.norvidor.honyar.udp.UDPAccesser;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.lib.net.DownLoadAccessser;
import com.norvidor.lib.net.DownloadParameter;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * 导入数据
 *
 */
public class PutInDataUnit {

	private JsonAndDBUnit mJsonAndDBUnit;
	private Context mContext;
	private BitmapUtils mBitmapUtils;
	public PutInDataUnit(Context context){
		mContext = context;
		mJsonAndDBUnit = new JsonAndDBUnit(mContext);
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(mContext);
	}
	
	/**
	 * Returns at once; the result arrives later as a picker dialog or a toast shown by the task.
	 */
	public void searchDevice(){
		//广播
		new UDProadCastThreadTask().execute();
	}
	
	/**
	 * Treats two entries as the same device when their IP strings are equal, ignoring name and
	 * port.
	 */
	private boolean checkIsExit(List<SearchData> list,SearchData searchData){
		for(SearchData node:list){
			if(node.getIp().equals(searchData.getIp())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Labels are built in list order, so the position passed to onClick indexes the same entry in
	 * list.
	 */
	private void showSearchDialog(final List<SearchData> list){
		String[] itemStr = new String[list.size()];
		for(int i = 0 ; i < list.size();i++){
			itemStr[i] = list.get(i).getName();
		}
		BLListAlert.showAlert(mContext,this.mContext.getString(R.string.serach_share_device),
				itemStr, null, new BLListAlert.OnAlertSelectId(){

					@Override
					public void onClick(int postion) {
						if(postion<list.size()){
							new DownLoadFileTask().execute("http://"+list.get(postion).getIp()+":"+list.get(postion).getPort()+"/");
						}
					}
					
				}, null)
				  .show();
	}
	
	/**
	 * Reads the same CACHE_PATH/temp.zip that DownLoadFileTask saves to, so it must run only after
	 * a download has finished writing it.
	 */
	public void parseZipToDB(){
		new PasreZipTask().execute(Settings.CACHE_PATH+File.separator+"temp.zip");
	}
	
	/**
	 * Expects params[0] to be the base URL, and reports false both for a failed download and for a
	 * null result.
	 */
	class DownLoadFileTask extends AsyncTask<String, Integer, Boolean>{

		ProgressDialog progressDialog;
		DownLoadAccessser mDownLoadAccessser;
		@Override
		protected void onPreExecute() {
			mDownLoadAccessser = new DownLoadAccessser(mContext);
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(mContext.getString(R.string.down_data));
			progressDialog.setMax(100);
			progressDialog.show();
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			DownloadParameter downloadParameter = new DownloadParameter();
			// The save path must stay equal to the one parseZipToDB passes to PasreZipTask.
			downloadParameter.setSaveFilePath(Settings.CACHE_PATH+File.separator+"temp.zip");
			downloadParameter.setTempFilePath(Settings.TEMP_PATH+File.separator+"temp.zip");
			mDownLoadAccessser.setOnProgressListener(new DownLoadAccessser.OnProgressListener() {
				
				@Override
				public void onProgress(long currLen, long totalLen) {
					// Converts bytes to a percentage: 150 of 600 bytes gives 150*100/600 = 25.
					// Multiplying before dividing keeps the long arithmetic from truncating to 0.
					publishProgress((int)(currLen*100/totalLen));
				}
			}, 300);
			Boolean success = mDownLoadAccessser.execute(params[0], downloadParameter);
			// Fills the bar to 100 whatever the outcome, just before the dialog is dismissed.
			publishProgress(100);
			// Removes any SharedData folder left in the cache by an earlier import before the new
			// zip is unpacked there; this step runs even when the download failed.
			FileUtils.deleteFile(new File(Settings.CACHE_PATH+File.separator+"SharedData"));
			return success !=null?success:false;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			progressDialog.dismiss();
			// On success the next task starts here on the UI thread, where AsyncTask must be
			// executed.
			if(success){
				parseZipToDB();
			}else{
				Toast.makeText(mContext, mContext.getString(R.string.err_get_data_fial), Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(success);
		}
		
	}
	
	
	/**
	 * Each round opens a new socket, broadcasts one query, reads replies until 500 ms pass with
	 * none, closes the socket and sleeps 1 s. Rounds stop after a round that got a valid reply,
	 * after a cancel, or once more than 10 s have passed since the start.
	 */
	class UDProadCastThreadTask extends AsyncTask<Void, Void, Void>{

		MyProgressDialog progressDialog;
		UDPAccesser udpAccesser = new UDPAccesser(mContext);
		/**
		 * Cleared by the cancel listener on the UI thread or by a valid reply, and in either case
		 * the loop ends after the current round.
		 */
		boolean inMonitor = true;
		long startTime;
		DatagramSocket socket;
		private List<SearchData> list = new ArrayList<SearchData>();
		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.createDialog(mContext);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(mContext.getString(R.string.serach_devices));
			progressDialog.show();
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					inMonitor = false;
				}
			});
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			startTime = System.currentTimeMillis();
			while(inMonitor){
				try {
					socket = new DatagramSocket();
					SocketSendData sendData = udpAccesser.getSendData(socket, "1200", "01000000");
					// The broadcast address can be overridden with the datashare.broadcast system
					// property and otherwise defaults to the limited broadcast address.
					InetAddress address = InetAddress.getByName(System.getProperty("datashare.broadcast", "255.255.255.255"));
	                DatagramPacket sendPacket = new DatagramPacket(sendData.getSendDta(), sendData.getLength(), address, 48831);
	                socket.send(sendPacket);
	                // After 500 ms with no packet, receive throws SocketTimeoutException, an
	                // IOException, and the inner catch turns it into a break; that is the only
	                // exit from the inner loop.
	                socket.setSoTimeout(500);
	                byte[] buff = new byte[1024];
	                DatagramPacket daPacket = new DatagramPacket(buff, buff.length);
	                // Keeps reading after a valid reply, so other devices that answer in the same
	                // window are also collected.
	                while(true){
					try {
						socket.receive(daPacket);
						byte[] receivedData = daPacket.getData();
						long length = daPacket.getLength();
						String result = udpAccesser.parseData(receivedData, length);
						 // Only a parsed reply of exactly 160 characters counts as a device, and
						 // its name is decoded from character 96 onward; replies of any other
						 // length are ignored.
						 if(result.length()==160){
		                    	//保存名称、IP、端口
		                    	SearchData searchData = new SearchData();
		                    	searchData.setName(Other.decode(result.substring(96)));
		                    	// Drops the leading slash of the "/address" text that
		                    	// InetAddress.toString gives when no host name is attached.
		                    	searchData.setIp(daPacket.getAddress().toString().replace("/", ""));
		                    	// Sets the HTTP download port, which differs from the 48831 port
		                    	// the query is broadcast to.
		                    	searchData.setPort(48815);
		                    	if(!checkIsExit(list, searchData)){
		                    		list.add(searchData);
		                    	}
		                    	inMonitor = false;
		                    }
					} catch (IOException e1) {
						e1.printStackTrace();
						break;
					}
	              }
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if(socket != null){
						socket.close();
					}
				}
				// This check comes after a round's receive phase and before its 1 s sleep, so the
				// search can run past 10 s by part of a round plus that sleep.
				if(System.currentTimeMillis() - startTime >10000){
					inMonitor = false;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		protected void onPostExecute(Void b) {
			progressDialog.dismiss();
			// An empty list means no valid reply arrived, whether the search timed out or was
			// cancelled, and it shows a toast instead of the picker.
			if(list.isEmpty()){
				Toast.makeText(mContext, R.string.no_share_device, Toast.LENGTH_SHORT).show();
			}else{
				showSearchDialog(list);
			}
			super.onPostExecute(b);
		}
		
	}
	
	class PasreZipTask extends AsyncTask<String, Void, Void>{

		MyProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.createDialog(mContext);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(mContext.getString(R.string.parse_data));
			progressDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			// If unzipping throws, resetDB is skipped, while resetApplactionData below still runs.
			try {
				ZipUnit.upZipFile(params[0], Settings.CACHE_PATH);
				mJsonAndDBUnit.resetDB();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mJsonAndDBUnit.resetApplactionData();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Clears both bitmap caches after the import, so images are loaded again rather than
			// served from the cache.
			mBitmapUtils.clearCache();
			mBitmapUtils.clearMemoryCache();
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
	}
	
}
