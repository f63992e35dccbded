/*
 * JSON-mapped description of one watermark image: its file, size, margins, and a gravity code that
 * decides where it lands on a surface of a given size.
 */
package com.dravilix.recorder.core.config;

import com.dravilix.base.utils.json.BaseJsonData;

import org.codehaus.jackson.annotate.JsonProperty;

public class WaterMarkConfig implements BaseJsonData {

	public static final int GRAVITY_TOP_RIGHT = 0;
	public static final int GRAVITY_CENTER = 1;
	public static final int GRAVITY_CENTER_HORIZONTAL = 2;
	public static final int GRAVITY_CENTER_VERTICAL = 3;

	@JsonProperty("margin_right")
	public int marginRight;

	@JsonProperty("margin_top")
	public int marginTop;
	
	@JsonProperty("file_name")
	public String fileName;

	public String md5;

	public int width;
	public int height;
	public int gravity;

	public String path;

	/**
	 * Right-aligned gravities place the right edge marginRight in from the surface edge, and
	 * centered ones centre the image. For example, width 100 on a 480 surface with marginRight 20
	 * gives 360, or 190 when centered. An unknown gravity gives 0.
	 */
	public int getWaterMarkX(int surfaceWidth) {
		int x = 0;
		switch (gravity) {
		case GRAVITY_TOP_RIGHT:
		case GRAVITY_CENTER_VERTICAL:
			x = surfaceWidth - width - marginRight;
			break;
		case GRAVITY_CENTER:
		case GRAVITY_CENTER_HORIZONTAL:
			x = surfaceWidth / 2 - width / 2;
			break;
		}
		return x;
	}

	/**
	 * Top-aligned gravities use marginTop, and centered ones centre vertically using integer
	 * division. An unknown gravity gives 0.
	 */
	public int getWaterMarkY(int surfaceHeight) {
		int y = 0;
		switch (gravity) {
		case GRAVITY_TOP_RIGHT:
		case GRAVITY_CENTER_HORIZONTAL:
			y = marginTop;
			break;
		case GRAVITY_CENTER:
		case GRAVITY_CENTER_VERTICAL:
			y = surfaceHeight / 2 - height / 2;
			break;
		}
		return y;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("WaterMark{");
		builder.append("md5").append(":").append(md5).append(",");
		builder.append("marginRight").append(":").append(marginRight).append(",");
		builder.append("marginTop").append(":").append(marginTop).append(",");
		builder.append("width").append(":").append(width).append(",");
		builder.append("height").append(":").append(height).append(",");
		builder.append("path").append(":").append(path).append("}");
		return builder.toString();
	}

}
