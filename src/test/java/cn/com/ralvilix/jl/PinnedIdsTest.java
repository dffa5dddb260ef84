package cn.com.ralvilix.jl;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each numeric resource id that the code holds resolves to the resource of its name and type. */
@RunWith(RobolectricTestRunner.class)
public class PinnedIdsTest {
    private static void assertPinned(int id, String type, String name) {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals(type, res.getResourceTypeName(id));
        assertEquals(name, res.getResourceEntryName(id));
    }

    @Test
    public void pinnedIdsResolveToTheirResources() {
        assertPinned(cn.com.ralvilix.common.ResourceIds.Drawables.default_ad, "drawable", "default_ad");
        assertPinned(cn.com.ralvilix.network.Resources2.Ids.pubkey, "raw", "pubkey");
    }

    @Test
    public void softKeyboardIdsResolveToTheirResources() throws Exception {
        String[][] types = {{"DimenIds", "xml"}, {"DrawableIds", "drawable"}, {"LayoutIds", "layout"},
                {"StringIds", "string"}, {"ViewIds", "id"}, {"AttrIds", "attr"}};
        for (String[] t : types) {
            Class<?> c = Class.forName("com.ralvilix.softkeyboard.SoftKeyboardResources$" + t[0]);
            for (java.lang.reflect.Field f : c.getFields()) {
                assertPinned(f.getInt(null), t[1], f.getName());
            }
        }
    }
}
