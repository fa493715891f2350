/*
 * Tests whether a point lies inside a polygon by counting the edges crossed by a ray to its right;
 * an odd count means inside.
 */
package mobi.melviria.common.widget;

import android.graphics.PointF;

public class DrawHelper {

	/** 判断点是否在多边形内部（点在多边形内，即多边形包含点） */
	public static boolean inPolygon(PointF point, PointF[] polygon) {
		if (point == null || polygon == null)
			return false;
		int nCross = 0, nCount = polygon.length;
		for (int i = 0; i < nCount; i++) {
			PointF p1 = polygon[i];
			PointF p2 = polygon[(i + 1) % nCount];
			// Skipping horizontal edges and treating each y range as half-open makes a shared
			// vertex count once. Null or empty input gives false.
			if (p1.y == p2.y)
				continue;
			if (point.y < min(p1.y, p2.y))
				continue;
			if (point.y >= max(p1.y, p2.y))
				continue;
			double x = (double) (point.y - p1.y) * (double) (p2.x - p1.x)
					/ (double) (p2.y - p1.y) + p1.x;
			// 只统计单边相交
			if (x > point.x) {
				nCross++;
			}
		}
		return (nCross % 2 == 1);
	}

	private static float min(float a, float b) {
		return a < b ? a : b;
	}

	private static float max(float a, float b) {
		return a > b ? a : b;
	}
}
