/* Stand-in for the cloud AC code service the app asks over UDP (see README, stubs/): on 127.0.0.1, a free port;
   start() sets the system properties cloudcode.host/cloudcode.port that the app's CloudCodeCheckoutUnits read.
   A request [0x27][length 2][learned code] is matched against stubs/http/acmatch.json ({"ac":[{"name","url",
   "codes":[hex of the codes that AC's remote sends]}]}): an AC matches when the learned code holds one of its codes.
   The answer is a 48-byte header (status at 34: 0, or -100 for no match; checksum at 32: 0xBEAF + byte sum) and,
   on a match, [count][name length, name, url length 2, url] per AC, which BLIrdaConLib.irda_con_match reads. */
package stubs.http;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.lan.Bytes;

final class CloudCode {
    private CloudCode() {}

    static void start() throws Exception {
        final DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        System.setProperty("cloudcode.host", "127.0.0.1");
        System.setProperty("cloudcode.port", String.valueOf(s.getLocalPort()));
        Thread t = new Thread(new Runnable() {
            public void run() {
                byte[] buf = new byte[2048];
                while (true) {
                    try {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        s.receive(p);
                        byte[] a = answer(new Bytes(java.util.Arrays.copyOf(p.getData(), p.getLength()), 0));
                        s.send(new DatagramPacket(a, a.length, p.getSocketAddress()));
                    } catch (Exception e) {
                        System.err.println("stubs.http cloud code: " + e);
                    }
                }
            }
        }, "stubs.http-cloudcode");
        t.setDaemon(true);
        t.start();
    }

    static byte[] answer(Bytes q) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        if (q.u8() == 0x27) {
            String code = Bytes.hex(q.raw(q.u16()));
            for (JsonElement e : HttpStandIn.json("acmatch.json").getAsJsonArray("ac"))
                for (JsonElement c : e.getAsJsonObject().getAsJsonArray("codes"))
                    if (code.contains(c.getAsString().toLowerCase()) && !found.contains(e)) found.add(e.getAsJsonObject());
        }
        Bytes b = new Bytes().fixed(null, 34).u16(found.isEmpty() ? -100 : 0).fixed(null, 12);
        if (!found.isEmpty()) {
            b.u8(found.size());
            for (JsonObject ac : found) {
                byte[] name = ac.get("name").getAsString().getBytes(HttpStandIn.UTF8);
                byte[] url = ac.get("url").getAsString().getBytes(HttpStandIn.UTF8);
                b.u8(name.length).raw(name).u16(url.length).raw(url);
            }
        }
        byte[] a = b.bytes();
        int sum = 0xBEAF;
        for (byte x : a) sum += x & 0xFF;
        a[32] = (byte) sum;
        a[33] = (byte) (sum >> 8);
        return a;
    }
}
