/* Part of the device-SDK stand-in (see README, stubs/): the SP16 socket (20314), a Honyar plug with an IR sender for
   the cloud IR library. Besides the plug's frames it takes V2 frames of cmd 5, payload [op][..]: 01 send an IR code
   ([zip][code]), 02 enter learning, 03 ask for the learned code, 04 leave learning. It answers [op][01] (done) or
   [op][00]; a learned code comes as [03][01][code]. Once learning has started the next code of the settings' "learn"
   list (the presses of the user's remote, in turn) is there; every code sent out is recorded in "sent" (hex, zip
   byte first). */
package stubs.lan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class IrPlug extends Plug {
    private final List<String> learn = new ArrayList<String>();
    private int nextLearn;
    private boolean learning;
    public final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    IrPlug(JsonObject o) {
        super(o);
        if (o.has("learn")) for (JsonElement e : o.getAsJsonArray("learn")) learn.add(e.getAsString());
    }

    @Override
    byte[] frame(int cmd, byte[] p) {
        if (cmd != 5 || p.length == 0) return super.frame(cmd, p);
        int op = p[0];
        Bytes r = new Bytes().u8(op).u8(1);
        if (op == 1 && p.length > 2) sent.add(Bytes.hex(p).substring(2));
        else if (op == 2) learning = true;
        else if (op == 4) learning = false;
        else if (op == 3 && learning && !learn.isEmpty()) {
            learning = false;
            r.raw(Bytes.fromHex(learn.get(nextLearn++ % learn.size())));
        } else return Bytes.frame(cmd, new byte[] {(byte) op, 0});
        return Bytes.frame(cmd, r.bytes());
    }
}
