package com.norvidor.datapassthroughtimerparse;

import java.io.ByteArrayOutputStream;

/**
 * Builds and reads the payloads of a Wi-Fi module's own timers (sent with
 * BLNetworkParser.setTimeData). Payload = [operation][body]; the module answers [operation][...].
 * <ul>
 * <li>1 list: reply [1][n][n task records]</li>
 * <li>2 add / 3 edit: [op][task record]; reply [op][slot index]</li>
 * <li>4 delete: [4][type][index][count]</li>
 * </ul>
 * Task record: index, enable, onOrOff, hour, minute, week flags (bit i = week[i]), command length,
 * command bytes.
 */
public class ModuleTimerParse {
    private static final int LIST = 1, ADD = 2, EDIT = 3, DELETE = 4;
    private static ModuleTimerParse instance;

    public static synchronized ModuleTimerParse getInstance() {
        if (instance == null) {
            instance = new ModuleTimerParse();
        }
        return instance;
    }

    public byte[] queryAllTimerList() {
        return new byte[] {LIST};
    }

    public byte[] addPeriodTask(PeriodInfo info) {
        return record(ADD, info);
    }

    public byte[] editPeriodTask(PeriodInfo info) {
        return record(EDIT, info);
    }

    /** type: 2 weekly tasks, 0 one-shot tasks; count: how many slots from index on. */
    public byte[] deleteTimerTask(int type, int index, int count) {
        return new byte[] {DELETE, (byte) type, (byte) index, (byte) count};
    }

    /**
     * Reads the reply to queryAllTimerList. The screens pass the record version they expect (10 in
     * the lists, 12 in the editors); both read the same records. Null when data is no list reply.
     */
    public AllTimerListResult parseAllTimerList(byte[] data, int version) {
        if (data == null || data.length < 2 || data[0] != LIST) {
            return null;
        }
        AllTimerListResult result = new AllTimerListResult();
        int pos = 2;
        for (int n = data[1] & 0xFF; n > 0 && pos + 7 <= data.length; n--) {
            PeriodInfo info = new PeriodInfo();
            info.setIndex(data[pos] & 0xFF);
            info.setEnable(data[pos + 1] & 0xFF);
            info.setOnOrOff(data[pos + 2] & 0xFF);
            info.setHour(data[pos + 3] & 0xFF);
            info.setMinute(data[pos + 4] & 0xFF);
            int[] week = new int[7];
            for (int i = 0; i < 7; i++) {
                week[i] = (data[pos + 5] >> i) & 1;
            }
            info.setWeek(week);
            int len = Math.min(data[pos + 6] & 0xFF, data.length - pos - 7);
            byte[] cmd = new byte[len];
            System.arraycopy(data, pos + 7, cmd, 0, len);
            info.setCmd(cmd);
            result.getPeriodList().add(info);
            pos += 7 + len;
        }
        return result;
    }

    private byte[] record(int op, PeriodInfo info) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int week = 0;
        for (int i = 0; info.getWeek() != null && i < info.getWeek().length && i < 7; i++) {
            if (info.getWeek()[i] == 1) {
                week |= 1 << i;
            }
        }
        byte[] cmd = info.getCmd() == null ? new byte[0] : info.getCmd();
        out.write(op);
        out.write(info.getIndex());
        out.write(info.getEnable());
        out.write(info.getOnOrOff());
        out.write(info.getHour());
        out.write(info.getMinute());
        out.write(week);
        out.write(cmd.length);
        out.write(cmd, 0, cmd.length);
        return out.toByteArray();
    }
}
