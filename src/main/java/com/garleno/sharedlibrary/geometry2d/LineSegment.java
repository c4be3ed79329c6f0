/*
 * Represents a segment between two public, mutable points and caches their coordinates, the a-to-b
 * differences and the length. Most queries first call updateLength, which recomputes the cache
 * only when a or b has changed, so callers may move the endpoints freely. Its l/t frame matches
 * the Line from getLine: l is distance from a toward b, t the offset, positive to the right.
 */
package com.garleno.sharedlibrary.geometry2d;

public class LineSegment {
    public Point a;
    public Point b;

    /**
     * Snapshot of the endpoint coordinates that the cached differences and length were computed
     * from.
     */
    private double ax = 0;
    private double ay = 0;
    private double bx = 0;
    private double by = 0;
    private double bxMinusAx = 0;
    private double byMinusAy = 0;
    private double length = 0;

    public LineSegment() {
        a = new Point();
        b = new Point();
    }

    public LineSegment(double Ax, double Ay, double Bx, double By) {
        a = new Point();
        b = new Point();
        a.x = Ax;
        a.y = Ay;
        b.x = Bx;
        b.y = By;
    }

    public LineSegment(LineSegment other) {
        a = new Point();
        b = new Point();
        a.x = other.a.x;
        a.y = other.a.y;
        b.x = other.b.x;
        b.y = other.b.y;
        updateLength();
    }

    public LineSegment(Point A, Point B) {
        a = new Point();
        b = new Point();
        a.x = A.x;
        a.y = A.y;
        b.x = B.x;
        b.y = B.y;
        updateLength();
    }

    private void updateLength() {
        // Comparing against the snapshot lets repeated queries on an unchanged segment skip the
        // square root.
        if ((ax != a.x) || (ay != a.y) || (bx != b.x) || (by != b.y)) {
            ax = a.x;
            ay = a.y;
            bx = b.x;
            by = b.y;
            bxMinusAx = bx - ax;
            byMinusAy = by - ay;
            length = Math.sqrt(bxMinusAx * bxMinusAx + byMinusAy * byMinusAy);
        }
    }

    public double length() {
        updateLength();
        return length;
    }

    /**
     * Anchored at a and pointing toward b, so Line.l of a point equals this segment's l.
     */
    public Line getLine() {
        Line line = new Line();
        line.p.x = a.x;
        line.p.y = a.y;
        line.angle = Math.atan2(b.y - a.y, b.x - a.x);
        return line;
    }

    public double l(Point c) {
        updateLength();
        return (bxMinusAx * (c.x - ax) + byMinusAy * (c.y - ay)) / length;
    }

    public double t(Point c) {
        updateLength();
        return (byMinusAy * (c.x - ax) - bxMinusAx * (c.y - ay)) / length;
    }

    /**
     * Reads the cache without refreshing it, so it is only valid after updateLength, which crosses
     * runs on both segments.
     */
    private double t_noUpdate(Point c) {
        return (byMinusAy * (c.x - ax) - bxMinusAx * (c.y - ay)) / length;
    }

    public double x(double l, double t) {
        updateLength();
        return (bxMinusAx * l + byMinusAy * t) / length + ax;
    }

    public double y(double l, double t) {
        updateLength();
        return (byMinusAy * l - bxMinusAx * t) / length + ay;
    }

    public Point xy(double l, double t) {
        updateLength();
        Point ret = new Point();
        ret.x = (bxMinusAx * l + byMinusAy * t) / length + ax;
        ret.y = (byMinusAy * l - bxMinusAx * t) / length + ay;
        return ret;
    }

    /**
     * Gives the nearer endpoint's distance when the projection falls outside the segment,
     * otherwise the perpendicular offset. For (0,0)–(4,0) and (6,3), l = 6 > 4, so the result is
     * the distance to (4,0), √13.
     */
    public double distance(Point p) {
        double l = l(p);
        return (l < 0.0) ? a.distanceTo(p) : (l > length()) ? b.distanceTo(p) : Math.abs(t(p));
    }

    /**
     * True only for a proper crossing, where each segment's endpoints lie strictly on opposite
     * sides of the other's line. Touching at an endpoint or collinear overlap gives false;
     * (0,0)–(2,2) against (0,2)–(2,0) gives true.
     */
    public boolean crosses(LineSegment other) {
        updateLength();
        other.updateLength();
        double Tothera = t_noUpdate(other.a);
        double Totherb = t_noUpdate(other.b);
        double otherTa = other.t_noUpdate(a);
        double otherTb = other.t_noUpdate(b);
        return ((Tothera < 0.0) ? ((Totherb > 0.0) && ((otherTa < 0.0) ? (otherTb > 0.0) : ((otherTa > 0.0) && (otherTb < 0.0)))) : ((Tothera > 0.0) && (Totherb < 0.0) && ((otherTa < 0.0) ? (otherTb > 0.0) : ((otherTa > 0.0) && (otherTb < 0.0)))));
    }

    /**
     * Needs an exactly zero offset and l from 0 up to but not including the length, so a counts as
     * touching and b does not.
     */
    public boolean touches(Point c) {
        if (t(c) == 0.0) {
            updateLength();
            double l = l(c);
            if ((l >= 0.0) && (l < length()))
                return true;
            else
                return false;
        } else
            return false;
    }
}
