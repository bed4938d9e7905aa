/*
 * Opens the template list for the mug "Black normal handle" as an affiliate and checks, in one
 * pass, a row's name and colours, the count filter spinner, the search box and pull-to-refresh. It
 * then taps a row and expects the design screen to start with the mug and template names. Last, it
 * recreates the activity to check that the chosen mug is kept.
 */
package lanvito.buddy.mugs.templatelist;

import static lanvito.buddy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import lanvito.buddy.R;
import lanvito.buddy.TestSupport;
import lanvito.buddy.mugs.editandpost.Custmization;

@RunWith(RobolectricTestRunner.class)
public class TemplatechooseTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.login("Affiliate", "affiliate1");
    }

    private static int shown(ListView list) {
        // -1 while there is no adapter, so waits compare counts without hitting null.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void listsTheMugsTemplatesFiltersSearchesRefreshesAndOpensOne() {
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), Templatechoose_Activity.class)
                .putExtra("whichmug", "Black normal handle");
        // The controller is kept so the activity can be recreated at the end.
        ActivityController<Templatechoose_Activity> controller = Robolectric.buildActivity(Templatechoose_Activity.class, tap).setup();
        Templatechoose_Activity activity = controller.get();
        ListView list = activity.findViewById(R.id.listView1);
        // Both conditions are needed: 9 items in the adapter, and at least one laid-out row so
        // getChildAt(0) isn't null.
        waitFor(() -> shown(list) == 9 && list.getChildCount() > 0);

        View row = list.getChildAt(0);
        assertEquals("TGB-normal01", ((TextView) row.findViewById(R.id.nameTv)).getText().toString());
        // A black mug's handle swatch is painted opaque black, and the centre overlay uses the
        // blackcenter drawable's colour.
        assertEquals(0xFF000000, ((ColorDrawable) row.findViewById(R.id.handlecolor3).getBackground()).getColor());
        assertEquals(((GradientDrawable) activity.getDrawable(R.drawable.blackcenter)).getColor(),
                ((GradientDrawable) row.findViewById(R.id.mugstylephotocenter).getForeground()).getColor());

        // filterSpinner is a static field of the activity, so the test reaches it without a view
        // lookup.
        Templatechoose_Activity.filterSpinner.setSelection(9); // "3+ Images"
        waitFor(() -> shown(list) == 2);
        assertEquals("family02", ((TemplateItem) list.getAdapter().getItem(0)).getName());

        ((SearchView) activity.findViewById(R.id.sv)).setQuery("birthday", true);
        waitFor(() -> shown(list) == 2 && ((TemplateItem) list.getAdapter().getItem(0)).getName().equals("birthday01"));

        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipereffress); // pulled down
        TestSupport.pullToRefresh(refresh);
        // After the refresh all 9 templates are back, with the filter and search no longer
        // applied.
        waitFor(() -> shown(list) == 9);

        // Row 1 has to be laid out before it can be clicked; it holds normal02.
        waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(1).performClick();
        Intent design = shadowOf(activity).getNextStartedActivity();
        assertEquals(Custmization.class.getName(), design.getComponent().getClassName());
        assertEquals("Black normal handle", design.getStringExtra("whichmug"));
        assertEquals("normal02", design.getStringExtra("templatename"));

        // Recreating the activity rebuilds it as a configuration change would, with the same
        // launching Intent.
        Templatechoose_Activity turned = controller.recreate().get(); // the mug stays chosen
        ListView again = turned.findViewById(R.id.listView1);
        waitFor(() -> again.getChildCount() > 1);
        again.getChildAt(1).performClick();
        assertEquals("Black normal handle", shadowOf(turned).getNextStartedActivity().getStringExtra("whichmug"));
    }
}
