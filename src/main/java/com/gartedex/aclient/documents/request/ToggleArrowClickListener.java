/*
 * Flips the Boolean sort-direction tag on an arrow image and swaps its drawable to match. True
 * shows the down arrow and false the up arrow. The adapter argument is not kept.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;
import android.widget.ImageView;

import com.gartedex.aclient.R;

class ToggleArrowClickListener implements View.OnClickListener {
    final ImageView imageView;

    ToggleArrowClickListener(ColumnAdapter adapter, ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onClick(View v) {
        // The tag must already hold a Boolean, or unboxing it throws.
        Boolean sortAsc = !(Boolean) imageView.getTag();

        imageView.setTag(sortAsc);

        imageView.setImageResource(sortAsc ? R.drawable.ic_oarrow_down
                : R.drawable.ic_oarrow_up);
    }
}
