/*
 * Checks how PullPrintStartData reads a token JSON object. Absent fields stay null or false and
 * leave IsValid false, while a blob with endpoint, profile, device, token, nested user data and
 * vendor is valid and maps the nested fields.
 */
package com.dornetix.app.pharosprintrelease.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullPrintStartDataTest {

    @Test
    public void partialAndFullBlobs() throws Exception {
        PullPrintStartData partial = new PullPrintStartData(new JSONObject("{\"DeviceId\":\"mfp\"}"));
        assertNull(partial.InternalEndPoint);
        assertNull(partial.Token);
        assertNull(partial.UserData);
        assertFalse(partial.Profile);
        // Only DeviceId is given, so the test does not pin down which missing field makes IsValid
        // false.
        assertFalse(partial.IsValid());

        PullPrintStartData full = new PullPrintStartData(new JSONObject("{\"InternalEndPoint\":\"http://ep/\",\"Profile\":true,"
                + "\"DeviceId\":\"mfp\",\"Token\":\"t0k\",\"UserData\":{\"userId\":\"jdoe\",\"cardId\":\"42\"},\"Vendor\":\"Ricoh\"}"));
        assertTrue(full.IsValid());
        assertTrue(full.Profile);
        assertEquals("jdoe", full.UserData.userId);
        assertEquals("42", full.UserData.cardId);
        // Keys missing from the nested UserData object come out null rather than as empty strings,
        // as Ui does at the top level.
        assertNull(full.UserData.email);
        assertEquals("Ricoh", full.Vendor);
        assertNull(full.Ui);
    }
}
