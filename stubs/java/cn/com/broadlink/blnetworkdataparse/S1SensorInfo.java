/* Stand-in for the device SDK's S1SensorInfo: one sensor paired with an S1 alarm host (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class S1SensorInfo implements Serializable {
    long device_id;
    long vendor_id;
    long product_id;
    long private_key;
    long index;
    byte[] name;
    int alarm;
    int protect;
    int use;
    int apply;
    ArrayList<S1SubSensorInfo> sub = new ArrayList<S1SubSensorInfo>();
    public long getDevice_id() { return device_id; }
    public void setDevice_id(long device_id) { this.device_id = device_id; }
    public long getVendor_id() { return vendor_id; }
    public void setVendor_id(long vendor_id) { this.vendor_id = vendor_id; }
    public long getProduct_id() { return product_id; }
    public void setProduct_id(long product_id) { this.product_id = product_id; }
    public void setPrivate_key(long private_key) { this.private_key = private_key; }
    public long getIndex() { return index; }
    public byte[] getName() { return name; }
    public void setName(byte[] name) { this.name = name; }
    public int getAlarm() { return alarm; }
    public void setAlarm(int alarm) { this.alarm = alarm; }
    public int getProtect() { return protect; }
    public void setProtect(int protect) { this.protect = protect; }
    public int getUse() { return use; }
    public void setUse(int use) { this.use = use; }
    public int getApply() { return apply; }
    public void setApply(int apply) { this.apply = apply; }
    public ArrayList<S1SubSensorInfo> getSub() { return sub; }
    public void setSub(ArrayList<S1SubSensorInfo> sub) { this.sub = sub; }
}
