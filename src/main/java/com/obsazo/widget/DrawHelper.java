/*
 * Tests whether a point lies inside a polygon by casting a horizontal ray to the right and
 * counting the edges it crosses; an odd count means inside, and null input returns false.
 */
package com.obsazo.widget;

import android.graphics.PointF;

public class DrawHelper {

    public static boolean inPolygon(PointF pointf, PointF[] poly)
    {
        if(pointf == null || poly == null){
            return false;
        }

        int nCross = 0;
        int count = poly.length;

        for (int i = 0; i < count; ++i)
        {
            PointF p1 = poly[i];
            // The modulo wraps the last vertex back to the first, closing the polygon.
            PointF p2 = poly[(i + 1) % count];

            // 水平边跳过
            if (p1.y == p2.y)
                continue;
            // The half-open range min <= y < max counts a vertex shared by two edges only once.
            // For the square (0,0),(2,0),(2,2),(0,2) and point (1,1), only the edge at x=2 lies to
            // the right, so nCross is 1 and the point is inside.
            if (pointf.y < min(p1.y, p2.y))
                continue;
            if (pointf.y >= max(p1.y, p2.y))
                continue;

            double x = (double) (pointf.y - p1.y) * (p2.x - p1.x) / (p2.y - p1.y) + p1.x;
            if (x > pointf.x)
            {
                ++nCross;
            }
        }
        // 单数是点在多边形内
        // 双数是点在多边形外
        return (nCross % 2) == 1;
    }

    private static float min(float first,float second){
        return (first < second)?first:second;
    }

    private static float max(float first, float second){
        return (first < second)?second:first;
    }
}
