/*
 * Base of the burst feed rows. Jackson picks the concrete subclass from the data_type value, and
 * each subclass carries its own detail object.
 */
package com.dravilix.topvideo.core.burst.model;

import com.dravilix.base.utils.json.BaseJsonData;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

/**
 * One row of the burst feed. Jackson reads "data_type" to pick the subclass: 1 video, 2 recommended
 * content, 3 recommended users.
 */
@JsonSubTypes({
        @JsonSubTypes.Type(name = "1", value = BurstVideoModel.class),
        @JsonSubTypes.Type(name = "2", value = BurstRecommendContentModel.class),
        @JsonSubTypes.Type(name = "3", value = BurstRecommendUsersModel.class)})
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, property = "data_type", use = JsonTypeInfo.Id.NAME)
public abstract class BurstModel implements BaseJsonData {

    // These values must match the type names in @JsonSubTypes ("1", "2", "3"). The subclass
    // constructors set them, so rows built in code also get the right type.
    public static final int DATA_TYPE_VIDEO = 1;
    public static final int DATA_TYPE_RECOMMEND_CONTENT = 2;
    public static final int DATA_TYPE_RECOMMEND_USERS = 3;

    @JsonProperty("data_type")
    public int dataType;

    @Override
    public String toString() {
        return "BurstModel{dataType=" + dataType + '}';
    }
}
