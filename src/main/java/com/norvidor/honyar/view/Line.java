package com.norvidor.honyar.view;

import java.util.ArrayList;

/**
 * The points of one graph line, in drawing order.
 */
public class Line {

	private final ArrayList<LinePoint> mPoints = new ArrayList<LinePoint>();

	public void addPoint(LinePoint point) {
		mPoints.add(point);
	}

	public ArrayList<LinePoint> getPoints() {
		return mPoints;
	}
}
