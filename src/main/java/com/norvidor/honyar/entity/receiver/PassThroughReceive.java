/*
 * Carries a received reply as a numeric code, a message and a data string.
 */
package com.norvidor.honyar.entity.receiver;

import java.io.Serializable;

/**
 * 透传接收
 *
 */
public class PassThroughReceive implements Serializable{

	public int code;
	public String msg;
	public String data;
}
