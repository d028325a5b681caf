/*
 * Shows the photos of one report one at a time, read from the temp_photoreport_data table for the
 * report id passed in the intent. onCreate loads the rows into reportItems, picks the start index
 * from the selectedID extra and calls showItem. showItem first saves the comment field into the
 * photo being left, then shows the name, position and comment of the photo at currentIndex while
 * its image loads through the shared ImageLoader. A delete removes the row at once and keeps the
 * file name, and the names are handed back with result code 101 under the todelete extra. Edited
 * comments reach the database only when back is pressed.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.external.CustomClasses.ImageViewTouch;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PhotoReportListActivity extends Activity {

	String reportId;
	String customerId;
	String addressId;
	String urlicoId = "00000000-0000-0000-0000-000000000000";
	boolean readOnly = false;
	/**
	 * Position in reportItems of the photo shown; showItem reads the list only when this is below
	 * the list size.
	 */
	int currentIndex = 0;
	/**
	 * Set equal to currentIndex whenever a photo is chosen in onCreate or after a delete.
	 */
	int lastIndex = 0;
	boolean changed = false;
	float zoomScale = 1.0f;
	long lastTimestamp = 0;
	
    ImageViewTouch reportImageView;
    ImageView fakeImageView;
    TextView photoNameView;
    EditText commentField;
    ImageView deleteButton;
    LinearLayout actionPanel;
    LinearLayout infoPanel;
    ImageView emptyView;
    ProgressBar loadingBar;
    
    /**
     * Holds PhotoItem objects in table order; loadItems clears and refills it.
     */
    ArrayList reportItems = new ArrayList();
    /**
     * The photo whose comment the comment field currently edits; null until the first showItem
     * with initComment true finds an item.
     */
    PhotoItem currentItem = null;
    /**
     * File names of photos deleted on this screen; every delete sends the whole list, and a back
     * press clears it.
     */
    ArrayList deletedNames = new ArrayList();

	Animation slideInLeft;
	Animation slideInRight;
	
    DisplayImageOptions displayOptions;
    
    /**
     * Replaces reportItems with every row whose id_report equals reportId, each row read by
     * PhotoItem.readFrom. A failing query is only logged, leaving the rows read so far, and the
     * connection is closed in either case.
     */
    final void loadItems(){
    	reportItems.clear();

    	DatabaseHelper db = new DatabaseHelper(this);  
    	db.open();
    	String command = "temp_photoreport_data";

    	try{
    		Cursor c = db.database.query(command, new String[]{"*"}, "id_report=?",
    				new String[]{ reportId }, null, null, null);

    		while(c.moveToNext()){
    			PhotoItem pi = new PhotoItem();
    			pi.readFrom(c);
    			reportItems.add(pi);
    		}
    		c.close();
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
    		db.close();
    	}
    }
    
	// Removes the shown photo from the report and shows the one now at its place
	static void deleteCurrentItem(PhotoReportListActivity activity){
		DatabaseHelper db = new DatabaseHelper(activity);
		db.open();

		// The delete runs in its own transaction; an error is only logged, and the in-memory
		// removal below still happens.
		db.database.beginTransaction();
		try{
			db.database.delete("temp_photoreport_data", "id_report_data=?",
					new String[]{ String.valueOf(activity.currentItem.id) } );
			db.database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.database.endTransaction();
			db.close();
		}

		activity.deletedNames.add( activity.currentItem.fileName );
		// The whole list of deleted names is copied into the intent each time, so the result
		// carries every file removed so far.
		String[] toDelete = new String[ activity.deletedNames.size() ];
		activity.deletedNames.toArray(toDelete);
		activity.getIntent().putExtra( "todelete", toDelete );
		activity.setResult(101, activity.getIntent());

		// The item is removed from the list before clamping, so the index is checked against the new size.
		activity.reportItems.remove(activity.currentItem);

		// Example: with three photos and index 2 deleted, two remain and the index wraps to 0;
		// deleting the only photo also gives 0, and showItem then shows nothing because 0 is not
		// below size 0.
		if( activity.currentIndex >= activity.reportItems.size() )
			activity.currentIndex = 0;
		else if( activity.currentIndex < 0 )
			activity.currentIndex = activity.reportItems.size() - 1;

		activity.lastIndex = activity.currentIndex;
		// Passes scale 1.0 to the loading listener for the photo that takes the deleted one's
		// place.
		activity.showItem(true, true, 1.0f);
	}

	/**
	 * Shows the photo at currentIndex with the slide flag set, handing the given scale to the
	 * loading listener.
	 */
	static void showItemSliding(PhotoReportListActivity activity, float lastScale){
		activity.showItem(true, true, lastScale);
	}
    
	/**
	 * Works in two steps: the comment field text is stored into the photo being left, marking it
	 * modified only if it differs; then, when initComment is true and currentIndex is in range,
	 * the photo at currentIndex becomes current. With initComment false only the save step runs.
	 */
	final void showItem(boolean initComment, boolean needSlide, float lastScale){
		if( currentItem != null ){
			String val = commentField.getText().toString();
			
			if( !currentItem.comment.equals(val) ){
				Log.v("PhotoReportListActivity", "selectedItem " + currentItem.fileName + " val " + currentItem.comment + " / " + val );
		        currentItem.comment = val;
		        currentItem.modified = true;
			}
		}
		
		if( initComment == true ){
			if( currentIndex < reportItems.size() ){
				currentItem = (PhotoItem)reportItems.get(currentIndex);
				
				// Example: the second of five photos shows as its file name followed by (2/5).
				photoNameView.setText( String.format("%s (%s/%s)", currentItem.fileName, currentIndex + 1, reportItems.size()) );
				commentField.setText(currentItem.comment);
				emptyView.setVisibility(View.GONE);
				loadingBar.setVisibility(View.VISIBLE);
				
				// The image is decoded into the hidden fakeImageView; needSlide and lastScale go
				// to ReportImageLoadingListener, which gets the loading callbacks.
				ImageLoader.getInstance().displayImage("file:///" + "sdcard/aclient/param_files/" + currentItem.fileName,
						fakeImageView, displayOptions,
						new ReportImageLoadingListener(this, needSlide, lastScale));
			}
		}
		
	}
	@Override
	public void onBackPressed() {
		// Stores the comment field into the current photo first, so an edit not followed by a
		// change of photo still counts as modified.
		showItem(false, false, 0);

		// Each modified photo gets its own connection and transaction; a failing update is logged
		// and the loop goes on with the next photo.
		for( Object o : reportItems ){
			PhotoItem pi = (PhotoItem)o;
			if( pi.modified ){
				// In read-only mode the result is not touched here.
				if( !readOnly ){
					String[] toDelete = new String[ deletedNames.size() ];
					deletedNames.toArray(toDelete);
					getIntent().putExtra( "todelete", toDelete );
					setResult(101, getIntent());
				}

				
		    	ContentValues cv = new ContentValues();
		    	cv.put( "reportComment", pi.comment );
		    	
		    	DatabaseHelper db = new DatabaseHelper(this);  
		    	db.open();
		    
		    	db.database.beginTransaction();
		    	try{
		    		// Rows are matched by both the report id and the row id.
		    		db.database.update("temp_photoreport_data", cv, "id_report=?"
		   	    		   + " AND id_report_data=?", new String[]{ reportId, String.valueOf(pi.id) } );
		    		
		    		db.database.setTransactionSuccessful();
		    	}catch(Exception e){
		    		e.printStackTrace();
		    	}finally{
		    		db.database.endTransaction();
		    		db.close();
		    	}

			}
		}
		deletedNames.clear();
		super.onBackPressed();
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	    setContentView(com.gartedex.aclient.R.layout.photo_item);

	    reportId = getIntent().getStringExtra("requestID");
	    customerId =  getIntent().getStringExtra("id_customer");
	    addressId =  getIntent().getStringExtra("addressID");
	    urlicoId =  getIntent().getStringExtra("id_urlico");
	    readOnly = getIntent().getBooleanExtra("readOnly", false);
	    // If no row has this id, currentIndex stays 0 and the first photo is shown.
	    int selectedReportItem = getIntent().getIntExtra("selectedID", 0);
	    
	    fakeImageView = (ImageView)findViewById(com.gartedex.aclient.R.id.fakeImageView);
	    reportImageView = (ImageViewTouch)findViewById(com.gartedex.aclient.R.id.reportImageView);
	    commentField = (EditText)findViewById(com.gartedex.aclient.R.id.etReportComment);
	    photoNameView = (TextView)findViewById(com.gartedex.aclient.R.id.tvPhotoName);
	    deleteButton = (ImageView)findViewById(com.gartedex.aclient.R.id.btnDeletePhoto);
	    actionPanel = (LinearLayout)findViewById(com.gartedex.aclient.R.id.llPhotoAction);
	    infoPanel = (LinearLayout)findViewById(com.gartedex.aclient.R.id.llPhotoInfo);
	    emptyView = (ImageView)findViewById(com.gartedex.aclient.R.id.ivNone);
	    loadingBar = (ProgressBar)findViewById(com.gartedex.aclient.R.id.pbImageLoad);
	    
	    slideInLeft = AnimationUtils.loadAnimation(this, com.gartedex.aclient.R.anim.slide_left_in);
	    slideInRight = AnimationUtils.loadAnimation(this, com.gartedex.aclient.R.anim.slide_right_in);

	    actionPanel.setVisibility(View.GONE);
	    infoPanel.setVisibility(View.GONE);
	    emptyView.setVisibility(View.GONE);

	    // Read-only mode hides deletion and, below, disables comment editing.
	    if( readOnly )
	    	deleteButton.setVisibility(View.GONE);

	    displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.build();
	    
	    reportImageView.setClickable(true);
	    reportImageView.setOnTouchListener(new ReportImageTouchListener(this));

	    deleteButton.setOnClickListener(new DeletePhotoClickListener(this));
	        
	    commentField.setEnabled(!readOnly);
	    commentField.setFocusable(!readOnly);
	    
	    loadItems();
	    for( int i = 0; i < reportItems.size(); i++ )
	    	if( ((PhotoItem)reportItems.get(i)).id == selectedReportItem ){
	    		currentIndex = i;
	    		break;
	    	}
	    	
	    lastIndex = currentIndex;
	    // currentItem is still null here, so showItem skips the save step.
	    showItem(true, false, 0);
		
	}	
	
    @Override  
    public boolean onCreateOptionsMenu(Menu menu){
    	// The panels hidden in onCreate appear once the options menu is created.
    	actionPanel.setVisibility(View.VISIBLE);
    	infoPanel.setVisibility(View.VISIBLE);
		return super.onCreateOptionsMenu(menu);
    }
 
	@Override
	protected void onDestroy() {
		// Drops the bitmaps kept in memory because of cacheInMemory.
		ImageLoader.getInstance().clearMemoryCache();
		super.onDestroy();
	}


}
