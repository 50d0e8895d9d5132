/*
 * Checks that PrefManager's first-launch flag starts true and that setting it false persists
 * across separate PrefManager instances on the same application.
 */
package com.app.infolokermedis.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefManagerTest {

    @Test
    public void remembersFirstLaunch() {
        assertTrue(new PrefManager(RuntimeEnvironment.getApplication()).getFirstLaunched());
        // A new instance writes and another reads, so the value must be stored, not merely held in
        // the object.
        new PrefManager(RuntimeEnvironment.getApplication()).setFirstLaunched(false);
        assertFalse(new PrefManager(RuntimeEnvironment.getApplication()).getFirstLaunched());
    }
}
