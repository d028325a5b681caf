package com.gartedex.aclient;

import android.content.DialogInterface;

class ItemSelectListener implements android.content.DialogInterface.OnClickListener
{

    final ValuesChoiceListener owner;

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        // i indexes owner.items directly, so the dialog's entries must be in the same order as
        // items.
        CustomParam customparam = (CustomParam)owner.items.get(i);
        owner.textView.setText(customparam.name);
        // The tag holds the chosen id next to the displayed name.
        owner.textView.setTag(customparam.id);
        if(owner.callback != null)
            ((EndDateCallback)owner.callback).onParameter(owner.param, i, customparam.id);
        dialoginterface.dismiss();
    }

    ItemSelectListener(ValuesChoiceListener valueschoicelistener)
    {
        owner = valueschoicelistener;
    }
}
