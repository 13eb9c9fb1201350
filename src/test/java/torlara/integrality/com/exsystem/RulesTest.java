/*
 * Checks three app rules without using the server: how numbers are shortened with unit letters,
 * how a birth year maps to an age group, and where downloaded resources are looked up.
 */
package torlara.integrality.com.exsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

import torlara.integrality.com.exsystem.activities.LoginActivity;
import torlara.integrality.com.exsystem.application.GlobalUtils;
import torlara.integrality.com.exsystem.application.RResourceManager;

public class RulesTest extends AppTest {

    @Test
    public void unitValuesScaleByThousandsAboveOneThousand() {
        // Values up to 1000, and negative values, stay plain with a trailing space. Larger values
        // are divided by 1000 until they fit, so Integer.MAX_VALUE passes through K and M to "2.1
        // G". One decimal is kept at 100.0 K but not at 250 K.
        assertEquals("42 ", GlobalUtils.getUnitValue(42));
        assertEquals("1000 ", GlobalUtils.getUnitValue(1000));
        assertEquals("1.0 K", GlobalUtils.getUnitValue(1001));
        assertEquals("12.3 K", GlobalUtils.getUnitValue(12345));
        assertEquals("100.0 K", GlobalUtils.getUnitValue(100000));
        assertEquals("250 K", GlobalUtils.getUnitValue(250000));
        assertEquals("2.1 G", GlobalUtils.getUnitValue(Integer.MAX_VALUE));
        assertEquals("-5000 ", GlobalUtils.getUnitValue(-5000));
    }

    @Test
    public void ageGroupsFollowTheBirthYear() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Age is the current year minus the birth year. Groups are 1 for ages 1 to 16, 2 for 17 to
        // 25, 3 for 26 to 35, and so on up to 7 from age 66. Age 0, a future year or null gives 0.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int[][] ageToGroup = {{0, 0}, {1, 1}, {16, 1}, {17, 2}, {25, 2}, {26, 3}, {35, 3}, {36, 4}, {46, 5}, {56, 6}, {65, 6}, {66, 7}, {-1, 0}};
        for (int[] pair : ageToGroup) {
            assertEquals("age " + pair[0], pair[1], login.findGroupId(String.valueOf(year - pair[0])));
        }
        assertEquals(0, login.findGroupId(null));
    }

    @Test
    public void resourcesAreFoundUnderTheMd5OfTheirUrl() throws Exception {
        String url = "http://www.server.example/media/art1.png";
        RResourceManager manager = RResourceManager.create(app);
        // Before caching, the url is not downloaded, has no local uri and resolves to itself.
        // After cache(), both the super url and the uri resolve to the cached file's path.
        assertFalse(manager.isDownloaded(url));
        assertNull(manager.getUri(url));
        assertEquals(url, manager.getSuperUrl(url));

        cache(url, "png");
        assertTrue(manager.isDownloaded(url));
        assertEquals(cached(url).getAbsolutePath(), manager.getSuperUrl(url));
        assertEquals(cached(url).getAbsolutePath(), manager.getUri(url).getPath());
    }
}
