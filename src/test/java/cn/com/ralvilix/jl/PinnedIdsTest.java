package cn.com.ralvilix.jl;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Each numeric resource id that the code holds resolves to the resource of its name and type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinnedIdsTest {
    private static void assertPinned(int id, String type, String name) {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals(type, res.getResourceTypeName(id));
        assertEquals(name, res.getResourceEntryName(id));
    }

    @Test
    public void pinnedIdsResolveToTheirResources() {
        assertPinned(cn.com.ralvilix.common.ResourceIds.Drawables.default_ad, "drawable", "default_ad");
    }
}
