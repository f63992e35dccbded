/*
 * Deserializes one headline feed JSON with a Jackson 1 ObjectMapper into TopData. It checks that
 * each list entry becomes the model class for its data_type, and that the detail fields of the
 * video entry are mapped.
 */
package com.dravilix.topvideo.core.video;

import com.dravilix.topvideo.core.video.model.TopData;
import com.dravilix.topvideo.core.video.model.TopSeriesModel;
import com.dravilix.topvideo.core.video.model.TopTopicModel;
import com.dravilix.topvideo.core.video.model.TopVideoModel;
import com.dravilix.topvideo.core.video.model.TopWebModel;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The headline feed picks each item's class from its data_type.
 */
public class TopModelMappingTest {

    @Test
    public void feedItemsMapByDataType() throws Exception {
        // Data types 1, 2, 3 and 5 in this order are expected to give video, series, topic and web
        // models.
        String json = "{\"group\":3,\"tm\":10,\"list\":["
                + "{\"data_type\":1,\"view_type\":1,\"detail\":{\"md\":\"m1\",\"title\":\"v\",\"zan\":4}},"
                + "{\"data_type\":2,\"detail\":{\"title\":\"s\"}},"
                + "{\"data_type\":3,\"detail\":{\"title\":\"t\"}},"
                + "{\"data_type\":5,\"detail\":{\"title\":\"w\"}}]}";
        ObjectMapper mapper = new ObjectMapper();
        // Unknown properties are ignored, so JSON fields without a matching model field do not
        // fail the read.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        TopData data = mapper.readValue(json, TopData.class);

        assertEquals(4, data.list.size());
        assertTrue(data.list.get(0) instanceof TopVideoModel);
        assertEquals("m1", ((TopVideoModel) data.list.get(0)).detail.md);
        // The JSON field zan is expected in detail.praiseCount.
        assertEquals(4, ((TopVideoModel) data.list.get(0)).detail.praiseCount);
        assertEquals("v", data.list.get(0).getTitle());
        assertTrue(data.list.get(1) instanceof TopSeriesModel);
        assertTrue(data.list.get(2) instanceof TopTopicModel);
        assertTrue(data.list.get(3) instanceof TopWebModel);
        // The web model also keeps the raw data_type value 5.
        assertEquals(5, data.list.get(3).dataType);
    }
}
