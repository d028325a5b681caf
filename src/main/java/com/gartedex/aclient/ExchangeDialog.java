/*
 * Modal progress dialog for an exchange with two modes: mode 0 shows a spinner with a percentage,
 * mode 1 a horizontal bar with "progress / max" and a message line. setMode picks the visible bar
 * and which TextView becomes progressText, so it must run before setProgressValue or show. The
 * mode also routes setMaxValue, getMax2 and setIndeterminate2 to the matching bar.
 */
package com.gartedex.aclient;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

class ExchangeDialog extends Dialog {

    private int mode = 0;
    private ProgressBar spinner;
    private ProgressBar horizontalBar;
    private TextView progressText;
    private TextView message;
    private Button actionButton;

    ExchangeDialog(ExchangeTask exchangeTask, Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exchange_dialog);
        // Not cancellable, so back and outside touches cannot close it.
        setCancelable(false);
        spinner = (ProgressBar)findViewById(R.id.progressBar1);
        horizontalBar = (ProgressBar)findViewById(R.id.progressBar2);
        message = (TextView)findViewById(R.id.tvMessage);
        actionButton = (Button)findViewById(R.id.button1);
    }

    /**
     * Ignored; the dialog is closed only through closeDialog().
     */
    @Deprecated
    @Override
    public void dismiss() {
    }

    public void closeDialog() {
        super.dismiss();
    }

    public void setProgressValue(int progress) {
        if (mode == 0) {
            spinner.setProgress(progress);

            // Percent of max clamped to 0..100, e.g. progress 30 with max 120 gives 25 and shows
            // "25%".
            int val = (int) ((((float) progress) / getMax2()) * 100);
            if (val < 0)
                val = 0;
            if (val > 100)
                val = 100;
            progressText.setText(String.format(Locale.getDefault(), "%d%%", val));
        }
        else {
            horizontalBar.setProgress(progress);
            progressText.setText(String.format(Locale.getDefault(), "%d / %d", progress, getMax2()));
        }

    }

    public void setMessageText(String titleText) {
        // The message line is only updated in mode 1.
        if (mode == 1)
            message.setText(titleText);
    }

    public int getMax2() {
        return (mode == 0 ? spinner : horizontalBar).getMax();
    }

    public void setMaxValue(int value) {
        (mode == 0 ? spinner : horizontalBar).setMax(value);
    }

    public void setIndeterminate2(boolean indeterminate) {
        (mode == 0 ? spinner : horizontalBar).setIndeterminate(indeterminate);

    }

    public Button getActionButton() {
        return actionButton;
    }

    /**
     * @param msg Сообщение
     */
    public void showMessageState(String msg) {
        // Switches to a result view: the message and action button are shown and the progress text
        // and spinner are hidden.
        this.message.setText(msg);
        progressText.setVisibility(View.GONE);
        spinner.setVisibility(View.GONE);
        message.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
    }

    /**
     * @param label Надпись на кнопке
     * @param listener Обработчик нажатия на кнопку
     */
    public void setButton(String label, View.OnClickListener listener) {
        actionButton.setText(label);
        actionButton.setOnClickListener(listener);
    }

    /**
     * Any value other than 0 is treated as mode 1; each branch also hides the other mode's layout.
     */
    public void setMode(final int newMode) {
        mode = newMode;
        if (mode == 0) {
            spinner.setVisibility(View.VISIBLE);
            horizontalBar.setVisibility(View.GONE);
            progressText = (TextView)findViewById(R.id.tvProgress1);
            findViewById(R.id.rlHorizontal).setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
        } else {
            spinner.setVisibility(View.GONE);
            horizontalBar.setVisibility(View.VISIBLE);
            progressText = (TextView)findViewById(R.id.tvProgress2);
            findViewById(R.id.rlSpinner).setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        // In mode 1 the window is widened to full width; the attributes are applied after
        // super.show, once the window has been shown.
        if (mode == 1) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            super.show();
            getWindow().setAttributes(lp);
        } else {
            // Mode 0 always starts with a fixed waiting message.
            message.setText("Обмен...");
            super.show();
        }
    }
}
