/*
 * Copies plain text to the system clipboard and reads text back from it. From Honeycomb on it uses
 * the ClipData-based android.content.ClipboardManager, and before that the older
 * android.text.ClipboardManager. Both methods look up the service from the given Context on every
 * call.
 */
package com.dravilix.base.utils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

@SuppressLint("NewApi") 
public class ClipboardUtils {
	@SuppressWarnings("deprecation")
	public static void setClipboardText(Context context,String text){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			android.content.ClipboardManager clip = (android.content.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			 // The clip gets a null label and replaces whatever the clipboard held before.
			 clip.setPrimaryClip(ClipData.newPlainText(null, text));
	    } else {
	    	android.text.ClipboardManager clip = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	    	clip.setText(text);
	    }
	}
	
	public static String getClipboardText(Context context,String text){
		// Stays null when the clipboard is empty or holds no text, so callers must handle a null
		// result.
		String result = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			android.content.ClipboardManager clip = (android.content.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			if ((clip.hasPrimaryClip()) && (clip.getPrimaryClip().getItemCount() > 0)) {
				// Only the first item is read, and any further items in a multi-item clip are
				// ignored.
				ClipData.Item item = clip.getPrimaryClip().getItemAt(0);
				// Items holding a URI or an intent carry no text
				CharSequence clipText = item.getText();
				result = clipText == null ? null : clipText.toString();
			}
			
		} else {
			android.text.ClipboardManager clip = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clip.hasText()) {
				result = clip.getText().toString();
			}
		}
		return result;
	}
}
