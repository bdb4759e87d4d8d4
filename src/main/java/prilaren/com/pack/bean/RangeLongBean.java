package prilaren.com.pack.bean;

/**
 * A span of time in milliseconds, start inclusive and end exclusive. The empty default (0, 0)
 * contains no time.
 */
public class RangeLongBean {
    public long start;
    public long end;

    public RangeLongBean() {
    }

    public RangeLongBean(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public RangeLongBean(RangeLongBean other) {
        this(other.start, other.end);
    }

    public boolean inRange(long value) {
        return value >= start && value < end;
    }
}
