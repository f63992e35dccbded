/*
 * Describes one text watermark as JSON-mapped fields: position and size, styling such as bold,
 * border, drop shadow, font, alignment and gradient colours, the text content with its max_length
 * and title, and hint and cursor colours.
 */
package com.dravilix.topvideo.core.videoeditor.news.model;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

public class TextWaterMarkConfig implements BaseJsonData{

	public int x;
	public int y; 
	public int width;
	public int height;
	public int bold; 
	public int border; 
	public String border_color; 
	public int drop_shadow;
	public String drop_shadow_color; 
	public String content; 
	public int max_length; 
	public int font; 
	public int align;
	
	public String title; 
	
	public List<String> color;  //渐变色
	public int color_direction; //渐变方向
	public int textSize;  //字号
	
	public String hint_color;  //提示颜色
    public String cursor_color; //光标颜色
    
	@Override
	public String toString() {
		// Prints position, size, style, content, max_length, font, align and textSize only; title,
		// color, color_direction, hint_color and cursor_color are left out.
		return "x: " + x
				+ " y: " + y
				+ " width: " + width
				+ " height: " + height
				+ " bold: " + bold
				+ " border: " + border
				+ " border_color: " + border_color
				+ " drop_shadow: " + drop_shadow
				+ " drop_shadow_color: " + drop_shadow_color
				+ " content: " + content
				+ " max_length: " + max_length
				+ " font: " + font
				+ " align: " + align
				+ " textSize: " + textSize;
	}
}
