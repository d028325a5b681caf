/*
 * On-screen numeric keypad that edits one TextView at a time. selectField makes a field active,
 * adds a trailing "|" marker to its text and shows the keypad; the button listeners made here edit
 * that text through the package-level fields, and publish parses it and reports the number to the
 * result listener. replaceMode is set when another field is chosen and cleared by setText and the
 * decimal key; reset hides the keypad and forgets the field.
 */
package com.external.CustomClasses;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;

public class KeyboardLayout extends LinearLayout
{
    TextCallback valueListener;
    DoneCallback dismissListener;
    private ValueListener resultListener;
    /**
     * Starts true and returns to true on reset; selectField changes it only when a previous field
     * exists.
     */
    boolean replaceMode = true;
    /**
     * The field being edited; its text carries the trailing "|" while active.
     */
    TextView activeField = null;
    private OnClickListener digitClickListener = new DigitClickListener(this);
    private OnClickListener decimalClickListener = new DecimalClickListener(this);
    OnClickListener backspaceClickListener = new BackspaceClickListener(this);
    OnClickListener cancelClickListener = new CancelClickListener(this);
    OnClickListener okClickListener = new ClearClickListener(this);
    
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Buttons are looked up after inflation; any id missing from the layout is skipped.
        View decimalView = findViewById(R.id.btnDecimalPoint);
        View backspaceView = findViewById(R.id.btnBackspace);
        View cancelView = findViewById(R.id.btnCancel);
        View okView = findViewById(R.id.btnOk);
        for(int id:new int[] { R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour, R.id.btnFive, R.id.btnSix, R.id.btnSeven, R.id.btnEight, R.id.btnNine, R.id.btnZero })
        {
            View digitView = findViewById(id);
            if(digitView != null)
                digitView.setOnClickListener(digitClickListener);
        }
        if(decimalView != null)
            decimalView.setOnClickListener(decimalClickListener);
        if(backspaceView != null)
            backspaceView.setOnClickListener(backspaceClickListener);
        if(cancelView != null)
            cancelView.setOnClickListener(cancelClickListener);
        if(okView != null)
            okView.setOnClickListener(okClickListener);
    }

    /**
     * view is the TextView itself or a LinearLayout whose first child is it; text is written back
     * into the previously active field. Reselecting the same field clears replaceMode, choosing
     * another sets it.
     */
    public void selectField(View view, String tag, String text)
    {
        TextView newActiveField;
        if(view instanceof TextView)
            newActiveField = (TextView)view;
        else
        {
            LinearLayout layout = (LinearLayout)view;
            newActiveField = (TextView)layout.getChildAt(0);
        }
        if(activeField != null)
        {
            activeField.setText(text);
            activeField.setBackgroundColor(0);
            if(newActiveField.equals(activeField))
                replaceMode = false;
            else
                replaceMode = true;
        }
        String newText = newActiveField.getText().toString();
        Log.v("KeyboardLayout", "getText "+newText);
        // A marker left in place, such as on a field that was active before reset, is logged and
        // then stripped.
        if(newText.contains("|"))
            Log.v("KeyboardLayout", "stale marker "+newText);
        newText = newText.replace("|", "");
        // Empty text counts as 0, and a zero value shows as empty with just the marker: "0.00"
        // gives "|". Non-numeric text makes parseFloat throw.
        if(newText.length()<=0)
            newText="0";
        if(Float.parseFloat(newText)==0f)
            newText="";
        // Only non-empty text in replace mode is highlighted.
        if(newText.length()>0 && replaceMode==true)
            newActiveField.setBackgroundColor(getResources().getColor(R.color.ab_orange));
        else
            newActiveField.setBackgroundColor(0);
        newActiveField.setText(newText+"|");
        activeField = newActiveField;
        activeField.setTag(tag);
        setVisibility(VISIBLE);
        // With a value listener set, it is told the tag and the cancel button is hidden.
        if(valueListener!=null)
        {
            View cancelView=findViewById(R.id.btnCancel);
            valueListener.findIndex(tag);
            cancelView.setVisibility(View.GONE);
        }
    }
    
    public KeyboardLayout(Context context)
    {
        super(context);
    }
    
    public KeyboardLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * A trailing point is ignored and empty text reads as 0: "12." gives 12 and "." gives 0. The
     * field's grandparent is highlighted for a positive value and cleared otherwise, then the
     * result listener gets the field's parent, the value and the tag.
     */
    void publish(String text)
    {
        double value;
        text = text.trim();
        if(text.length()==0)
            text.concat("0");
        if(text.equals("."))
            text="0.";
        try
        {
            value = text.length()==0?0:Double.parseDouble(text.charAt(text.length()-1) == '.' ? text.subSequence(0, text.length() - 1).toString() : text);
            View parentParent = (View)((View)activeField.getParent()).getParent();
            parentParent.setBackgroundColor(value>0?DocumentLabels.highlightColor:0);
            if(resultListener != null)
                resultListener.onValueChanged((View)activeField.getParent(), value, (String)activeField.getTag());
        } 
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Leaves the field's text as is, so its marker remains.
     */
    public void reset()
    {
        activeField = null;
        replaceMode = true;
        setVisibility(View.GONE);
    }
    
    /**
     * The active field's text without the "|" marker, or null with no active field.
     */
    String getText()
    {
        return activeField == null ? null : activeField.getText().toString().replace("|", "");
    }

    /**
     * Shows text in the active field with the marker, leaves replace mode and publishes the value.
     */
    void setText(String text)
    {
        if(activeField == null)
            return;
        activeField.setBackgroundColor(0);
        replaceMode = false;
        publish(text);
        activeField.setText(text + "|");
    }

    public void setValueListener(TextCallback listener)
    {
        valueListener = listener;
    }
    
    public void setDismissListener(DoneCallback listener)
    {
        dismissListener = listener;
    }
    
    public void setResultListener(ValueListener listener)
    {
        resultListener = listener;
    }
}
