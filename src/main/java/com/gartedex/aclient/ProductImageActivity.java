/*
 * Lets the user browse, add and remove pictures of a product, with a gallery strip when there is
 * more than one. reloadItems builds items from products_temp rows, skipping names queued in
 * removedFiles and appending camera shots from newFiles, then calls showItem, which wraps
 * currentIndex into range and loads the picture. Shots and removals change only these lists until
 * saveChanges writes them in one transaction, while discardNewFiles deletes the files of unsaved
 * shots. The camera result arrives in onActivityResult, so takePicture must set newFileName before
 * the camera starts.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.external.CustomClasses.ImageViewTouch;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class ProductImageActivity extends Activity {
	
	/**
	 * When set, the screen shows only that record, and after onCreate productId is replaced by it.
	 */
	String recordId;
	String productId;
	String fileName;
	int currentIndex = 0;
	boolean readOnly = false;
	boolean touching = false;
  
    ImageView photoView;
    ImageViewTouch productImage;
    ProgressBar loadingBar;
	ImageView emptyView;
	Gallery imageGallery;
	ImageButton deletePicButton;
	ImageButton addPicButton;
	
    Animation slideInLeft;
	Animation slideInRight;
	
	/**
	 * ProductImageItem objects in display order; every reloadItems rebuilds it.
	 */
	ArrayList items = new ArrayList();
    
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;

	final private static int TAKE_PICTURE = 1;
	
	/**
	 * Set when a camera shot is accepted; decides whether back asks to save.
	 */
	boolean hasChanges = false;
	/**
	 * Name chosen for the shot in progress, read back when the camera returns.
	 */
	String newFileName = "";
	/**
	 * Names of shots not yet saved; their files already exist on disk.
	 */
	ArrayList newFiles = new ArrayList();
	/**
	 * Names of stored pictures queued for deletion on save.
	 */
	ArrayList removedFiles = new ArrayList();
	
	final void reloadItems() {
		items.clear();
		
		DatabaseHelper db = new DatabaseHelper(this);
		db.open();
		
		String sql;
		String[] sqlParams;
		
		// Without a record id all pictures of the product are loaded; picture_name=? gives 1 only
		// for the passed file name, so sorting it descending puts that picture first.
		if( recordId == null ) {
			sql = "SELECT picture_name, id_record, (picture_name=?) AS first FROM products_temp WHERE id_product=? ORDER BY first DESC";
			sqlParams = new String[] { fileName, productId };
		} else {
			sql = "SELECT picture_name, id_record FROM products_temp WHERE id_record=?";
			sqlParams = new String[] { recordId };
		}

		try{
			Cursor c = db.database.rawQuery(sql, sqlParams);
			
			while( c.moveToNext() ) {
				
				String curFile = c.getString(c.getColumnIndex("picture_name"));
				
				// Names queued for removal stay hidden although their rows still exist until
				// saving.
				if( !removedFiles.contains(curFile) ) {
					ProductImageItem p = new ProductImageItem(this, (byte) 0);
					p.fileName = curFile;
					// Rows with a null id_record cannot be deleted from this screen.
					p.editable = !c.isNull(c.getColumnIndex("id_record"));
					items.add(p);
				}
			}
			
			c.close();
			
			// Unsaved shots always follow the stored ones, marked source 1 so removal deletes
			// their file at once.
			for( Object o : newFiles ) {
				ProductImageItem p = new ProductImageItem(this, (byte) 0);
				p.fileName = (String)o;
				p.editable = true;
				p.source = 1;
				items.add(p);
			}
			
		}finally{
			db.close();
		}
		
		// A new adapter is set on every reload; with one picture or none the gallery is hidden.
		if( items.size() > 1 ) {
			imageGallery.setAdapter(new ProductImageAdapter(this, this, "products_pics/"));
			imageGallery.setVisibility( View.VISIBLE );
		} else {
			imageGallery.setVisibility( View.GONE );
		}
		showItem( true, false, 0 );
	}
	
	/**
	 * Asks to confirm removing the shown picture; only the positive button has a listener, the
	 * other just closes the dialog.
	 */
	static void confirmDeleteImage(ProductImageActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity); 
		builder.setMessage("Удалить выбранное изображение?");
		builder.setCancelable(true);
		builder.setPositiveButton("Да", new DeleteImageDialogListener(activity));
		builder.setNegativeButton("Отмена", null);
		builder.create().show();
	}
	
	static void showItemSliding(ProductImageActivity activity, boolean rewindItems, float lastScale) {
		activity.showItem(rewindItems, true, lastScale);
	}
	
	/**
	 * rewindItems moves the gallery selection to currentIndex; needSlide and lastScale go to
	 * ProductImageListener with the load.
	 */
	final void showItem(boolean rewindItems, boolean needSlide, float lastScale){
		
		// Lets paused tasks of the shared loader run again before a new image is requested.
		imageLoader.resume();
		
		// Example: with three pictures, index 3 wraps to 0 and -1 wraps to 2; with none, the empty
		// branch below runs whatever the index is.
		if( currentIndex >= items.size() )
			currentIndex = 0;
		else if( currentIndex < 0 )
			currentIndex = items.size() - 1;
		
		if( items.size() == 0 ) {
			productImage.setBitmapRotated(null, 0, true);
			emptyView.setVisibility(View.VISIBLE);
			deletePicButton.setEnabled(false);
		} else {
			if( rewindItems == true ) {
				imageGallery.setSelection( currentIndex );
	    	}
			
			emptyView.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);
			ProductImageItem item = (ProductImageItem)items.get(currentIndex);
			
			// Only editable pictures can be deleted.
			if( item.editable ) {
				deletePicButton.setEnabled(true);
			} else {
				deletePicButton.setEnabled(false);
			}
			
			Log.v("ProductImageActivity", "loadImage " + item.fileName);

			imageLoader.displayImage("file://" + AppUtils.getFilePath("products_pics/") + item.fileName,
					photoView, displayOptions,
					new ProductImageListener(this, needSlide, lastScale));
		}

	}
	
	// Starts the camera app, which saves the shot under a new file name
	static void takePicture(ProductImageActivity activity) {
		activity.newFileName = "pp_" + UUID.randomUUID().toString() + ".jpg";
		// The folder must exist before the camera can write into it.
		AppUtils.createDirectory(AppUtils.getFilePath("products_pics/"));
		File file = new File(AppUtils.getFilePath("products_pics/") + activity.newFileName);
		// Above API 23 the camera gets a content Uri from the app's FileProvider, with leave to write it.
		Uri uri = Build.VERSION.SDK_INT > 23 ? FileProvider.getUriForFile(activity, activity.getPackageName(), file) : Uri.fromFile(file);
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// "output" is the capture intent's extra for where to write the full image; the grant
		// flags let the camera app use the content Uri.
		intent.putExtra("output", uri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult( intent, TAKE_PICTURE);
	}
	
	// New shots are deleted at once, stored ones only on saving
	static void removeCurrentImage(ProductImageActivity activity) {
		ProductImageItem item = (ProductImageItem)activity.items.get(activity.currentIndex);
		if( item.source == 1 ) {
			new File(AppUtils.getFilePath("products_pics/") + item.fileName).delete();
			activity.newFiles.remove( item.fileName );
		} else {
			activity.removedFiles.add( item.fileName );
		}
		// Stepping back keeps the previous picture on screen; removing the first gives -1, which
		// showItem wraps to the new last picture.
		activity.currentIndex--;
		activity.reloadItems();
	}
	
	/**
	 * All inserts and deletes share one transaction. Files removed before a failure stay deleted
	 * even though the rows roll back. Returns whether the changes were stored.
	 */
	static boolean saveChanges(ProductImageActivity activity) {
		DatabaseHelper db = new DatabaseHelper(activity);
		db.open();
		db.database.beginTransaction();
		try{
			ContentValues cv = new ContentValues();
			// One timestamp is used for every row inserted in this save.
			String now = AppUtils.formatDateTime(Calendar.getInstance());
			
			for( Object o : activity.newFiles ) {
				String name = (String)o;
				cv.clear();
				cv.put("id_product", activity.productId);
				cv.put("picture_name", name);
				cv.put("picture_datetime", now);
				// id_record takes productId, which onCreate set to recordId when one was given, so
				// new rows load as editable.
				cv.put("id_record", activity.productId);
				// insertOrThrow sends a failed insert to the catch, so the whole batch rolls back.
				db.database.insertOrThrow("products_temp", null, cv);
			}
			
			for( Object o : activity.removedFiles ) {
				String name = (String)o;
				// Only rows whose id_record matches are deleted, so rows with a null id_record
				// stay.
				db.database.delete("products_temp", "picture_name=? AND id_record=?",
						new String[]{ name, activity.productId });
				new File(AppUtils.getFilePath("products_pics/") + name).delete();
			}
			
			db.database.setTransactionSuccessful();
			// The finally block still runs after this return and commits the transaction.
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			db.database.endTransaction();
			db.close();
		}
	}
	
	/**
	 * Deletes the files of all shots taken on this screen; the lists themselves are left
	 * unchanged.
	 */
	static void discardNewFiles(ProductImageActivity activity) {
		for( Object o : activity.newFiles ) {
			new File(AppUtils.getFilePath("products_pics/") + (String)o).delete();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if( requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
			Log.v("ProductImageActivity", "NEW IMAGE " + newFileName);
			hasChanges = true;
	    	// The new shot is appended after the current items, so its index equals the old size:
	    	// with two pictures shown it becomes index 2.
	    	currentIndex = items.size();
	    	newFiles.add(newFileName);
	    	reloadItems();
		}
		
	}
	
	@Override
	public void onBackPressed() {
		
		// Without changes the screen closes at once; otherwise a dialog offers three buttons, the
		// cancel one only closing the dialog.
		if( !hasChanges ) {
			finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this); 
			builder.setMessage("Сохранить изменения?");
			builder.setCancelable(true);
			builder.setPositiveButton("Да", new ProductImageDialogListener(this));
			builder.setNeutralButton("Нет", new DeleteImagesClickListener(this));
			builder.setNegativeButton("Отмена", null);
			final AlertDialog dialog = builder.create();
			dialog.show();
		}

	}
	

  	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	    setContentView(R.layout.product_image);

	    fileName = getIntent().getStringExtra("filename");
	    productId =  getIntent().getStringExtra("id_product");
	    recordId = getIntent().getStringExtra("idRecord");
	    Log.v("ProductImageActivity", productId + " " + fileName);
	      
	    photoView = (ImageView)findViewById(R.id.fakeImageView);
	    productImage = (ImageViewTouch)findViewById(R.id.productImageView);
	    loadingBar = (ProgressBar)findViewById(R.id.pbImageLoad);
	    emptyView = (ImageView)findViewById(R.id.ivNone);
	    imageGallery = (Gallery)findViewById(R.id.galleryImages);
	    deletePicButton = (ImageButton)findViewById(R.id.ibDelPic);
	    addPicButton = (ImageButton)findViewById(R.id.ibAddPic);
	    
	    slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
	    slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);

	    imageLoader = ImageLoader.getInstance();
	    // One placeholder serves for loading, empty and failed images, and pictures get corners
	    // rounded with radius 10.
	    displayOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_image_none)
			.showImageForEmptyUri(R.drawable.ic_image_none)
			.showImageOnFail(R.drawable.ic_image_none)
			.cacheInMemory(true)
			.displayer(new RoundedBitmapDisplayer(10))
			.build();
	    
	    productImage.setClickable(true);
	    productImage.setOnTouchListener(new ProductImageTouchListener(this));

	    imageGallery.setOnItemSelectedListener(new ProductImageSelectionListener(this));
	    deletePicButton.setOnClickListener(new DeletePictureClickListener(this));
	    addPicButton.setOnClickListener(new AddPictureClickListener(this));
        
        // A record id or a non-empty file name means there is something to load; otherwise the
        // user is asked whether to take a first picture.
        if( recordId != null || fileName.length() > 0 ) {
        	
        	reloadItems();
        	
        } else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this); 
			builder.setMessage("Изображения отсутствуют!\nСделать снимок из камеры?");
			builder.setCancelable(true);
			builder.setPositiveButton("Да", new NoImagesTakePictureListener(this));
			builder.setNegativeButton("Отмена", new NoImagesCancelButtonListener(this));
			builder.setOnCancelListener(new ProductImageCancelListener(this));
			final AlertDialog dialog = builder.create();
			dialog.show();

        }
        
        // Reassigned after the first load, so that load used the intent's product id; later saves
        // insert and delete under the record id.
        if( recordId != null ) {
        	productId = recordId;
        }
	}


	@Override
	protected void onDestroy() {
		productImage.clear();
		ImageLoader.getInstance().clearMemoryCache();
		super.onDestroy();
	}
	
	

}
