/*
 * Builds a send request for a device MAC. api_id is 9000 unless passed in; the byte-array
 * constructor fixes format to "bytes" and fills dataByte instead of data.
 */
package com.norvidor.honyar.entity.send;

/**
 * 透传发送
 *
 */
public class PassThroughSend {
	private int api_id=9000;
	private String mac;
	private String format;
	private String data;
	private byte[] dataByte;
	public PassThroughSend(String mac,String format,String data){
		this.mac=mac;
		this.format=format;
		this.data=data;
	}
	public PassThroughSend(int api_id,String mac,String format,String data){
		this.api_id=api_id;
		this.mac=mac;
		this.format=format;
		this.data=data;
	}
	public PassThroughSend(String mac,byte[] data){
		this.mac=mac;
		this.format="bytes";
		this.dataByte=data;
		
	}
}
