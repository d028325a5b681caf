package com.external.CustomClasses;

/**
 * What moved the image matrix of an ImageViewTouchBase.
 */
public enum MovementAction {
    Zoom, Move, Reset, Layout
}
