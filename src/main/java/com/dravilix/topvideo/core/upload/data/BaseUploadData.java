/*
 * Abstract base for the typed entries attached to an upload task. Jackson writes each subclass
 * with a "key" property that carries its type name, and it reads the object back through the
 * subtype table below. Every listed subclass uses its own KEY constant as that name, so a new
 * subclass has to be added to this table before it can be resolved on read. toString renders the
 * object as JSON through the shared Jackson helper.
 */
package com.dravilix.topvideo.core.upload.data;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.base.utils.json.JacksonUtils;

import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "key")
@JsonSubTypes(value = {
        @JsonSubTypes.Type(name = UploadStatInfo.KEY, value = UploadStatInfo.class),
        @JsonSubTypes.Type(name = TranscodeInfo.KEY, value = TranscodeInfo.class),
        @JsonSubTypes.Type(name = UploadMediaInfo.KEY, value = UploadMediaInfo.class),
        @JsonSubTypes.Type(name = AfterFinishExecuter.KEY, value = AfterFinishExecuter.class),
        @JsonSubTypes.Type(name = TransformParam.KEY, value = TransformParam.class)
})
public abstract class BaseUploadData implements BaseJsonData {

    // Defaults to false. UploadStatInfo keeps this default, while every other subclass in the
    // table overrides it to return true.
    public boolean isPersistent() {
        return false;
    }

    // Each subclass returns its KEY constant, which is the same string the subtype table uses as
    // its type name.
    public abstract String getKey();

    @Override
    public String toString() {
        return JacksonUtils.shareJacksonUtils().parseObj2Json(this);
    }
}
