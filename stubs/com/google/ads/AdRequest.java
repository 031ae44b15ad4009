// Stand-in for the ad service's AdRequest: a plain request; test devices change nothing here.
package com.google.ads;

public class AdRequest {
    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    /**
     * Ignored; the real one records it.
     */
    public void addTestDevice(String device) {
    }
}
