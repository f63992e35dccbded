/*
 * Parses and writes two model classes and a list through the shared JacksonUtils instance. The
 * tests check a deserializer that keeps an object as raw text, renamed properties in both
 * directions and an ignored unknown field. They also check that malformed or empty input yields
 * null instead of an exception.
 */
package com.dravilix.base.utils.json;

import com.dravilix.topvideo.core.im.api.result.ChatItem;
import com.dravilix.topvideo.core.video.model.TopLiveDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Models carry Jackson 1 and Jackson 2 annotations; both must be honoured.
 */
@RunWith(RobolectricTestRunner.class)
public class JacksonUtilsTest {

    private final JacksonUtils jackson = JacksonUtils.shareJacksonUtils();

    @Test
    public void jackson1AndJackson2AnnotationsAreBothRead() {
        // Jackson 1 @JsonDeserialize(using = JsonStringDeserializer): the chat object stays raw JSON text
        ChatItem item = jackson.parseJson2Obj(
                "{\"type\":1,\"chat\":{\"text\":\"hi\"},\"messageid\":\"m\",\"unknown\":[1]}", ChatItem.class);
        assertEquals("{\"text\":\"hi\"}", item.chat);
        assertEquals("m", item.messageid);

        // Jackson 2 @JsonProperty names, both ways
        TopLiveDetail live = jackson.parseJson2Obj("{\"live_id\":\"L1\",\"live_status\":1}", TopLiveDetail.class);
        assertEquals("L1", live.liveId);
        assertEquals(1, live.liveStatus);
        // Serialization must also write live_id, not the Java field name liveId.
        assertTrue(jackson.parseObj2Json(live).contains("\"live_id\":\"L1\""));
    }

    @Test
    public void listsParseAndBadInputGivesNull() {
        List<BaseResult> list = jackson.parseJson2List("[{\"ok\":true},{\"ok\":false,\"data\":\"x\"}]", BaseResult.class);
        assertEquals(2, list.size());
        assertEquals("x", list.get(1).data);
        // Neither malformed nor empty text throws; both must give null.
        assertNull(jackson.parseJson2Obj("{not json", BaseResult.class));
        assertNull(jackson.parseJson2Obj("", BaseResult.class));
    }
}
