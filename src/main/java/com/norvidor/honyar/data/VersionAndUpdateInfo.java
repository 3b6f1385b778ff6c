/*
 * Holds a server version number, an update path and a current wifi version as plain mutable fields
 * with getters and setters, and does no checking or comparison of them.
 */
package com.norvidor.honyar.data;

public class VersionAndUpdateInfo {

	private int serverVersion;
	private String path ;
	private int wifi_version_now;
	
	/**
	 * //得服务器端存在的最新版本号
	 * @return
	 */
	public int getServerVersion() {
		return serverVersion;
	}
	public void setServerVersion(int serverVersion) {
		this.serverVersion = serverVersion;
	}
	
	/**
	 * 获取升级路径
	 * @return
	 */
	public String getUpdatePath() {
		return path;
	}
	/**
	 * Writes the field named path, while the accessors are named UpdatePath, so a rename has to
	 * cover both names.
	 */
	public void setUpdatePath(String path) {
		this.path = path;
	}
	public int getWifi_version_now() {
		return wifi_version_now;
	}
	public void setWifi_version_now(int wifi_version_now) {
		this.wifi_version_now = wifi_version_now;
	}
	
	
	
	
}
