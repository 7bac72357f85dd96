package com.peltadex.android.horizoncalllibrary;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

    @Test
    public void aStringResolvesByTheNumberInItsIdClass() {
        assertEquals("Horizon Call", RuntimeEnvironment.getApplication().getString(StringResourceIds.app_name));
    }
}
