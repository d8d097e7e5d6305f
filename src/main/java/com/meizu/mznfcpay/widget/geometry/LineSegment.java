package com.meizu.mznfcpay.widget.geometry;

import android.graphics.PointF;

/**
 * 线段
 */

public class LineSegment {

    private PointF p1;
    private PointF p2;

    private float coefA;
    private float coefB;
    private float coefC;

    private LineSegment(PointF p1, PointF p2) {
        this.p1 = p1;
        this.p2 = p2;
        computeCoefficients();
    }

    /**
     * 获取指定起点和终点的线段
     *
     * @param p1 起点
     * @param p2 终点
     * @return 线段
     */
    public static LineSegment of(PointF p1, PointF p2) {
        return new LineSegment(p1, p2);
    }

    /**
     * 指定x坐标对应的y值。
     *
     * @param x x坐标
     * @return y值
     */
    public float yForX(float x) {
        // solve for ax + by + c == 0
        return (coefA * x + coefC) / -coefB;
    }


    /**
     * These are the coefficients of the line a·x + b·y + c = 0 through p1 and p2. For (0,0) and
     * (2,4): a = -4, b = 2, c = 0, so yForX(1) = 2. A vertical segment gives b = 0, and yForX then
     * divides by zero and returns an infinity or NaN. The result is on the whole line and is not
     * clamped to the segment.
     */
    private void computeCoefficients() {
        coefA = p1.y - p2.y;
        coefB = p2.x - p1.x;
        coefC = p1.x * p2.y - p2.x * p1.y;
    }
}
