package com.norvidor.honyar.net.data;

import java.io.Serializable;
import java.util.List;

/**
 * One sub-sensor of a sensor in the cloud catalogue: master "1" marks the one whose state is the
 * sensor's state; type "cont" has a value with a unit, other types name their values in data.
 */
public class S1CloudSubSensorInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String master;
	private String type;
	private String unit;
	private String sub_name;
	private String protect_set;
	private String s1_alarm;
	private String s1_alarm_trend;
	private String s1_alarm_value;
	private String s1_delay;
	private String s1_len;
	private String s1_offset;
	private List<DataInfo> data;

	public String getMaster() {
		return master;
	}

	public String getType() {
		return type;
	}

	public String getUnit() {
		return unit;
	}

	public String getSub_name() {
		return sub_name;
	}

	public String getProtect_set() {
		return protect_set;
	}

	public String getS1_alarm() {
		return s1_alarm;
	}

	public String getS1_alarm_trend() {
		return s1_alarm_trend;
	}

	public String getS1_alarm_value() {
		return s1_alarm_value;
	}

	public String getS1_delay() {
		return s1_delay;
	}

	public String getS1_len() {
		return s1_len;
	}

	public String getS1_offset() {
		return s1_offset;
	}

	public List<DataInfo> getData() {
		return data;
	}

	/** A named value of the sub-sensor, e.g. "open" = "1". */
	public static class DataInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String name;

		private String value;

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

	}

}
