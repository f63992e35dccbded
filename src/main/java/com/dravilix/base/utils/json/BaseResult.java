/*
 * Plain JSON result holder with a success flag, a reason text and a data string.
 */
package com.dravilix.base.utils.json;

public class BaseResult implements BaseJsonData{

	public boolean ok;
    public String reason;
    public String data;

}
