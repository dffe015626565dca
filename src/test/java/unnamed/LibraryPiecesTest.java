/*
 * Runs plain JUnit tests, with no Robolectric, over four pure-Java pieces. ArrayMap's entry, key
 * and value views must write through to the map. HashMapCache must keep the first value for a key
 * and link each entry to the one inserted before it. ChainBuilder's totals are checked on the
 * two-widget chain that chain() builds. Guideline positions are checked after a
 * ConstraintWidgetContainer lays them out.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import org.junit.Test;

/**
 * The plain-Java library pieces: ArrayMap's views, HashMapCache, ChainBuilder's totals and Guideline's position.
 */
public class LibraryPiecesTest {

    @Test
    public void arrayMapViewsWriteThroughAndRetainAllKeepsListedKeys() {
        ArrayMap<String, Integer> map = new ArrayMap<>();
        map.put("a", 1);
        map.put("b", 2);
        map.put("c", 3);
        // Setting a value through an entry changes the map itself: b becomes 20 and c becomes 30.
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            entry.setValue(entry.getValue() * 10);
        }
        assertEquals(Integer.valueOf(20), map.get("b"));
        assertTrue(map.values().contains(30));
        // Removing a key through keySet drops its mapping. The value iterator then removes b's
        // value, leaving only c.
        assertTrue(map.keySet().remove("a"));
        Iterator<Integer> values = map.values().iterator();
        values.next();
        values.remove();
        assertEquals(Arrays.asList("c"), Arrays.asList(map.keySet().toArray()));
        map.put("d", 4);
        // Removes c and returns true even though x is absent. The second call with just d changes
        // nothing and so returns false.
        assertTrue(map.retainAll(Arrays.asList("d", "x")));
        assertFalse(map.retainAll(Arrays.asList("d")));
        assertEquals(1, map.size());
        assertEquals(Integer.valueOf(4), map.get("d"));
    }

    @Test
    public void hashMapCacheKeepsFirstValueAndGivesTheEntryBefore() {
        HashMapCache<String, String> cache = new HashMapCache<>();
        // putIfAbsent returns null for a new key. For a duplicate it returns the kept value, so
        // "one" stays "1".
        assertNull(cache.putIfAbsent("one", "1"));
        assertNull(cache.putIfAbsent("two", "2"));
        assertNull(cache.putIfAbsent("three", "3"));
        assertEquals("1", cache.putIfAbsent("one", "uno"));
        assertEquals("one", cache.getEntryBefore("two").getKey());
        assertNull(cache.getEntryBefore("one"));
        assertEquals("2", cache.remove("two"));
        assertFalse(cache.contains("two"));
        // After two is removed, it has no entry before it, and three's neighbour is relinked to
        // one.
        assertNull(cache.getEntryBefore("two"));
        assertEquals("one", cache.getEntryBefore("three").getKey());
    }

    /**
     * Builds two linked widgets of widths 100 and 50, margin 8 on each side.
     */
    private static ChainWidget[] chain() {
        ChainWidget first = new ChainWidget();
        ChainWidget second = new ChainWidget();
        first.width = 100;
        second.width = 50;
        for (ChainWidget w : new ChainWidget[]{first, second}) {
            w.anchors[0].margin = 8;
            w.anchors[1].margin = 8;
        }
        // Links first's anchors[1] and second's anchors[0] to each other in both directions, which
        // is what makes the two widgets a chain.
        first.anchors[1].target = second.anchors[0];
        second.anchors[0].target = first.anchors[1];
        return new ChainWidget[]{first, second};
    }

    @Test
    public void chainTotalsLeaveOutTheOuterMargins() {
        ChainWidget[] widgets = chain();
        ChainBuilder builder = new ChainBuilder(widgets[0], 0, true);
        // Calling apply twice leaves the totals unchanged, so the totals are recomputed on each
        // call, not accumulated.
        builder.apply();
        builder.apply();
        assertEquals(2, builder.widgetCount);
        // 166 = 100 + 50 + 8 + 8: both widths plus the two inner margins. 32 is all four margins
        // of 8.
        assertEquals(166, builder.totalSize);
        assertEquals(32, builder.totalSizeWithMargins);
        assertSame(widgets[1], builder.last);
        assertSame(widgets[1], builder.head);
        assertSame(widgets[1], widgets[0].nextChainWidget[0]);
    }

    @Test
    public void matchConstrainedWidgetWithRatioCountsOnlyItsMargins() {
        ChainWidget[] widgets = chain();
        // With the second widget on MATCH_CONSTRAINT, its width of 50 leaves totalSize: 116 = 100
        // + 8 + 8. Its weight of 2 and its ratio are counted instead.
        widgets[1].dimensionBehaviour[0] = ChainWidget.DimensionBehaviour.MATCH_CONSTRAINT;
        widgets[1].weight[0] = 2f;
        widgets[1].dimensionRatio = 1.5f;
        ChainBuilder builder = new ChainBuilder(widgets[0], 0, false);
        builder.apply();
        assertEquals(116, builder.totalSize);
        assertEquals(1, builder.matchCount);
        assertEquals(2f, builder.totalWeight, 0f);
        assertTrue(builder.hasRatio);
        assertFalse(builder.wrapMatch);
        assertSame(widgets[0], builder.head);
    }

    @Test
    public void guidelineSitsAtItsBeginEndOrPercentOfTheParent() {
        // The parent is 400 by 200. The vertical guideline at 25% sits at x = 100 and spans the
        // full height. The horizontal one, 50 from the end, sits at y = 200 - 50 = 150 and spans
        // the full width.
        ConstraintWidgetContainer parent = new ConstraintWidgetContainer(0, 0, 400, 200);
        Guideline vertical = new Guideline();
        vertical.setOrientation(1);
        vertical.setPercent(0.25f);
        Guideline horizontal = new Guideline();
        horizontal.setEnd(50);
        parent.add(vertical);
        parent.add(horizontal);
        parent.layout();
        assertEquals(100, vertical.getX());
        assertEquals(200, vertical.getHeight());
        assertEquals(150, horizontal.getY());
        assertEquals(400, horizontal.getWidth());
    }
}
