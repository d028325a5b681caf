package com.gartedex.aclient;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

public class AbstractBaseActivity extends Activity {

	/**
	 * Created in onCreate and null before it.
	 */
	private ProgressDialog progressDialog;
	
	protected void hideProgress(){
	    if (progressDialog == null)
            return;
        // hide keeps the dialog for reuse by showProgress, while onStop dismisses it.
        if (progressDialog.isShowing())
             progressDialog.hide();
	}
	
	public void showProgress(final Toggleable f){
    if (progressDialog!=null && !progressDialog.isShowing()){
			progressDialog.show();
    		// ProgressDialog installs its own layout when first shown, so a view set before show
    		// would be replaced.
    		progressDialog.setContentView(R.layout.wait_dialog);
		}
		// A null f only shows the dialog. Otherwise each call starts a new thread, even if the
		// dialog is already showing.
		if(f==null)
			return;
		
		Thread bgThread = new Thread(new BackgroundTaskRunnable(this, f));
		bgThread.start();
	}

	/**
	 * Runs the task in the background behind the progress dialog.
	 */
	public void runTask(Toggleable task) {
		showProgress(task);
	}

	/**
	 * Called on the UI thread when a task ends, before the task hears of it: the dialog goes.
	 */
	void refresh() {
		hideProgress();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ContextThemeWrapper context = new ContextThemeWrapper(this, R.style.AB_Dialog);
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so the back key cannot close it while a task runs.
		progressDialog.setCancelable(false);
	}

    @Override
    protected void onStop() {
        super.onStop();
        if(progressDialog!=null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
