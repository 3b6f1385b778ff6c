/*
 * A mutable holder that pairs a byte buffer with a separate length. Nothing here checks that the
 * length matches the buffer.
 */
package com.norvidor.honyar.udp;

public class SocketSendData {
	byte[] sendDta;
	int length;

	public byte[] getSendDta() {
		return sendDta;
	}

	public void setSendDta(byte[] sendDta) {
		this.sendDta = sendDta;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

}
