package com.gartedex.aclient;

import static org.junit.Assert.assertTrue;

import android.view.View;

/** What a test taps or reads must be on the screen: shown, with a non-zero width and height. */
public final class Shown {

    private Shown() {
    }

    public static <T extends View> T shown(T view) {
        assertTrue("a view to tap or read", view != null);
        assertTrue(view + " is shown", view.isShown());
        assertTrue(view + " has a size: " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
        return view;
    }
}
