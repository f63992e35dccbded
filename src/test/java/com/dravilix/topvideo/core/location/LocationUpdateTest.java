/*
 * Runs the location check against a LoopbackApi that answers the IP lookup path with a place and
 * every other path with an accepted reply. The test waits for the cache that LocationStorage fills
 * and parses it back into a YFLocation. It then starts the push registration and parses the
 * uploaded body to find the same place. Requests are recorded in order of arrival as the path, a
 * space and the body, which is why the checks index them and split at the first space.
 */
package com.dravilix.topvideo.core.location;

import android.content.Context;

import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.core.location.locate.YFLocation;
import com.dravilix.topvideo.core.push.PushInstance;
import com.dravilix.topvideo.core.push.PushTagStorage;
import com.dravilix.topvideo.core.push.tag.PushTagParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static com.dravilix.topvideo.LoopbackApi.idleUntil;

/**
 * The location check as the app runs it on a usable network: the Baidu client has no fix, so the
 * place is asked of the server by IP address; it is stored, and the push registration the server
 * gets carries it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationUpdateTest {
    private LoopbackApi api;

    @Before
    public void setUp() throws Exception {
        // an upload that an earlier test's application left running never answers into this one
        ReflectionHelpers.setStaticField(PushInstance.class, "uploading", false);
        // Only a path ending in /ip/addr gets the place; the push upload gets the ok reply, which
        // is what lets its registration be kept.
        api = new LoopbackApi(path -> path.endsWith("/ip/addr")
                ? "{\"p\":\"Zhejiang\",\"c\":\"Hangzhou\",\"a\":\"Xihu\",\"n\":\"China\"}"
                : "{\"ok\":true,\"reason\":\"\"}");
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void placeFromTheIpLookupIsStoredAndReported() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LocationHelper.checkAndUpdateLocation(context);
        idleUntil(() -> LocationStorage.loadLocationCache(context) != null);
        // The IP lookup must be the first request, and the upload is read from index 1, so no
        // other call may come between them.
        assertEquals("/ip/addr", api.requests.get(0).split(" ")[0]);
        YFLocation stored = JacksonUtils.shareJacksonUtils().parseJson2Obj(
                LocationStorage.loadLocationCache(context), YFLocation.class);
        // The keys c and a land in city and district; p comes back later as the upload's pro
        // field.
        assertEquals("Hangzhou", stored.city);
        assertEquals("Xihu", stored.district);

        // init runs only after the location is stored, so the registration it builds can carry the
        // place.
        PushInstance.init(context);
        PushInstance.checkUploadPushTags(context);
        // until the accepted registration is kept, which also ends the upload
        idleUntil(() -> PushTagStorage.getCachedPushTag(context) != null);
        String upload = api.requests.get(1);
        PushTagParam sent = JacksonUtils.shareJacksonUtils().parseJson2Obj(
                upload.substring(upload.indexOf(' ') + 1), PushTagParam.class);
        // The three fields are joined only to compare them in one assertion; the district travels
        // in pref.
        assertEquals("Zhejiang Hangzhou Xihu", sent.pro + " " + sent.city + " " + sent.pref);
    }
}
