/*
 * Checks that the four resource ids the onboarding adapter plays are raw resources holding
 * MP4-style video.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.onboard;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnboardVideoIdsTest {

    @Test
    public void literalVideoIdsOfTheAdapterAreRawVideos() throws Exception {
        // OnBoardViewPagerAdapter plays android.resource://<package>/2131755017 .. 2131755020
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // For each id, the type name must be raw and the first eight bytes must be readable. Bytes
        // 4..7 must then read "ftyp", the box type that ISO base media files begin with.
        for (int id = 2131755017; id <= 2131755020; id++) {
            assertEquals("raw", res.getResourceTypeName(id));
            byte[] head = new byte[8];
            try (InputStream in = res.openRawResource(id)) {
                assertEquals(8, in.read(head));
            }
            assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));
        }
    }
}
