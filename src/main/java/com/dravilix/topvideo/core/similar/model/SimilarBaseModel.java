/*
 * Jackson base type for polymorphic similar blocks: the "type" property picks the subclass when
 * reading. dataType is skipped by Jackson and defaults to Video, so a plain base instance reports
 * the stat type "video".
 */
package com.dravilix.topvideo.core.similar.model;

import com.dravilix.base.utils.json.BaseJsonData;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

/**
 * A block of similar content shown under a topic: its title, the "more" link and the stat
 * subtitle (stype). The JSON field "type" picks the kind ("burst" or "discussion"); each kind sets
 * its {@link SimilarType} in dataType.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = SimilarBurstModel.class, name = "burst"),
        @JsonSubTypes.Type(value = SimilarDiscussionModel.class, name = "discussion")})
public class SimilarBaseModel implements BaseJsonData {

    // JsonIgnore keeps this out of both reading and writing JSON, so only the subclass sets it.
    @JsonIgnore
    public SimilarType dataType = SimilarType.Video;

    public String title;
    public String more;
    public String stype;

    /**
     * The module name of the stat events of this block: the kind in lower case.
     */
    @JsonIgnore
    public String getStatType() {
        // Lower cases the constant name, for example SimilarType.Video gives "video".
        return dataType.name().toLowerCase();
    }
}
