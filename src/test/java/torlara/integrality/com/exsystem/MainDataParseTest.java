/*
 * Feeds the server's main-data response, as is or edited, to ExApplication.parseMainDataJson and
 * checks the resulting model. Each test fetches a fresh response, so edits made in one case never
 * leak into another. Some faults are absorbed, such as a broken exhibition or null text fields. A
 * missing list, or a broken artwork or url entry, makes the whole result null.
 */
package torlara.integrality.com.exsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import torlara.integrality.com.exsystem.application.ExApplication;
import torlara.integrality.com.exsystem.models.AttractionInfo;
import torlara.integrality.com.exsystem.models.MainDataInfo;

public class MainDataParseTest extends AppTest {

    private JSONObject response() throws Exception {
        return call("api/Service/get_maindata", new JSONObject());
    }

    private JSONObject data(JSONObject response) throws Exception {
        return response.getJSONObject("response").getJSONObject("data");
    }

    @Test
    public void attractionMediaComeImagesThenAudioThenVideo() throws Exception {
        // In the second event's first attraction, media are ordered by type: two images (1), then
        // audio (2), then video (3), the last one being clip.mp4.
        MainDataInfo info = (MainDataInfo) ExApplication.parseMainDataJson(response());
        AttractionInfo bells = info.mEvents.get(1).attractionsInfoArr.get(0);
        assertEquals(4, bells.mMedias.size());
        int[] types = {1, 1, 2, 3};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], bells.mMedias.get(i).type);
        }
        assertEquals("http://www.server.example/media/clip.mp4", bells.mMedias.get(3).url);
        // Five beacons and two slides are expected, and the first url entry has a size of 0.
        assertEquals(5, info.mBeacons.size());
        assertEquals(2, info.mSlideUrls.size());
        assertEquals(0L, info.mUrls.get(0).size);
    }

    @Test
    public void aBadExhibitionIsDroppedAndTheRestKept() throws Exception {
        JSONObject response = response();
        // Removing the first exhibition's attractions drops only that exhibition, so three events
        // become two, starting with Light and Sound. A null uuid and a null description are read
        // as empty strings.
        data(response).getJSONArray("exhibitionlist").getJSONObject(0).remove("attractions");
        data(response).put("uuid", JSONObject.NULL);
        data(response).getJSONArray("exhibitionlist").getJSONObject(1).put("description", JSONObject.NULL);
        MainDataInfo info = (MainDataInfo) ExApplication.parseMainDataJson(response);
        assertEquals(2, info.mEvents.size());
        assertEquals("Light and Sound", info.mEvents.get(0).name);
        assertEquals("", info.mUUID);
        assertEquals("", info.mEvents.get(0).description);
    }

    @Test
    public void aMissingListOrBadEntryGivesNull() throws Exception {
        // Removing any one of the five top-level lists makes the parse return null; the list name
        // serves as the assertion message.
        for (String list : new String[]{"beaconlist", "exhibitionlist", "artworklist", "slides", "urllist"}) {
            JSONObject response = response();
            data(response).remove(list);
            assertNull(list, ExApplication.parseMainDataJson(response));
        }
        JSONObject response = response();
        // A missing field in a single artwork or url entry also nulls the whole result, as does a
        // response whose "response" value is an array instead of an object.
        data(response).getJSONArray("artworklist").getJSONObject(0).remove("videos");
        assertNull(ExApplication.parseMainDataJson(response));
        response = response();
        data(response).getJSONArray("urllist").getJSONObject(1).remove("size");
        assertNull(ExApplication.parseMainDataJson(response));
        assertNull(ExApplication.parseMainDataJson(new JSONObject().put("response", new JSONArray())));
    }
}
