/*
 * Holds the openbrowser entry of the startup-ad reply; it is Serializable so it can be put in an
 * Intent or Bundle, and it starts with status false and type 1.
 */
package com.dravilix.topvideo.core.spread.model;

import com.dravilix.base.utils.json.BaseJsonData;

import java.io.Serializable;

public class SpreadInfo implements BaseJsonData, Serializable {

	public boolean status = false;
	public String url;
	public String vertify;
	public int type = 1;
	public String ip;

	@Override
	public String toString() {
		return "status = " + status + "  url = " + url + " vertify = " + vertify + " type = " + type + " ip = " + ip;
	}

}
