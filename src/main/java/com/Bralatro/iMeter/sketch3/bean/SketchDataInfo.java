/*
 * Holds four strings of a measured line. The fields are public and start as null; the class adds
 * only getters.
 */
package com.Bralatro.iMeter.sketch3.bean;

/**
 * a measured line of an old sketch (sketchDataInfoTable)
 */
public class SketchDataInfo {
	public String itemName;
	public String description;
	public String measureData;
	public String gradient;

	public String getItemName() {
		return itemName;
	}

	public String getDescription() {
		return description;
	}

	public String getMeasureData() {
		return measureData;
	}

	public String getGradient() {
		return gradient;
	}
}
