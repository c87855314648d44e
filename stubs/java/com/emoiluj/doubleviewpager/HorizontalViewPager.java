// Replacement for DoubleViewPager's HorizontalViewPager, which no registry serves: the support
// library's ViewPager, paging left and right.
package com.emoiluj.doubleviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class HorizontalViewPager extends ViewPager {
    public HorizontalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
