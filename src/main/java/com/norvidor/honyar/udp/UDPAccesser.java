package com.norvidor.honyar.udp;

import android.content.Context;

import java.net.DatagramSocket;

/**
 * Packets of the LAN data-share protocol: a 96-hex-character NetHead followed by the message
 * data, carried as hex text in the app and as bytes on the wire.
 */
public class UDPAccesser {
    /** Byte offset of the NetHead checksum field. */
    private static final int CHECKSUM_OFFSET = 32;

    public UDPAccesser(Context context) {
    }

    /** The first length bytes of data as hex text. */
    public String parseData(byte[] data, long length) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < length; i++) {
            hex.append(String.format("%02x", data[i] & 0xFF));
        }
        return hex.toString();
    }

    public byte[] parseStringToByte(String hex) {
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    /**
     * The packet of cmd (NetHead + data, hex) with its checksum filled in: 0xBEAF plus the sum of
     * all bytes, low byte first.
     */
    public SocketSendData checkSum(String cmd) {
        byte[] packet = parseStringToByte(cmd);
        int sum = 0xBEAF;
        for (byte b : packet) {
            sum += b & 0xFF;
        }
        packet[CHECKSUM_OFFSET] = (byte) sum;
        packet[CHECKSUM_OFFSET + 1] = (byte) (sum >> 8);
        SocketSendData sendData = new SocketSendData();
        sendData.setSendDta(packet);
        sendData.setLength(packet.length);
        return sendData;
    }

    /** A packet of message type msgType with the given data, sent from socket's local port. */
    public SocketSendData getSendData(DatagramSocket socket, String msgType, String data) {
        NetHead head = new NetHead();
        head.localPort = Other.sendToSize(Other.tenTo16_2(socket.getLocalPort()), 2);
        head.msg_type = msgType;
        return checkSum(head.getNetHeadString() + data);
    }
}
