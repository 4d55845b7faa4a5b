/*
 * Checks that a StaticSegmentIndex built from one list returns that same list instance at any
 * time, reports time 0, has no next index (-1) and counts one segment.
 */
package app.segments;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import app.timeline.Segment;

public class StaticSegmentIndexTest {
    /** One fixed list at every time. */
    @Test
    public void sameListAtEveryTime() {
        List<Segment> list = Collections.singletonList(new Segment());
        StaticSegmentIndex index = new StaticSegmentIndex(list);
        assertSame(list, index.getSegments(0));
        assertSame(list, index.getSegments(90_000));
        assertEquals(0, index.getTime(0));
        assertEquals(-1, index.getNextIndex(5));
        assertEquals(1, index.getCount());
    }
}
