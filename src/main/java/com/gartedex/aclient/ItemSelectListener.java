package com.gartedex.aclient;

import android.content.DialogInterface;

class ItemSelectListener implements android.content.DialogInterface.OnClickListener
{

    final ValuesChoiceListener owner;

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        // i indexes owner.values directly, so the dialog's entries must be in the same order as
        // items.
        CustomParam customparam = (CustomParam)owner.values.get(i);
        owner.labelView.setText(customparam.value);
        // The tag holds the chosen id next to the displayed name.
        owner.labelView.setTag(customparam.key);
        if(owner.marker != null)
            ((EndDateCallback)owner.marker).onParameter(owner.param, i, customparam.key);
        dialoginterface.dismiss();
    }

    ItemSelectListener(ValuesChoiceListener valueschoicelistener)
    {
        owner = valueschoicelistener;
    }
}
