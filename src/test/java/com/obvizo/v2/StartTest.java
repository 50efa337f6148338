package com.obvizo.v2;

import static org.junit.Assert.assertNotNull;

import com.obvizo.v2.core.common.activities.NotFoundActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void notFoundScreenOpens() {
        NotFoundActivity activity = Robolectric.buildActivity(NotFoundActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.not_found_text));
    }
}
