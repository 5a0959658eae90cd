/*
 * Checks that sorting TrackerParams orders them by key: key2 and key1, added in that order, come
 * out with key1 first.
 */
package test.com.ixlera.sdk;

import com.ixlera.sdk.tracking.TrackerParams;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Assert;
import org.junit.Test;

public class SimpleObjectTest {

    @Test
    public void testTrackerParams() {
        ArrayList<TrackerParams> trackerParams = new ArrayList<>();
        trackerParams.add(new TrackerParams("key2", "value2"));
        trackerParams.add(new TrackerParams("key1", "value1"));
        Collections.sort(trackerParams);
        Assert.assertEquals(trackerParams.get(0).getKey(), "key1");
    }
}
