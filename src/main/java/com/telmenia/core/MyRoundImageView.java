/*
 * Rounds an ImageView's corners by installing an outline provider at construction and clipping the
 * view's drawing to that outline.
 */
package com.telmenia.core;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * An ImageView that clips its image to a rectangle with round corners.
 */
public class MyRoundImageView extends ImageView {
    private final float radius;

    public MyRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 8 dp in pixels, so a density of 2.0 gives 16 px.
        radius = 8 * context.getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Width and height are read on every outline query, so the rounded rect follows
                // resizes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without this the outline only shapes shadows and the image stays square.
        setClipToOutline(true);
    }
}
