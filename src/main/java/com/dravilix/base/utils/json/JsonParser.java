/*
 * Connects IDataParser to the shared annotation-aware mapper; empty or unparsable data yields null
 * because JacksonUtils swallows failures.
 */
package com.dravilix.base.utils.json;

import com.dravilix.base.utils.http.IDataParser;

/**
 * Parses a plain JSON answer into an object of the given class.
 */
public class JsonParser implements IDataParser {

    private final Class<?> clazz;

    public JsonParser(Class<?> clazz) {
        this.clazz = clazz;
    }

    @Override
    public Object parseData(String data) {
        return JacksonUtils.shareJacksonUtils().parseJson2Obj(data, clazz);
    }
}
