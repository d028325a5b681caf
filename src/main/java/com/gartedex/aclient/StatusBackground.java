/*
 * Paints a view's background as rounded shapes with a corner radius of 5 dp converted to pixels.
 * Outlined views get only a gray shape; other views get the gray shape under a coloured one.
 */
package com.gartedex.aclient;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

class StatusBackground {

    public String label;

    public String text;

    public int color = 0, height, width;

    public boolean rightAligned = false, outlined = false;

    StatusBackground(StatusesActivity activity, CustomerSelectClickListener holder) {

    }

    public void applyBackground(View view) {
        float radius = 5*view.getContext().getResources().getDisplayMetrics().density;

        GradientDrawable shp1 = new GradientDrawable();
        shp1.setColor(Color.GRAY);
        shp1.setCornerRadius(radius);
        if(outlined) {
            view.setBackgroundDrawable(shp1);
        } else {
            GradientDrawable shp2 = new GradientDrawable();
            // For left-aligned views, the alpha byte is XORed with 0xAA: an opaque 0xFF00FF00
            // becomes 0x5500FF00.
            shp2.setColor(rightAligned?color:(0xAA << 24)^color);
            shp2.setCornerRadius(radius);

            LayerDrawable d = new LayerDrawable(new Drawable[]{shp1, shp2});

            // Insets are raw pixels. Gray sits 5 right and down; a left-aligned colour stops 5
            // short of the right and bottom, so gray shows there, while a right-aligned colour
            // covers the gray exactly.
            d.setLayerInset(0, 5, 5, 0, 0);
            d.setLayerInset(1, rightAligned?5:0, rightAligned?5:0, rightAligned?0:5, rightAligned?0:5);

            view.setBackgroundDrawable(d);
        }
    }
}
