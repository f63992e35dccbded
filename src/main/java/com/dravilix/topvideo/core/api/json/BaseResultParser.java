/*
 * An IDataParser that turns the answer text into an instance of the class given to the
 * constructor, through the shared JacksonUtils and with no decryption step.
 */
package com.dravilix.topvideo.core.api.json;

import com.dravilix.base.utils.http.IDataParser;
import com.dravilix.base.utils.json.JacksonUtils;

/**
 * Parses a plain (not encrypted) answer, usually the {ok, reason, data} envelope, into the given
 * class; null when the answer is not such JSON.
 */
public class BaseResultParser<T> implements IDataParser {

    private final Class<T> clazz;

    public BaseResultParser(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T parseData(String data) {
        return JacksonUtils.shareJacksonUtils().parseJson2Obj(data, clazz);
    }
}
