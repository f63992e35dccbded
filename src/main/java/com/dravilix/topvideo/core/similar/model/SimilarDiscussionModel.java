/*
 * Jackson model whose JSON list fills similarDataList with TopicMessage items; the constructor
 * sets inherited dataType to Discussion.
 */
package com.dravilix.topvideo.core.similar.model;

import com.dravilix.topvideo.core.topic.model.TopicMessage;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class SimilarDiscussionModel extends SimilarBaseModel {
	@JsonProperty("list")
	public List<TopicMessage> similarDataList;
	
	public SimilarDiscussionModel() {
		super();
		dataType = SimilarType.Discussion;
	}
}
