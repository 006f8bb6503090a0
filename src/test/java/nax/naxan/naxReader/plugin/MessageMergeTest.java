package nax.naxan.naxReader.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import nax.naxan.naxReader.model.Article2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How a plain feed's fetched items are merged with the stored ones (MessageSync's lists). */
@RunWith(RobolectricTestRunner.class)
public class MessageMergeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Article2 article(String title, int visible) {
        Article2 a = new Article2();
        a.setTitle(title);
        a.setLinks("http://example.org/" + title);
        a.setDate(new Date(1000L * title.length()));
        a.visible = visible;
        return a;
    }

    @Test
    public void storedItemsAreReusedHiddenOrDropped() {
        Article2 kept = article("kept", 0), gone = article("gone", 1), error = new Article2(context, new Exception("x"), 1);
        Article2 keptAgain = article("kept", 1), fresh = article("fresh", 1);
        ArrayList<Article2> stored = new ArrayList<>(Arrays.asList(kept, gone, error));
        ArrayList<Article2> fetched = new ArrayList<>(Arrays.asList(keptAgain, fresh));
        ArrayList<Article2> inserts = new ArrayList<>(fetched), deletes = new ArrayList<>(stored), updates = new ArrayList<>();

        new StandardPlugin(context).updateItems(stored, fetched, inserts, deletes, updates);

        assertEquals(Arrays.asList(fresh), inserts);
        assertEquals(Arrays.asList(error), deletes);
        assertEquals(Arrays.asList(kept, gone), updates);
        assertEquals(1, kept.visible);
        assertEquals(0, gone.visible);
        assertTrue(gone.dateEstimated);
    }

    @Test
    public void atMostTwentyOldItemsAreKept() {
        ArrayList<Article2> stored = new ArrayList<>();
        for (int i = 0; i < 25; i++) stored.add(article("old" + i, 1));
        ArrayList<Article2> fetched = new ArrayList<>(Arrays.asList(article("new", 1)));
        ArrayList<Article2> deletes = new ArrayList<>(stored), updates = new ArrayList<>();

        new StandardPlugin(context).updateItems(stored, fetched, new ArrayList<>(fetched), deletes, updates);

        assertEquals(20, updates.size());
        assertEquals(stored.subList(20, 25), deletes);
    }
}
