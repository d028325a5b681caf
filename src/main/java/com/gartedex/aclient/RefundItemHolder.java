/*
 * Row holder for a refund list: it names the refunds layout and, on bind, caches the root view
 * plus the text views and buttons for product, count, unit, photo, comment, date and refund type.
 * Unlike the other holders here, it keeps the adapter it was built with.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class RefundItemHolder extends ListItemHolder {
    protected BaseAdapter adapter;
    protected View rootView;
    protected TextView productNameView;
    protected TextView countView;
    protected View addItemButton;
    protected View deleteItemButton;
    protected View changeItemButton;
    protected TextView unitView;
    protected TextView photoNameView;
    protected View takePhotoButton;
    protected TextView commentView;
    protected TextView dateView;
    protected TextView dateLabelView;
    protected TextView refundLabelView;
    protected TextView refundTypeView;

    /**
     * The adapter is stored in a protected field, so subclasses can reach it.
     */
    public RefundItemHolder(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.refunds;
    }

    @Override
    public void bind(View view) {
        // The whole inflated row is kept, not just its children.
        this.rootView = view;
        this.productNameView = (TextView) view.findViewById(R.id.tvProductName);
        this.countView = (TextView) view.findViewById(R.id.tvCount);
        // The buttons are held as plain View, so any widget type under these ids binds without a
        // cast.
        this.addItemButton = view.findViewById(R.id.btnAddItem);
        this.deleteItemButton = view.findViewById(R.id.btnDeleteItem);
        this.changeItemButton = view.findViewById(R.id.btnChangeItem);
        this.unitView = (TextView) view.findViewById(R.id.tvUnit);
        this.photoNameView = (TextView) view.findViewById(R.id.tvPhotoName);
        this.takePhotoButton = view.findViewById(R.id.btnTakePhoto);
        this.commentView = (TextView) view.findViewById(R.id.tvComment);
        this.dateView = (TextView) view.findViewById(R.id.tvDate);
        this.dateLabelView = (TextView) view.findViewById(R.id.tvDateLabel);
        this.refundLabelView = (TextView) view.findViewById(R.id.tvRefundLabel);
        this.refundTypeView = (TextView) view.findViewById(R.id.tvRefundType);
    }
}
