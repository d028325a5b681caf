/*
 * Full-screen viewer for the photos of one report: it loads the report's rows from
 * temp_photoreport_data and shows one photo at a time with its name, position and editable
 * comment. Edited comments are kept on the in-memory items and flagged by showItem, then written
 * back by SaveAndExitCallback on back; deletions reach the database at once. Deleted image names
 * collect in deletedIds and go back to the caller as the todelete extra with result code 101. The
 * touch, load and delete listeners read and write this activity's package fields directly.
 */
package com.gartedex.aclient.documents.photoreport;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.external.CustomClasses.ImageViewTouch;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gartedex.aclient.AbstractBaseActivity;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.PhotoItem;
import com.gartedex.aclient.R;

import java.util.ArrayList;

public class PhotoReportListActivity extends AbstractBaseActivity {
    boolean readOnly = false;
    int currentIndex = 0;

    /**
     * Set when a touch goes down and cleared after a handled move or lift; a move pages only while
     * it is set.
     */
    boolean dirty = false;
    /**
     * Scale and time at the start of the current touch, used to tell a plain tap from a zoom or a
     * very short touch.
     */
    float gestureStartValue = 1.0f;
    long touchStartTime = 0;

    ArrayList items = new ArrayList();
    PhotoItem currentItem = null;

    /**
     * Image names of photos deleted in this session, returned to the caller as todelete.
     */
    ArrayList deletedIds = new ArrayList();

    DisplayImageOptions displayOptions;

    /**
     * Target view handed to the image loader; PhotoLoadingListener then shows the bitmap in
     * reportImageView.
     */
    ImageView fakeImageView;
    ImageViewTouch reportImageView;
    LinearLayout actionLayout, infoLayout;

    ImageView noImageView;
    ProgressBar loadProgress;

    Animation slideInAnim, slideOutAnim;

    int pendingPosition;

    TextView photoNameText;
    EditText commentEdit;
    ImageView deleteButton;

    String recordId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_item);

        recordId = getIntent().getStringExtra("id_record");
        getIntent().getStringExtra("id_customer");
        getIntent().getStringExtra("id_address");
        getIntent().getStringExtra("id_urlico");

        readOnly = getIntent().getBooleanExtra("readOnly", false);

        // Report id of the photo tapped in the grid; when absent it defaults to 0, and if no item
        // matches the viewer starts at the first photo.
        int selectedID = getIntent().getIntExtra("selectedID", 0);

        fakeImageView = (ImageView) findViewById(R.id.fakeImageView);

        reportImageView = (ImageViewTouch) findViewById(R.id.reportImageView);
        commentEdit = (EditText) findViewById(R.id.etReportComment);
        photoNameText = (TextView) findViewById(R.id.tvPhotoName);
		deleteButton = (ImageView) findViewById(R.id.btnDeletePhoto);
		actionLayout = (LinearLayout) findViewById(R.id.llPhotoAction);
		infoLayout = (LinearLayout) findViewById(R.id.llPhotoInfo);

        noImageView = (ImageView) findViewById(R.id.ivNone);
        loadProgress = (ProgressBar) findViewById(R.id.pbImageLoad);

		slideInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		// hide info layout, we'll display it by touching it
		actionLayout.setVisibility(View.GONE);
		infoLayout.setVisibility(View.GONE);

        noImageView.setVisibility(View.GONE);

        if (readOnly)
            deleteButton.setVisibility(View.GONE);

        // Keeps viewed photos in the loader's memory cache, which onDestroy clears.
        displayOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .build();

		reportImageView.setClickable(true);
		reportImageView.setOnTouchListener(new PhotoPagerTouchListener(this));

        deleteButton.setOnClickListener(new DeleteButtonClickListener(this));

        // Read-only reports show the comment but cannot edit it.
        commentEdit.setEnabled(!readOnly);
        commentEdit.setFocusable(!readOnly);

        loadItems();

        // select pager item that's been selected in the parent activity list
        currentIndex = 0;
        for (int i = 0; i < items.size(); i++){
        	PhotoItem item = (PhotoItem) items.get(i);
        	if (item.reportId == selectedID){
        		currentIndex = i;
        		break;
        	}
        }

		// currentItem is still null here, so no comment is saved first, and animate false means no
		// slide.
		showItem(true, false, 0.0f);
    }

	/**
	 * Saves the edited comment of the photo being left and, when cond is true, shows the photo at
	 * currentIndex. A changed comment is copied to the item and marks it selected, which is what
	 * SaveAndExitCallback later writes. Called with cond false, as onBackPressed does, it only
	 * saves the comment. The image loads asynchronously and PhotoLoadingListener finishes the
	 * display.
	 */
	final void showItem(boolean cond, boolean animate, float direction) {
		if (currentItem != null) {
			String comment = commentEdit.getText().toString();
			if (!currentItem.comment.equals(comment)) {
				Log.v("PhotoReportListActivity", "selectedItem "
						+ currentItem.image + " val " + currentItem.comment + " / "
						+ comment);
				currentItem.comment = comment;
				currentItem.selected = true;
			}
		}

		if (cond) {
			// An index out of range, such as 0 in an empty list after the last delete, shows
			// nothing and keeps the previous currentItem.
			if (currentIndex >= items.size())
				return;

			currentItem = (PhotoItem) items.get(currentIndex);
			// E.g. the second of 5 photos shows as name (2/5).
			photoNameText.setText(String.format("%s (%s/%s)",
					currentItem.image, currentIndex + 1, items.size()));

			commentEdit.setText(currentItem.comment);

            noImageView.setVisibility(View.GONE);
            loadProgress.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					"file:///" + AppUtils.getFilePath("param_files/" + currentItem.image),
					fakeImageView,
					displayOptions,
					new PhotoLoadingListener(this, animate, direction));
		}
	}

	/**
	 * Deletes the shown photo's row by its report data id in a transaction, then records its image
	 * name, sets result 101 with the updated todelete list, removes it from items and shows the
	 * next photo with a slide. If the database step throws, the exception is logged and the method
	 * returns before the list changes, so memory and database stay in step.
	 */
	final void deleteCurrentItem() {
        BaseDatabase db = new DatabaseHelper(this);

        // Database access in this package locks on DatabaseHelper.class, the same lock loadItems
        // and SaveAndExitCallback take.
        synchronized (DatabaseHelper.class)
        {	try { 
        	db.openDefault();
        	db.beginTransaction();

        	db.database.delete("temp_photoreport_data", "id_report_data=?", new String[] {
        			String.valueOf(currentItem.reportId)
        	});

        	db.commitTransaction();
        } catch (Exception exc) {
            Crashlytics.logException(exc);
            exc.printStackTrace();
            return;
        }
        finally
        {
        	// Runs even on the early return from the catch block.
        	db.endTransaction();
        	db.close();
        }}

		deletedIds.add(currentItem.image);
		String[] keys = (String[]) deletedIds.toArray(new String[deletedIds.size()]);
		getIntent().putExtra("todelete", keys);

		// The result is set at delete time, so leaving through the home button, which only
		// finishes, still reports the deletions.
		setResult(101, getIntent());

		items.remove(currentItem);

		// Deleting the last photo wraps to index 0; deleting any other keeps currentIndex on the
		// photo that moved into its slot, e.g. deleting index 1 of 3 shows the former index 2.
		if (currentIndex >= items.size()) {
            currentIndex = 0;
        }
        else if (currentIndex < 0) {
            currentIndex = items.size() - 1;
        }

		showItem(true, true, 1f);
	}

    /**
     * Rebuilds items from every temp_photoreport_data row whose id_report equals recordId, each
     * read by PhotoItem.readCursor; a failure is logged and keeps the rows read so far.
     */
    private void loadItems()
    {
    	items.clear();

        BaseDatabase db = new DatabaseHelper(this);

        synchronized (DatabaseHelper.class)
        {	try {
        	db.openDefault();

        	Cursor cursor = db.database.query("temp_photoreport_data", new String[] { "*" },
        			"id_report=?",
        			new String[] {
        					recordId
        			}, null, null, null);

        	while (cursor.moveToNext()) {
        		PhotoItem item = new PhotoItem();
        		item.readCursor(cursor);

        		items.add(item);
        	}

        	cursor.close();
        } catch (Exception exc) {
            Crashlytics.logException(exc);
            exc.printStackTrace();
        }
        finally
        {
            db.close();
        }}
    }

    @Override
    public void onBackPressed() {
    	// save current photo comment
		showItem(false, false, 0f);

    	// super.onBackPressed is not called; SaveAndExitCallback writes the changed comments and
    	// closes the activity in its onFinished.
    	runTask(new SaveAndExitCallback(this));	
    }

    @Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		// The bars, hidden in onCreate, are shown once the menu is created.
		actionLayout.setVisibility(View.VISIBLE);
		infoLayout.setVisibility(View.VISIBLE);

		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);

		return super.onCreateOptionsMenu(menu);
	}

    @Override
    protected void onDestroy() {
    	ImageLoader.getInstance().clearMemoryCache();
    	super.onDestroy();
    }

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
			// Up finishes directly, without the comment save that back performs.
			case android.R.id.home:
				finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}    
}
