/*
 * Checks the exact header map DataHttpRequest builds from setAuthHeaders and setCountryCodeHeader.
 * Comparing with Map.of means no extra header may be present, and the order of the headers does
 * not matter.
 */
package com.zalteza.zapr.basesdk.net;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataHttpRequestTest {

    @Test
    public void authIdIsTheMd5OfAdvertisingIdEndsPackageAndUtcTime() {
        DataHttpRequest request = new DataHttpRequest();
        // The timestamp header keeps the millisecond value as given, while the auth-id hashes it
        // as a UTC time written seconds first.
        request.setAuthHeaders("com.game", "abcde-1234-vwxyz", 1706756645000L, "device-7");
        request.setCountryCodeHeader("IN");
        // MD5 of "abcde" + "vwxyz" + "com.game" + "05:04:03:2024:02:01" (2024-02-01 03:04:05 UTC)
        assertEquals(Map.of("auth-id", "5a7346d87ec4b05efe17b10c2a62bbcf", "package-name", "com.game",
                "timestamp", "1706756645000", "advt-id", "abcde-1234-vwxyz", "device-id", "device-7",
                "country-code", "IN"), request.getRequestHeaders());
    }
}
