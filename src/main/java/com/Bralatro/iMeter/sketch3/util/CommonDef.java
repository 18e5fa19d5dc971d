/*
 * Fixed stroke widths for three pen sizes and three eraser sizes; the large eraser is wider than
 * the large pen.
 */
package com.Bralatro.iMeter.sketch3.util;

/**
 * 一些基本值
 *
 */
public class CommonDef {

	public static final int SMALL_PEN_WIDTH = 5;
	
	public static final int MIDDLE_PEN_WIDTH = 10;
	
	public static final int LARGE_PEN_WIDTH = 15;
	
	public static final int SMALL_ERASER_WIDTH = 5;
	
	public static final int MIDDLE_ERASER_WIDTH = 10;
	
	public static final int LARGE_ERASER_WIDTH = 20;

}
