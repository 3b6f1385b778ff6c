/* Stand-in for the device SDK's BLIrdaConLib, the air-conditioner IR code library (see README, stubs/).
   A code file is text, one "key=value" a line: name, status, mode, windspeed (comma-separated value lists),
   windirect (count), temperature (min,max). An IR code it makes: [0x26][repeat 0][length 2][frequency][key]
   [status][mode][temperature][wind speed][hour][minute][model id 2]. */
package cn.com.broadlink.blirdaconlib;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

import stubs.lan.Bytes;

public class BLIrdaConLib {

    private static int[] ints(Properties p, String key) {
        String v = p.getProperty(key, "").trim();
        if (v.isEmpty()) return new int[0];
        String[] s = v.split(",");
        int[] r = new int[s.length];
        for (int i = 0; i < s.length; i++) r[i] = Integer.parseInt(s[i].trim());
        return r;
    }

    /** null when the file can't be read. */
    public BLIrdaConProduct irda_con_get_info(String path) {
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(path), Bytes.UTF8)) {
            p.load(r);
        } catch (Exception e) {
            return null;
        }
        BLIrdaConProduct c = new BLIrdaConProduct();
        c.name = p.getProperty("name", "");
        c.status = ints(p, "status");
        c.mode = ints(p, "mode");
        c.windspeed = ints(p, "windspeed");
        c.status_count = c.status.length;
        c.mode_count = c.mode.length;
        c.windspeed_count = c.windspeed.length;
        c.windirect_count = Integer.parseInt(p.getProperty("windirect", "0").trim());
        int[] t = ints(p, "temperature");
        c.min_temperature = t.length > 0 ? t[0] : 16;
        c.max_temperature = t.length > 1 ? t[1] : 30;
        return c;
    }

    /** key: 0 power, 1 mode, 2 temperature up, 3 down, 4 wind speed; null when the file can't be read. */
    public byte[] irda_low_data_output(String path, int key, int frequency, BLIrdaConState s) {
        BLIrdaConProduct c = irda_con_get_info(path);
        if (c == null) return null;
        return new Bytes().u8(0x26).u8(0).u16(10).u8(frequency).u8(key).u8(s.status).u8(s.mode).u8(s.temperature).u8(s.wind_speed)
                .u8(s.hour).u8(s.minute).u16(c.name.hashCode()).bytes();
    }

    /** The cloud service's answer: [count][count * (name length, name, url length 2, url)]. */
    public BLIrdaConMatchClass irda_con_match(byte[] data) {
        Bytes b = new Bytes(data, 0);
        BLIrdaConMatchClass m = new BLIrdaConMatchClass();
        m.count = b.u8();
        m.name = new String[m.count];
        m.url = new String[m.count];
        for (int i = 0; i < m.count; i++) {
            m.name[i] = new String(b.raw(b.u8()), Bytes.UTF8);
            m.url[i] = new String(b.raw(b.u16()), Bytes.UTF8);
        }
        return m;
    }
}
