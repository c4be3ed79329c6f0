/*
 * Unit tests for the 2D geometry types. They cover how Polygon encloses points, its orientation,
 * its line crossings, its centre and cutting; Ellipse parameters, interior tests, intersections
 * and trimming; intersections between Line, Ray and LineSegment; and Point's in-circle and
 * distance checks. Polygons are built from flat coordinate lists, and their areas are computed
 * here independently, so cuts can be checked without trusting the code under test.
 */
package com.garleno.sharedlibrary.geometry2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeometryTest {
    /**
     * This is the tolerance for every floating-point comparison in the tests.
     */
    private static final double EPSILON = 1e-9;

    /**
     * The arguments are read as x,y pairs. An odd count would index past the end of the array.
     */
    private static Polygon polygon(double... xy) {
        Polygon polygon = new Polygon();
        for (int i = 0; i < xy.length; i += 2) {
            polygon.points.add(new Point(xy[i], xy[i + 1]));
        }
        return polygon;
    }

    /**
     * Uses the shoelace sum, with the modulo closing the ring back to the first point. The
     * absolute value makes the result independent of orientation. For the unit square the terms
     * add up to ±2, which gives an area of 1.
     */
    private static double area(Polygon polygon) {
        double twiceArea = 0;
        for (int i = 0; i < polygon.points.size(); i++) {
            Point a = polygon.points.get(i);
            Point b = polygon.points.get((i + 1) % polygon.points.size());
            twiceArea += a.x * b.y - b.x * a.y;
        }
        return Math.abs(twiceArea) / 2;
    }

    private static void assertPoint(double x, double y, Point point) {
        assertEquals(x, point.x, EPSILON);
        assertEquals(y, point.y, EPSILON);
    }

    @Test
    public void polygonEnclosesWithRayCrossings() {
        Polygon diamond = polygon(0, -1, 1, 0, 0, 1, -1, 0);
        assertTrue(diamond.encloses(new Point(0.1, 0.2)));
        assertFalse(diamond.encloses(new Point(2, 2)));
        // The ray from here runs through two vertices, in and out again.
        assertFalse(diamond.encloses(new Point(-2, 0)));
        // The ray from these runs through the vertex (1,0), where the boundary crosses it once.
        assertTrue(diamond.encloses(new Point(0, 0)));
        assertTrue(diamond.encloses(new Point(-0.5, 0)));
        Polygon triangle = polygon(0, 0, 4, 0, 2, 2);
        // On the line of the bottom edge, outside: the ray enters at (0,0) and leaves at (4,0).
        assertFalse(triangle.encloses(new Point(-5, 0)));
        // The ray only touches the top vertex (2,2).
        assertFalse(triangle.encloses(new Point(-1, 2)));
        // On an edge counts as outside.
        assertFalse(diamond.encloses(new Point(0.5, 0.5)));
        // A two-point polygon has no interior, so even its own midpoint is outside.
        assertFalse(polygon(0, 0, 1, 1).encloses(new Point(0.5, 0.5)));
    }

    @Test
    public void polygonOrientationIntersectionsAndCentre() {
        Polygon square = polygon(0, 0, 0, 1, 1, 1, 1, 0);
        // In the shoelace sum for (0,0), (0,1), (1,1), (1,0), the terms are 0, -1, -1 and 0. The
        // negative total of -2 marks the ring as clockwise, and the reversed order is not.
        assertTrue(square.isClockwise());
        assertFalse(polygon(0, 0, 1, 0, 1, 1, 0, 1).isClockwise());

        // A line through (0.5, -1) at angle π/2 is the vertical x = 0.5. The crossing on the top
        // edge comes first.
        List<Point> crossings = square.pointsOfIntersection(new Line(0.5, -1, Math.PI / 2));
        assertEquals(2, crossings.size());
        assertPoint(0.5, 1, crossings.get(0));
        assertPoint(0.5, 0, crossings.get(1));
        // Vertices on the line count when their neighbours lie on opposite sides.
        List<Point> throughVertices = polygon(0, -1, 1, 0, 0, 1, -1, 0).pointsOfIntersection(new Line(-5, 0, 0));
        assertEquals(2, throughVertices.size());
        assertPoint(1, 0, throughVertices.get(0));

        // (2,1) is the middle of the bounding box, with x from 0 to 4 and y from 0 to 2. The
        // average of the vertices would be (4/3, 2/3).
        assertPoint(2, 1, polygon(0, 0, 4, 0, 0, 2).getCenter());
    }

    @Test
    public void polygonCutSplitsConvexAndConcaveRingsInBothOrientations() {
        Line vertical = new Line(0.5, -1, Math.PI / 2);
        for (Polygon square : new Polygon[]{polygon(0, 0, 0, 1, 1, 1, 1, 0), polygon(0, 0, 1, 0, 1, 1, 0, 1)}) {
            // Cutting the unit square at x = 0.5 gives two quadrilaterals of area 0.5 each,
            // whichever way the ring runs.
            List<Polygon> halves = square.cut(vertical);
            assertEquals(2, halves.size());
            for (Polygon half : halves) {
                assertEquals(4, half.points.size());
                assertEquals(0.5, area(half), EPSILON);
            }
        }

        // This U is a 3x3 square with a 1x2 notch removed, for an area of 7. The line y = 2 cuts
        // through both arms. That leaves a lower piece of area 5 and two arm tops of area 1 each:
        // three pieces that add back up to 7.
        Polygon u = polygon(0, 0, 3, 0, 3, 3, 2, 3, 2, 1, 1, 1, 1, 3, 0, 3);
        Polygon reversed = new Polygon();
        reversed.points.addAll(u.points);
        Collections.reverse(reversed.points);
        Line across = new Line(-1, 2, 0);
        for (Polygon ring : new Polygon[]{u, reversed}) {
            List<Polygon> pieces = ring.cut(across);
            assertEquals(3, pieces.size());
            double total = 0;
            for (Polygon piece : pieces) {
                total += area(piece);
            }
            assertEquals(area(u), total, EPSILON);
        }
        // A line that misses the triangle returns it as a single piece.
        assertEquals(1, polygon(0, 0, 0, 1, 1, 1).cut(new Line(5, 0, Math.PI / 2)).size());
    }

    @Test
    public void ellipseParametersInsideAndIntersections() {
        // The ellipse is centred at the origin with no turn and semi-axes 2 and 1. p is the angle
        // parameter, so the top point (0,1) is p = π/2, and xy maps the parameter back to that
        // point. Turning by π/2 sends parameter 0 to the centre plus 2 along y, which is (1,1) +
        // (0,2) = (1,3).
        Ellipse ellipse = new Ellipse(0, 0, 0, 2, 1);
        assertEquals(Math.PI / 2, ellipse.p(0, 1), EPSILON);
        assertPoint(0, 1, ellipse.xy(ellipse.p(new Point(0, 1))));
        Ellipse turned = new Ellipse(new Point(1, 1), Math.PI / 2, 2, 1);
        assertPoint(1, 3, turned.xy(0));
        assertEquals(turned.p(new Point(1, 3)), 0, EPSILON);

        // Only points strictly inside count. (2,0) lies on the boundary, (0,1.5) is outside, and
        // an ellipse with a zero semi-axis has no interior.
        assertTrue(ellipse.strictlyInside(1, 0));
        assertFalse(ellipse.strictlyInside(2, 0));
        assertFalse(ellipse.strictlyInside(new Point(0, 1.5)));
        assertFalse(new Ellipse(0, 0, 0, 2, 0).strictlyInside(0, 0));

        // The line y = 0 meets the ellipse at x = ±2, with +2 listed first. The line y = 1 touches
        // it only at (0,1), and y = 2 misses it.
        List<Point> two = ellipse.pointsOfIntersection(new Line(-5, 0, 0));
        assertEquals(2, two.size());
        assertPoint(2, 0, two.get(0));
        assertPoint(-2, 0, two.get(1));
        List<Point> tangent = ellipse.pointsOfIntersection(new Line(-5, 1, 0));
        assertEquals(1, tangent.size());
        assertPoint(0, 1, tangent.get(0));
        assertTrue(ellipse.pointsOfIntersection(new Line(-5, 2, 0)).isEmpty());
    }

    @Test
    public void ellipseTrimKeepsWhatLiesOutside() {
        Ellipse ellipse = new Ellipse(0, 0, 0, 2, 1);
        // trim keeps the parts of a segment outside the ellipse. A segment from -3 to 3 along y =
        // 0 loses its middle from -2 to 2 and splits into two segments.
        List<LineSegment> through = ellipse.trim(new LineSegment(-3, 0, 3, 0));
        assertEquals(2, through.size());
        assertPoint(-3, 0, through.get(0).a);
        assertPoint(-2, 0, through.get(0).b);
        assertPoint(2, 0, through.get(1).a);
        assertPoint(3, 0, through.get(1).b);

        assertTrue(ellipse.trim(new LineSegment(-1, 0, 1, 0)).isEmpty());
        LineSegment outside = new LineSegment(3, 0, 4, 0);
        // A segment that never enters the ellipse comes back unchanged.
        assertEquals(List.of(outside), ellipse.trim(outside));
        LineSegment above = new LineSegment(-3, 2, 3, 2);
        assertEquals(List.of(above), ellipse.trim(above));

        // A segment starting inside keeps only the part from the boundary point (2,0) outward. One
        // ending inside keeps only the part up to (-2,0).
        List<LineSegment> leaving = ellipse.trim(new LineSegment(0, 0, 3, 0));
        assertEquals(1, leaving.size());
        assertPoint(2, 0, leaving.get(0).a);
        List<LineSegment> entering = ellipse.trim(new LineSegment(-3, 0, 0, 0));
        assertEquals(1, entering.size());
        assertPoint(-2, 0, entering.get(0).b);

        ArrayList<LineSegment> pieces = new ArrayList<>(List.of(new LineSegment(-3, 0, 3, 0), above));
        // The list form trims each segment: two pieces from the long segment plus the untouched
        // one above make three.
        assertEquals(3, ellipse.trim(pieces).size());
    }

    @Test
    public void linesRaysAndSegmentsIntersectCrossAndTouch() {
        // The line y = x meets the vertical x = 1 at (1,1). A parallel line gives null, and so
        // does a segment that ends before reaching the line.
        Line line = new Line(0, 0, Math.PI / 4);
        assertPoint(1, 1, line.pointOfIntersection(new Line(1, -5, Math.PI / 2)));
        assertNull(line.pointOfIntersection(new Line(1, 0, Math.PI / 4)));
        assertPoint(2, 2, line.pointOfIntersection(new LineSegment(2, 0, 2, 3)));
        assertNull(line.pointOfIntersection(new LineSegment(2, 3, 2, 5)));

        Ray ray = new Ray(0, 0, 0);
        assertPoint(2, 0, ray.pointOfIntersection(new Line(2, 1, Math.PI / 2)));
        // A ray from the origin along +x never meets x = -2, which lies behind it.
        assertNull(ray.pointOfIntersection(new Line(-2, 1, Math.PI / 2)));
        assertPoint(2, 0, ray.pointOfIntersection(new LineSegment(2, 0, 2, 1)));
        // A proper intersection excludes contact at a segment's endpoint, and excludes a line
        // through the ray's own origin.
        assertNull(ray.pointOfProperIntersection(new LineSegment(2, 0, 2, 1)));
        assertPoint(2, 0, ray.pointOfProperIntersection(new LineSegment(2, -1, 2, 1)));
        assertNull(ray.pointOfProperIntersection(new Line(0, 1, Math.PI / 2)));
        assertTrue(ray.touches(new Point(3, 0)));
        assertFalse(ray.touches(new Point(-3, 0)));

        LineSegment segment = new LineSegment(new Point(0, 0), new Point(2, 0));
        assertTrue(segment.crosses(new LineSegment(1, -1, 1, 1)));
        // A crossing exactly at this segment's end (2,0) does not count, and a segment passing
        // above does not reach it.
        assertFalse(segment.crosses(new LineSegment(2, -1, 2, 1)));
        assertFalse(segment.crosses(new LineSegment(1, 0.5, 1, 1)));
        // touches accepts the start point a but not the end point b.
        assertTrue(segment.touches(new Point(0, 0)));
        assertFalse(segment.touches(new Point(2, 0)));
        // Past either end, the distance is measured to the nearest endpoint. Beside the segment,
        // it is the perpendicular distance: 2 for (1,-2).
        assertEquals(1, segment.distance(new Point(-1, 0)), EPSILON);
        assertEquals(1, segment.distance(new Point(3, 0)), EPSILON);
        assertEquals(2, segment.distance(new Point(1, -2)), EPSILON);
    }

    @Test
    public void lAndTInvertThroughXy() {
        Point c = new Point(3, -2);
        LineSegment segment = new LineSegment(1, 1, 4, 5);
        // l and t give c's coordinates in the segment's own frame, and xy, x and y map them back
        // to c. The same round trip holds for the segment's Line and for a Ray built on it.
        assertPoint(c.x, c.y, segment.xy(segment.l(c), segment.t(c)));
        assertEquals(c.x, segment.x(segment.l(c), segment.t(c)), EPSILON);
        assertEquals(c.y, segment.y(segment.l(c), segment.t(c)), EPSILON);
        Line line = segment.getLine();
        assertPoint(c.x, c.y, line.xy(line.l(c), line.t(c)));
        Ray ray = new Ray(line);
        assertPoint(c.x, c.y, ray.xy(ray.l(c), ray.t(c)));
    }

    @Test
    public void pointsLieInsideTheCircleThroughThreePoints() {
        Point a = new Point(1, 0);
        Point b = new Point(0, 1);
        Point c = new Point(-1, 0);
        // The circle through (1,0), (0,1), (-1,0) is the unit circle. The centre counts as inside
        // when the points are given counter-clockwise, but not when the same points are given in
        // clockwise order.
        assertTrue(new Point(0, 0).isInsideCircle(a, b, c));
        assertFalse(new Point(0, -2).isInsideCircle(a, b, c));
        assertFalse(new Point(0, 0).isInsideCircle(c, b, a));
        assertEquals(5, new Point(0, 0).distanceTo(new Point(3, 4)), EPSILON);
    }
}
