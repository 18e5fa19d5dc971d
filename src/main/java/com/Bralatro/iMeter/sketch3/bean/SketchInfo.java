/*
 * Holds a sketch's id, name, image string and selection flag, each read and written through plain
 * getters and setters with no checks.
 */
package com.Bralatro.iMeter.sketch3.bean;

/**
 * 草图信息类
 */

public class SketchInfo {

	/**草图id*/
	private String sketchId;

	/**草图名*/
	private String sketchName;

	/**草图照片的唯一串*/
	private String bmpUrl;

	/**草图是否被选中*/
	private boolean chosen;

	/**
	 * A new instance reports false here until setChosen changes it.
	 */
	public boolean isChosen() {
		return chosen;
	}
	public void setChosen(boolean chosen) {
		this.chosen = chosen;
	}

	public String getSketchId(){
		return sketchId;
	}
	public void setSketchId(String sketchId){
		this.sketchId = sketchId;
	}
	
	public String getSketchName() {
		return sketchName;
	}
	public void setSketchName(String sketchName) {
		this.sketchName = sketchName;
	}
	
	public String getBmpUrl() {
		return bmpUrl;
	}
	public void setBmpUrl(String bmpUrl) {
		this.bmpUrl = bmpUrl;
	}
}
