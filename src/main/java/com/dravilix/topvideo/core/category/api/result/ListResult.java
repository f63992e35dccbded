/*
 * Base of the three list results: holds the int code that each subclass constructor sets, and the
 * Jackson annotations that pick the subclass from it.
 */
package com.dravilix.topvideo.core.category.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

/**
 * On reading, code 10001, 10002 or 10003 yields CategoryResult, CategoryDefaultResult or
 * InterestResult.
 */
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, property = "code", use = JsonTypeInfo.Id.NAME)
@JsonSubTypes({
    @JsonSubTypes.Type(name="10001", value=CategoryResult.class),
    @JsonSubTypes.Type(name="10002", value=CategoryDefaultResult.class),
    @JsonSubTypes.Type(name="10003", value=InterestResult.class)
})
public class ListResult implements BaseJsonData {
    public static final int OLD_USER_WITH_CATEGORY = 10001;
    public static final int OLD_USER_NO_CATEGORY = 10002;
    public static final int NEW_USER_WITH_INTEREST = 10003;
    public int code;
    
    protected void setCode(int code) {
        this.code = code;
    }
}
