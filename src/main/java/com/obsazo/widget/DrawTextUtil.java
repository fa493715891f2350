/*
 * Splits text into rows that fit the rectangle's width and draws them stacked with equal vertical
 * gaps. Each onDraw call recomputes the row lengths into mRowsList, then slices the text by those
 * lengths. The constructor's text argument is not stored; text is passed to each draw call.
 */
package com.obsazo.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class DrawTextUtil {

    private Paint mPaint;

    private List<Integer> mRowsList = new ArrayList<Integer>();

    private RectF mRectf;

    public DrawTextUtil(Paint mPaint,RectF rect, String text) {
        this.mPaint = mPaint;
        this.mRectf = rect;
    }

    /**
     * Measures the growing prefix text[curTextStart, i). When it exceeds w, a row of
     * i-1-curTextStart chars is recorded and the next row starts at i-1. At the last index the
     * remaining length is recorded. Empty text produces no rows.
     */
    private void countDrawDatas(float w,String text){
        mRowsList.clear();
        int curTextStart = 0;
        int textLength = text.length();
        for (int i = 0 ; i < textLength; i++ ){
            String newText = text.substring(curTextStart,i);
            float textWidth = mPaint.measureText(newText);
            if (textWidth > w) {
                mRowsList.add(i - 1 - curTextStart);
                curTextStart = i - 1;
            }else if(i == textLength -1){
                mRowsList.add(textLength - curTextStart);
            }
        }
    }

    public void onDraw(Canvas canvas, String text){
        countDrawDatas(mRectf.right - mRectf.left, text);

        Paint.FontMetrics fm = mPaint.getFontMetrics();
        int rows = mRowsList.size();
        float textsHeight = fm.bottom - fm.top;
        float areaHeight = mRectf.bottom - mRectf.top;
        // Equal gaps above, between and below the rows. For example, an area 100 high with 2 rows
        // 30 high gives (100-60)/3, about 13.3.
        float lineSpacing = (areaHeight - rows * textsHeight)/(rows + 1);
        int iChar = 0;
        for (int iRow = 0;iRow < rows ;iRow ++ ){
            Integer rowTextCount = mRowsList.get(iRow);
            int iChar1 = iChar + rowTextCount;
            String textNew = text.substring(iChar,iChar1);
            iChar = iChar1;
            // The row slot's top is (iRow+1)*lineSpacing + iRow*textsHeight, and adding half the
            // text height gives its center. Subtracting (ascent+descent)/2 then centers the glyphs
            // on that line. x and y are measured from the canvas origin, not from the rectangle.
            float textCenterVerticalBaselineY = (iRow + 1) * lineSpacing + textsHeight / 2 + iRow * textsHeight - fm.descent + (fm.descent-fm.ascent)/2;
            canvas.drawText(textNew, 0, textCenterVerticalBaselineY , mPaint);
        }
    }
}
