/*
 * Adds a separate fullData field for the parsed payload. getData and setData use fullData, not the
 * inherited data field, which EncryptJsonParser fills with the still-encrypted text.
 */
package com.dravilix.topvideo.core.api.json.encrypt;

import com.dravilix.base.utils.json.BaseResult;

/**
 * The whole answer: the ok flag and reason of the envelope with its data decrypted and parsed
 * (an object, or a list for {@link EncryptJsonParser.TargetType#LIST}).
 */
public class BaseFullDataResult<T> extends BaseResult {

    private T fullData;

    public T getData() {
        return fullData;
    }

    public void setData(T data) {
        this.fullData = data;
    }

    @Override
    public String toString() {
        return "BaseFullDataResult{ok=" + ok + ", reason=" + reason + ", data=" + fullData + "}";
    }
}
