/*
 * Carries one update time, held as text, on top of the base result fields; it stays null until
 * set.
 */
package com.norvidor.honyar.net.data;

public class M1NetRadioUpdateTimeResult extends HttpBaseResult {
	private String updatetime;

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	
}
