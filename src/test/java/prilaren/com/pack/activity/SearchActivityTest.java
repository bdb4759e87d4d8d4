/*
 * Drives the search screen in Robolectric. Each test builds it as the home's search row does, with
 * or without a starting word, then types queries, taps suggestion chips or results, and checks the
 * result count, the empty view and what gets started. Counting relies on the grid's adapter
 * holding one extra footer item, so the count is the adapter size minus one unless the empty view
 * is shown. The second test lays out the grid by hand so that a result child exists to click. It
 * then checks that a template request is not logged while no network is active.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mockupfor.everything.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import prilaren.com.pack.activity.edit.EditActivity;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.dialog.EditRequestDialog;
import testsupport.AppTests;

/** Job 5 (search), with its routes into jobs 6 (open a result) and 8 (request a template). */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppTests {

    /** SearchActivity as the home's search row opens it, with the row's word or none. */
    private static SearchActivity openSearch(String word) {
        // The word extra is put only when a word is given; a null word opens the screen with no
        // query, which the first test expects to show the suggestions view.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        if (word != null) {
            intent.putExtra("word", word);
        }
        // setup() takes the activity through create, start and resume; idle(500) then gives the
        // screen time to run its first search or show its suggestions before anything is read.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        idle(500);
        return search;
    }

    private static RecyclerView results(SearchActivity search) {
        return search.findViewById(R.id.rvTemplateGroup);
    }

    private static int resultCount(SearchActivity search) {
        // Idles before reading, so each count follows the last typed query; with four adapter
        // items and the empty view hidden, the count is 3.
        idle(300);
        // The grid's adapter wraps the results with the request footer.
        return search.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE ? 0
                : results(search).getAdapter().getItemCount() - 1;
    }

    private static void type(SearchActivity search, String query) {
        EditText box = search.findViewById(R.id.edSearch);
        box.setText(query);
        // Firing IME_ACTION_SEARCH runs the search as the keyboard's search key would; setting the
        // text alone is not relied on to query.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void homeWordTypedQueriesTagsAndFeatured() {
        // Two templates match the home word, counted without typing anything.
        SearchActivity search = openSearch("Tshirt");
        assertEquals(2, resultCount(search));

        search = openSearch(null);
        assertEquals(View.VISIBLE, search.findViewById(R.id.suggestionsView).getVisibility());
        assertTrue(texts(search.findViewById(R.id.flowLayout)).containsAll(java.util.List.of("T-shirt", "Mug", "Card")));
        // The wrap_content layout is as high as its rows: its last word's row ends at its bottom.
        android.view.ViewGroup flow = search.findViewById(R.id.flowLayout);
        View last = flow.getChildAt(flow.getChildCount() - 1);
        // The bottom margin is added because getBottom stops at the child's edge, while the
        // wrap_content height also takes in the margin below its last row.
        assertEquals(last.getBottom() + ((android.view.ViewGroup.MarginLayoutParams) last.getLayoutParams()).bottomMargin,
                flow.getHeight());
        // Typed queries give one match for coffee and two for mug; cup gives none, so the empty
        // view shows and resultCount returns 0 without reading the adapter.
        type(search, "coffee");
        assertEquals(1, resultCount(search));
        type(search, "mug");
        assertEquals(2, resultCount(search));
        type(search, "cup");
        assertEquals(0, resultCount(search));
        assertEquals(View.VISIBLE, search.findViewById(R.id.emptyView).getVisibility());
        // A tag word such as Featured matches too, giving two results.
        type(search, "Featured");
        assertEquals(2, resultCount(search));
        // Clearing the box brings the suggestions back; the chip at index 2 is then tapped, which
        // fills the box with Card and searches for it.
        search.findViewById(R.id.ivClear).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.suggestionsView).getVisibility());
        ((android.view.ViewGroup) search.findViewById(R.id.flowLayout)).getChildAt(2).performClick();
        assertEquals("Card", ((EditText) search.findViewById(R.id.edSearch)).getText().toString());
        assertEquals(2, resultCount(search));
    }

    @Test
    public void resultOpensEditorAndRequestNeedsNetwork() {
        SearchActivity search = openSearch("Mug");
        RecyclerView list = results(search);
        // The RecyclerView is measured and laid out at 1080x1920 by hand; without this,
        // getChildAt(0) would have no child to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        // The editor is not started at once, so the test waits up to 10 s; peek leaves the intent
        // queued for the next line to take.
        assertTrue(idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null, 10000));
        Intent edit = shadowOf(search).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Coffee Mug", edit.getStringExtra("templateName"));
        assertEquals("Mug", edit.getStringExtra("templateCategoryName"));

        // requestView is read as a field; its click shows an EditRequestDialog, which is taken as
        // the latest dialog.
        search.requestView.performClick();
        EditRequestDialog dialog = (EditRequestDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etRequest)).setText("poster");
        ConnectivityManager cm = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network set to null, submitting must not log the request event, and the
        // repeat toast view is shown instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        dialog.findViewById(R.id.tvRequestSubmit).performClick();
        assertFalse(EventTracker.getLoggedEvents().contains("模板: 搜索反馈_内容_poster"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.repeatToast).getVisibility());
    }
}
