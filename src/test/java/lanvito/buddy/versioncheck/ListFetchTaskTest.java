/*
 * Checks that a ListFetchTask whose request gets no version list shows "Unable to Parse" and
 * leaves the list without an adapter.
 */
package lanvito.buddy.versioncheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lanvito.buddy.R;
import lanvito.buddy.TestSupport;
import lanvito.buddy.checklatestversion.CheckActivity;

@RunWith(RobolectricTestRunner.class)
public class ListFetchTaskTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
    }

    @Test
    public void failedVersionReplyLeavesListEmptyAndToasts() {
        CheckActivity check = Robolectric.buildActivity(CheckActivity.class).setup().get();
        ListView list = check.findViewById(R.id.latestversion);
        // CheckActivity's own fetch must set an adapter first, so the null asserted at the end can
        // only come from the failed task.
        TestSupport.waitFor(() -> list.getAdapter() != null);

        // This path serves no version list, so the task gets a reply it can't parse.
        new ListFetchTask(check, "http://mugshop.example/work/admin/checklatestversion/missing.php", "", list).execute();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Unable to Parse", ShadowToast.getTextOfLatestToast());
        assertNull(list.getAdapter());
    }
}
