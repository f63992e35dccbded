/*
 * Abstract base for top-list entries: it holds the fields every entry type shares and lets Jackson
 * pick each element's subclass from data_type. Each subclass constructor calls setDataType with
 * its own constant, so a model created in code carries the same type a parsed one would.
 * Subclasses supply a title and an info line for a display mode. TopVideoModel compares the mode
 * it is given against the view type constants.
 */
package com.dravilix.topvideo.core.video.model;

import android.content.Context;

import com.dravilix.base.utils.json.BaseJsonData;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

/**
 * Jackson reads "data_type" to pick the subclass: 1 video, 2 series, 3 topic, 4 category, 5 web,
 * 6 live, 7 image, 8 VR video, 9 audio.
 * New subtypes need an entry here.
 */
@JsonSubTypes({
        @JsonSubTypes.Type(name="1", value=TopVideoModel.class),
        @JsonSubTypes.Type(name="2", value=TopSeriesModel.class),
        @JsonSubTypes.Type(name="3", value=TopTopicModel.class),
        @JsonSubTypes.Type(name="4", value=TopCategoryModel.class),
        @JsonSubTypes.Type(name="5", value=TopWebModel.class),
        @JsonSubTypes.Type(name="6", value=TopLiveModel.class),
        @JsonSubTypes.Type(name="7", value=TopImageModel.class),
        @JsonSubTypes.Type(name="8", value=TopVrVideoModel.class),
        @JsonSubTypes.Type(name="9", value=TopAudioModel.class)})
@JsonTypeInfo(include=JsonTypeInfo.As.PROPERTY, property="data_type", use= JsonTypeInfo.Id.NAME)
public abstract class TopModel implements BaseJsonData
{
	private final static String TAG = "TopModel";

	// Integer forms of the subtype names 1 to 5; each matching subclass constructor passes its own
	// value to setDataType.
	public static final int DATA_TYPE_VIDEO = 1;
	public static final int DATA_TYPE_SERIES = 2;
	public static final int DATA_TYPE_TOPIC = 3;
	public static final int DATA_TYPE_CATEGORY = 4;
	public static final int DATA_TYPE_WEB = 5;
	
	// TopVideoModel.getInfoString uses VIEW_TYPE_NO_IMAGE as one of its cases and treats 0 as a
	// separate case.
	public static final int VIEW_TYPE_BIG_IMAGE = 1;
	public static final int VIEW_TYPE_SMALL_IMAGE = 2;
	public static final int VIEW_TYPE_NO_IMAGE = 3;
	public static final int VIEW_TYPE_MUTI_IMAGE = 4;

    public enum ListPosType {
        LastFirst,
        Other
    };
	
	// Not bound from JSON, so every parsed entry starts as Other until code sets it.
	@JsonIgnore
    public ListPosType listPosType = ListPosType.Other;
	// Set both by Jackson from data_type and by subclass constructors; the two agree because the
	// subtype names 1 to 5 equal the DATA_TYPE constants.
	@JsonProperty("data_type")
	public int dataType;
	@JsonProperty("view_type")
	public int viewType;
	@JsonProperty("is_top")
	public int isTop;
	@JsonProperty("more_type")
	public int moreType;
	@JsonProperty("tag_type")
	public String tagType;
    @JsonProperty("content_type")
	public String contentType;
	
	// Nested objects read from the more and top keys; each stays null when the reply omits it.
	public TopMoreInfo more;
	public TopStickInfo top;

	@Override
	public String toString() {
		return "TopModel{" +
				"dataType=" + dataType +
				", viewType=" + viewType +
				", isTop=" + isTop +
				", moreType=" + moreType +
				", tagType='" + tagType + '\'' +
				", contentType='" + contentType + '\'' +
				", more=" + more +
				", top=" + top +
				'}';
	}

	// TopSeriesModel, TopVideoModel and TopWebModel return their detail's title, or null when
	// detail is null.
	public abstract String getTitle();

	// Those three subclasses return an empty string, never null, when context or their detail is
	// null.
	public abstract String getInfoString(Context context, int showMode);

    // Called from subclass constructors with their own DATA_TYPE constant.
    protected void setDataType(int type) {
        dataType = type;
    }
}
