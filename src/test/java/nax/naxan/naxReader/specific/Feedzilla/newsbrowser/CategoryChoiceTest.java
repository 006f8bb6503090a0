/*
 * Tests that CategoryChoiceListener returns the picked category as the result of the
 * CategorySelection activity, along with the culture the activity was started with. For a child
 * row, the result also carries its subcategory. The test builds its own adapter over one category
 * with two cached subcategories rather than loaded ones.
 */
package nax.naxan.naxReader.specific.Feedzilla.newsbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.Arrays;

import nax.naxan.naxReader.WidgetHost;
import nax.naxan.naxReader.specific.Feedzilla.adapters.CategoryAdapter;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Category;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Culture;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.SubCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryChoiceTest {
    @Test
    public void theGroupChoosesTheCategoryAndEachChildItsSubcategory() throws Exception {
        Culture culture = new Culture();
        culture.culture_code = "en_us";
        // The culture travels as a parcelable extra under culture_code and comes back under the
        // same key in each result.
        final CategorySelection selection = Robolectric.buildActivity(CategorySelection.class,
                new Intent().putExtra("culture_code", culture)).setup().get();
        // Waits until the activity's own loading has ended, shown by its progress bar being gone,
        // before the listener sets results.
        WidgetHost.waitFor(() -> selection.progressBar.getVisibility() == View.GONE);
        Category sports = new Category();
        sports.category_id = 26;
        // Filling subCatCache gives the group two children without loading them.
        sports.subCatCache = Arrays.asList(subcategory(1301), subcategory(1302));
        CategoryAdapter adapter = new CategoryAdapter(selection, Arrays.asList(sports), culture);
        CategoryChoiceListener choice = new CategoryChoiceListener(new CategoryLoader(selection), adapter);

        // Child -1 picks the group itself, so the result names category 26 and carries no
        // subcategory.
        choice.onItemAction(0, -1);
        assertEquals(26, ((Category) shadowOf(selection).getResultIntent().getParcelableExtra("category")).category_id);
        assertNull(shadowOf(selection).getResultIntent().getParcelableExtra("subcategory"));
        for (int child = 0; child < 2; child++) {
            // Child 0 and child 1 give subcategories 1301 and 1302. Each pick replaces the
            // previous result.
            choice.onItemAction(0, child);
            Intent result = shadowOf(selection).getResultIntent();
            assertEquals(1301 + child, ((SubCategory) result.getParcelableExtra("subcategory")).subcategory_id);
            assertEquals("en_us", ((Culture) result.getParcelableExtra("culture_code")).culture_code);
        }
    }

    private static SubCategory subcategory(int id) {
        SubCategory s = new SubCategory();
        s.category_id = 26;
        s.subcategory_id = id;
        return s;
    }
}
