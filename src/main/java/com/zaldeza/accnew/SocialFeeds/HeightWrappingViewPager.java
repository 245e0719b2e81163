/*
 * Makes a ViewPager take the height of its first child instead of filling whatever height its
 * parent offers.
 */
package com.zaldeza.accnew.SocialFeeds;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager whose height follows the measured height of its first child.
 */
public class HeightWrappingViewPager extends ViewPager {


    public HeightWrappingViewPager(Context context) {
        super(context);
    }

    public HeightWrappingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures twice: the first pass lets the pager lay out, the first child is then measured
        // with the parent's specs, and a second pass pins the pager to that height, so a child
        // measuring 400 px yields an EXACTLY 400 px spec; with no child, getChildAt returns null
        // and the catch keeps the first-pass size.
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            //make sure our child measure itself
            View view = getChildAt(0);
            view.measure(widthMeasureSpec, heightMeasureSpec);

            int childHeight = view.getMeasuredHeight();
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)); //forcing our measurements
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
