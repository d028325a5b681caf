package com.gartedex.aclient.classes;

/**
 * Told by TotalsLayout when its rows were cleared (show) or rebuilt (hide), so the owner can fill
 * in its own cells.
 */
public interface TotalsListener {

    void onTotalsShow(TotalsLayout layout);

    void onTotalsHide(TotalsLayout layout);
}
