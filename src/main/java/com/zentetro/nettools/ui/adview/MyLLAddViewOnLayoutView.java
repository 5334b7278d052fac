/*
 * Public wrapper around ViewGroup's protected addViewInLayout, so outside code can insert a child
 * while a layout pass is running without requesting another layout.
 */
package com.zentetro.nettools.ui.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * LinearLayout that lets an ad view be added during layout, without a layout request.
 */
public class MyLLAddViewOnLayoutView extends LinearLayout {

    public MyLLAddViewOnLayoutView(Context context) {
        super(context);
    }

    public MyLLAddViewOnLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLLAddViewOnLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the result of addViewInLayout; index and params are passed through untouched.
     */
    public boolean mAddViewInlayout(View child, int index, ViewGroup.LayoutParams params) {
        return addViewInLayout(child, index, params);
    }
}
