/*
 * Checks how ScAdInfo turns the player's event message into typed fields. The event's raw type
 * name picks the Type constant, info fields map to getters, absent info fields fall back to
 * defaults, and malformed messages throw. Each test builds an ScAdInfo straight from a string, so
 * no view or page is involved. The messages use unquoted keys and single quotes, which the
 * constructor accepts.
 */
package de.zenvotor.mobileSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScAdInfoTest {

    @Test
    public void parsesThePlayersMessageWithTypesByRawName() throws Exception {
        // The message carries the raw event name AdVideoMidpoint, and the test expects the
        // constant ON_AD_MID_POINT, so types are looked up by raw name rather than by enum name.
        ScAdInfo info = new ScAdInfo("{event: {type: 'AdVideoMidpoint', issuer: 'SmartPlay', timestamp: 1700000000000}, info: {currentClip: 2, "
                + "totalClips: 3, currentCommercial: 1, totalCommercials: 2, totalCommercialsDuration: 40, offset: 12, variant: 'BUMPER', "
                + "duration: 20, adId: 'ad-1', title: 'Title', vendorURL: 'https://vendor.example', wrapperTags: ['w', 1], errorCode: 0, cid: 'c', gid: 'g'}}");

        assertEquals(ScAdInfo.Type.ON_AD_MID_POINT, info.getType());
        assertEquals("SmartPlay", info.getIssuer());
        assertEquals(Long.valueOf(1700000000000L), info.getTimestamp());
        // The integer getters are compared as one list so that a mismatch shows all eight values
        // at once, in getter order: currentClip 2, totalClips 3 and so on, down to errorCode 0.
        assertEquals(Arrays.asList(2, 3, 1, 2, 40, 12, 20, 0), Arrays.asList(info.getCurrentClip(), info.getTotalClips(),
                info.getCurrentCommercial(), info.getTotalCommercials(), info.getTotalCommercialsDuration(), info.getOffset(),
                info.getDuration(), info.getErrorCode()));
        assertEquals(ScAdInfo.Variant.BUMPER, info.getVariant());
        assertEquals(Arrays.asList("ad-1", "Title", "https://vendor.example", "c", "g"),
                Arrays.asList(info.getAdId(), info.getTitle(), info.getVendorUrl(), info.getCid(), info.getGid()));
        // Mixed element types survive: the string "w" and the integer 1 come back unchanged.
        assertEquals(Arrays.<Object>asList("w", 1), info.getWrapperTags());
    }

    @Test
    public void missingInfoFieldsTakeTheirDefaults() throws Exception {
        // An empty info object exercises every default at once.
        ScAdInfo info = new ScAdInfo("{event: {type: 'AdSlotComplete', issuer: 'p', timestamp: 1}, info: {}}");

        assertEquals(ScAdInfo.Type.ON_AD_SLOT_COMPLETE, info.getType());
        // Numeric fields default to -1, not 0, so an errorCode of 0 as in the first test counts as
        // a real value.
        assertEquals(-1, info.getCurrentClip());
        assertEquals(-1, info.getErrorCode());
        // Object fields default to null, but wrapperTags defaults to an empty list rather than
        // null.
        assertNull(info.getVariant());
        assertNull(info.getAdId());
        assertTrue(info.getWrapperTags().isEmpty());
    }

    @Test
    public void malformedMessagesFail() throws Exception {
        // Paired by index with errors: a missing event object gives JSONException, an enum
        // constant name used as the type gives IllegalStateException, and a variant whose case
        // doesn't match a Variant constant gives IllegalArgumentException.
        String[] messages = {"{info: {}}", "{event: {type: 'ON_AD_PAUSED', issuer: 'p', timestamp: 1}, info: {}}",
                "{event: {type: 'AdPaused', issuer: 'p', timestamp: 1}, info: {variant: 'bumper'}}"};
        Class<?>[] errors = {JSONException.class, IllegalStateException.class, IllegalArgumentException.class};
        for (int i = 0; i < messages.length; i++) {
            try {
                new ScAdInfo(messages[i]);
                // fail throws an AssertionError, which is not an Exception, so it escapes the
                // catch and fails the test when a message is accepted.
                fail(messages[i]);
            } catch (Exception e) {
                // The classes are compared exactly, so a subclass of the expected exception would
                // not pass.
                assertEquals(errors[i], e.getClass());
            }
        }
    }
}
