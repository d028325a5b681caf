/*
 * Copies a seek bar's position into the piece count text on the parameters screen. Each progress
 * change rewrites the text, so the field follows the bar; the touch start and stop callbacks do
 * nothing.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.widget.SeekBar;

class GroupParamsSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final GroupParamsActivity activity;

    GroupParamsSeekBarListener(GroupParamsActivity groupParamsActivity) {
        this.activity = groupParamsActivity;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so progress set from code also updates the text.
        this.activity.pieceText.setText(String.valueOf(progress));
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
