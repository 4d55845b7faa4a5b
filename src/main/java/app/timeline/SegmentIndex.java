/*
 * Declares lookups between times, segment indexes and lists of Segment.
 */
package app.timeline;

import java.util.List;

public interface SegmentIndex {
    List<Segment> getSegments(long time);

    long getTime(int index);

    int getNextIndex(long time);

    int getCount();
}
