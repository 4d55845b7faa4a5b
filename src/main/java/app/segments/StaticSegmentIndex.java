/*
 * getSegments ignores the time and returns the stored list. The index reports a count of 1, time 0
 * for any index, and -1 from getNextIndex for any time.
 */
package app.segments;

import java.util.List;

import app.timeline.Segment;
import app.timeline.SegmentIndex;

// A single fixed list of segments that applies at every time.
final class StaticSegmentIndex implements SegmentIndex {
    private final List<Segment> segments;

    public StaticSegmentIndex(List<Segment> segments) {
        this.segments = segments;
    }

    @Override
    public List<Segment> getSegments(long time) {
        return this.segments;
    }

    @Override
    public long getTime(int index) {
        return 0L;
    }

    @Override
    public int getNextIndex(long time) {
        return -1;
    }

    @Override
    public int getCount() {
        return 1;
    }
}
