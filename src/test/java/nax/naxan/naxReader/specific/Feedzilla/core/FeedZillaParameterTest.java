/*
 * Tests how FeedZillaParameter fills the Feedzilla address templates. Each [[name]] placeholder
 * gets its set value; an unset one is removed along with its name=, while the separators around it
 * stay. The second test writes a parameter to XML with Simple's Persister, reads it back with
 * fromXml and fills the full articles template.
 */
package nax.naxan.naxReader.specific.Feedzilla.core;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import nax.naxan.naxReader.plugin.UuidMatcher;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Category;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Culture;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.SubCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
public class FeedZillaParameterTest {
    /**
     * Holds every query placeholder of the articles address, each behind its own separator.
     */
    private static final String ARTICLES = "http://api.feedzilla.com/v1/categories/[[category_id]]/subcategories/[[subcategory_id]]/articles.json"
            + "?count=[[count]]&since=[[since]]&order=[[order]]&client_source=[[client_source]]&title_only=[[title_only]]";

    @Test
    public void setValuesFillTheirPlaceholdersAndUnsetOnesLeaveTheirSeparators() {
        FeedZillaParameter p = new FeedZillaParameter();
        // count is set to 10 and since is not. So count=[[count]] becomes count=10, and
        // since=[[since]] vanishes, leaving the & before it.
        assertEquals("x?count=10&", withCount(p, 10).fillTemplate("x?count=[[count]]&since=[[since]]"));
        // Neither category nor subcategory: the id placeholder stays; a bare culture placeholder too.
        assertEquals("c/[[category_id]]/a?&[[culture_code]]", new FeedZillaParameter().fillTemplate("c/[[category_id]]/a?order=[[order]]&[[culture_code]]"));

        p.culture = new Culture();
        p.culture.culture_code = "de_de";
        p.order = SortOrder.date;
        p.since = "2013-06-01";
        p.client_source = "widget";
        p.title_only = 1;
        // With every field set, each placeholder is replaced by its value and nothing is dropped.
        assertEquals("x?culture_code=de_de&order=date&count=10&since=2013-06-01&client_source=widget&title_only=1",
                p.fillTemplate("x?culture_code=[[culture_code]]&order=[[order]]&count=[[count]]&since=[[since]]&client_source=[[client_source]]&title_only=[[title_only]]"));
    }

    @Test
    public void storedChoiceFillsTheArticleAddressAndTheSubcategoryNamesTheCategory() throws Exception {
        FeedZillaParameter p = new FeedZillaParameter();
        p.category = new Category();
        // The category says 30 but the subcategory says 26. The filled address shows 26, so the
        // subcategory decides the category part.
        p.category.category_id = 30;
        p.subcategory = new SubCategory();
        p.subcategory.category_id = 26;
        p.subcategory.subcategory_id = 1301;
        p.subcategory.display_subcategory_name = p.subcategory.english_subcategory_name = p.subcategory.url_subcategory_name = "Football";
        // As the settings page stores it and the plugin reads it back.
        StringWriter xml = new StringWriter();
        new Persister(new UuidMatcher()).write(p, xml);
        // All five query values are unset, so only the ? and the four & between them remain.
        assertEquals("http://api.feedzilla.com/v1/categories/26/subcategories/1301/articles.json?&&&&",
                FeedZillaParameter.fromXml(xml.toString()).fillTemplate(ARTICLES));
    }

    /**
     * Sets count and returns the same object, so the call can be chained into fillTemplate.
     */
    private static FeedZillaParameter withCount(FeedZillaParameter p, int count) {
        p.count = count;
        return p;
    }
}
