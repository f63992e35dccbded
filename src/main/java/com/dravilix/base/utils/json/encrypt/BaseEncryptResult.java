/*
 * JSON result holder whose data string doubles as the ciphertext returned to the encryption base
 * class.
 */
package com.dravilix.base.utils.json.encrypt;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * <p>通信加密协议base类</p>
 */
public class BaseEncryptResult extends BaseEncrypt implements BaseJsonData{
	public boolean ok;
    public String reason;
    public String data;
	
	@Override
	public String getCiphertext() {
		return data;
	}
}
