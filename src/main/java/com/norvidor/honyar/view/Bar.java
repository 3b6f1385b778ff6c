package com.norvidor.honyar.view;

/**
 * One bar of a BarGraph: its value and the label under it.
 */
public class Bar {

	private String name;
	private float value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}
}
