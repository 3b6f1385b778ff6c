/*
 * Holds a request made of an api id, a command string and a target MAC, all set by the
 * constructor.
 */
package com.norvidor.honyar.entity.send;

import java.io.Serializable;

public class Sp2Refersh implements Serializable{
	private int api_id;
	private String command;
	private String mac;
	public Sp2Refersh(int api_id,String command,String mac){
		this.api_id=api_id;
		this.command=command;
		this.mac=mac;
	}
}
