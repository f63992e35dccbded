/*
 * Produces the square overlay image used as the video watermark. makeOverlay draws the captured
 * title bitmap onto a mutable copy of the template background, at the template's title position,
 * and saves it as a PNG named after the template id. drawTitle renders text from a config with
 * Paint as another way to draw a title.
 */
package com.dravilix.topvideo.core.videoeditor.news;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.dravilix.base.utils.BitmapUtils;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.core.videoeditor.news.model.NewsEffectConfig;
import com.dravilix.topvideo.core.videoeditor.news.model.TextWaterMarkConfig;

/**
 * 快闪水印生成
 */
public class NewsOverlayMaker {
	public static final String TAG = "NewsOverlayMaker";

	public static String getOverlayPath(String id) {
		return AppPaths.IMAGES_DIR + "/" + id + ".png";
	}

	/**
	 * Returns the saved path, or null when effectConfig is null. When bigTitle or cover is null,
	 * the plain background is still saved. The background is copied as mutable ARGB_8888 because a
	 * Canvas can draw only into a mutable bitmap.
	 */
	public static String makeOverlay(String id, Bitmap background, Bitmap cover,
			float ratio, NewsEffectConfig effectConfig) {
		String ret = null;
		Bitmap bkgCpy = background.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bkgCpy);
		if (effectConfig != null) {
			if (effectConfig.bigTitle != null) {
				TextWaterMarkConfig title = effectConfig.bigTitle;
				if (cover != null) {
					// ratio maps screen pixels back to template units. On a 1080 px screen it is
					// 480 / 1080, so a 900 px wide capture becomes 400.
					Bitmap scaled = BitmapUtils.scale(cover, ratio);
					canvas.drawBitmap(scaled, title.x, title.y - title.height / 6, null);
				}
			}
			ret = getOverlayPath(id);
			BitmapUtils.saveBitmap(bkgCpy, ret, 100);
		}
		return ret;
	}

	/**
	 * The text size is the smaller of width and height. align indexes Paint.Align, so 0 is LEFT, 1
	 * is CENTER and 2 is RIGHT, and any other value throws. The border stroke is drawn before the
	 * fill, so the fill covers the inner half of the stroke.
	 */
	private static void drawTitle(Canvas canvas, TextWaterMarkConfig textConfig) {
		if (textConfig != null) {
			int textSize = textConfig.width > textConfig.height ?
					textConfig.height : textConfig.width;
			int color = Color.parseColor(textConfig.color.get(0));
			Paint p = new Paint();
			p.setTextSize(textSize);
			p.setColor(color);
			p.setAntiAlias(true);
			if (textConfig.bold > 0) {
				p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			}
			p.setTextAlign(Paint.Align.values()[textConfig.align]);
			if (textConfig.drop_shadow > 0) {
				p.setShadowLayer(textConfig.drop_shadow, 2, 2,
						Color.parseColor(textConfig.drop_shadow_color));
			}
			Paint pStroke = null;
			if (textConfig.border > 0) {
				pStroke = new Paint();
				pStroke.setAntiAlias(true);
				pStroke.setColor(Color.parseColor(textConfig.border_color));
				pStroke.setTextSize(textSize);
				pStroke.setStyle(Paint.Style.STROKE);
				pStroke.setStrokeWidth(textConfig.border);
				pStroke.setTextAlign(Paint.Align.values()[textConfig.align]);
			}

			if (pStroke != null) {
				canvas.drawText(textConfig.content, (float) textConfig.x,
						(float) (textConfig.y), pStroke);
			}

			canvas.drawText(textConfig.content, (float) textConfig.x,
					(float) (textConfig.y), p);
		}
	}
}
