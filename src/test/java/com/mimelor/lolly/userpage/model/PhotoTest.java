/*
 * Checks how Convert maps a server photo entry onto Photo: rid, s, o and p become id, thumbnail,
 * URL and price. needPay is true only when the price is above zero and ic is 0.
 */
package com.mimelor.lolly.userpage.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mimelor.sdk.net.Convert;

import org.junit.Test;

public class PhotoTest {

    /**
     * A photo_buy / photo_list entry uses the photo message keys; only an unpaid priced photo
     * needs paying.
     */
    @Test
    public void serverPhotoReadsShortKeysAndNeedsPayOnlyWhenPricedAndUnpaid() {
        Photo locked = Convert.fromJson("{\"rid\":5,\"s\":\"s.jpg\",\"o\":\"o.jpg\",\"p\":20,\"ic\":0}", Photo.class);
        assertEquals(5, locked.getId());
        assertEquals("s.jpg", locked.getThumbnail());
        assertEquals("o.jpg", locked.getUrl());
        assertEquals(20, locked.getPrice());
        assertTrue(locked.needPay());
        // ic 1 with price 20 means already paid, so nothing is due.
        assertFalse(Convert.fromJson("{\"rid\":5,\"p\":20,\"ic\":1}", Photo.class).needPay());
        // Price 0 with ic 0 is free, so nothing is due.
        assertFalse(Convert.fromJson("{\"rid\":6,\"p\":0,\"ic\":0}", Photo.class).needPay());
    }
}
