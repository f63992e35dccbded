/*
 * JSON-mapped settings that hold two watermark placements, one under tail_logo and one under
 * water_mark.
 */
package com.dravilix.recorder.core.config;

import com.dravilix.base.utils.json.BaseJsonData;

import org.codehaus.jackson.annotate.JsonProperty;

public class FactoryRecorderConfig implements BaseJsonData {

	@JsonProperty("tail_logo")
	public WaterMarkConfig tailLogoConfig;

	@JsonProperty("water_mark")
	public WaterMarkConfig waterMarkConfig;

}
