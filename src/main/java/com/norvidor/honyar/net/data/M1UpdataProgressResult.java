/*
 * Holds three integer upgrade values: download_done, upgrade_rate and upgrade_status. Each is zero
 * until set, and nothing here checks their ranges.
 */
package com.norvidor.honyar.net.data;

public class M1UpdataProgressResult {
	private int download_done;
	private int upgrade_rate;
	private int upgrade_status;

	public int getUpgrade_status() {
		return upgrade_status;
	}

	public void setUpgrade_status(int upgrade_status) {
		this.upgrade_status = upgrade_status;
	}

	public int getUpgrade_rate() {
		return upgrade_rate;
	}

	public void setUpgrade_rate(int upgrade_rate) {
		this.upgrade_rate = upgrade_rate;
	}

	public int getDownload_done() {
		return download_done;
	}

	public void setDownload_done(int download_done) {
		this.download_done = download_done;
	}

}
