/*
 * Base type for extra upload data that Jackson writes with a "type" property naming the subclass,
 * so UploadStatInfo is tagged "UploadStatInfo" and read back as that class; toString prints JSON.
 */
package com.dravilix.topvideo.core.user.data;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.base.utils.json.JacksonUtils;

import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

@JsonSubTypes({
        @JsonSubTypes.Type(name = "UploadStatInfo", value = UploadStatInfo.class)
})
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, property = "type", use = JsonTypeInfo.Id.NAME)
public class BaseUploadExtra implements BaseJsonData {

    @Override
    public String toString() {
        return JacksonUtils.shareJacksonUtils().parseObj2Json(this);
    }
}
