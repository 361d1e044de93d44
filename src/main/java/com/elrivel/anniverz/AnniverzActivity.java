/*
 * Main screen: a TabHost with four tabs (home, love meter, action, profile), each running its own
 * activity, plus a header of title and thumbnail that child screens fill through setHeader, and an
 * ad WebView. onCreate keeps the profile cursor open only long enough for setupViews to decide
 * whether the tabs are usable. With no profile row, the tab bar is disabled and the profile tab
 * selected. When offline, a network dialog is shown and no tabs are built. ShrinkBitmap loads the
 * header picture scaled down toward 100 by 100 and rotated by its EXIF orientation tag.
 */
package com.elrivel.anniverz;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elrivel.anniverz.database.DatabaseHelper;
import com.elrivel.anniverz.widget.CustomDialogAdsTips;
import com.elrivel.anniverz.widget.CustomDialogNetwork;

import java.io.File;
import java.io.IOException;

public class AnniverzActivity extends TabActivity {
	private TabHost mTabHost;	
	private static TextView mTitle;
	private ImageView mThumb;
	private Cursor cursorProfile;
	private DatabaseHelper dh;
	private WebView adsDisplay;
	
	public void onCreate(Bundle savedInstanceState){
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.main);
			
			dh = new DatabaseHelper(this);
			cursorProfile = dh.selectProfile();
			
			AnniverzApplication app = (AnniverzApplication) getApplication();
        	// Tips are turned back on each time this screen is created.
        	app.setIsTips(true); //enable tips
			if(!app.isOnline()){
	        	CustomDialogNetwork dialog = new CustomDialogNetwork(this,getString(R.string.no_internet_access));
	    		dialog.show();
	    		// The cursor and helper are closed in both branches; in the online branch
	    		// setupViews runs first because it reads the cursor's row count.
	    		cursorProfile.close();
	    		dh.close();
	    	}else{
	    		setupViews();	    		
	    		cursorProfile.close();
	    		dh.close();
	    	}
			
			// Show the ads
	        adsDisplay = (WebView) this.findViewById(R.id.adsDisplay);
	        // JavaScript is enabled for the ad page loaded from the URL held in the
	        // remote_path_ads string resource.
	        adsDisplay.getSettings().setJavaScriptEnabled(true);
	        adsDisplay.loadUrl(getString(R.string.remote_path_ads));	        
	        
		}catch(Exception e){
			Log.e("AnniverzCore",e.getMessage());
		}	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.widget_menu_main, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    // The help item opens FaqActivity; every other item falls back to the default handling.
	    case R.id.menu_help:
	    	Intent intent = new Intent(this,FaqActivity.class);
	    	startActivity(intent);	    	
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }	    
	}
	
	private void setupViews(){
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        
        //add each tabs
        addActivityTab(new TextView(this),getString(R.string.home),1,new Intent(this,HomeActivity.class));
        // Tabs are added in this order, so their indexes are 0 home, 1 love meter, 2 action, 3
        // profile; the number argument only picks the icon.
        addActivityTab(new TextView(this),getString(R.string.love_meter),2,new Intent(this,MeterActivity.class));
        addActivityTab(new TextView(this),getString(R.string.action),3,new Intent(this,ActionActivity.class));
        addActivityTab(new TextView(this),getString(R.string.profile),4,new Intent(this,ProfileActivity.class));
        
        // Without a profile row only the profile tab, index 3, is meant to be used: the tab bar is
        // disabled and that tab selected.
        if(cursorProfile.getCount()<=0){
        	mTabHost.getTabWidget().setEnabled(false);
        	switchTab(3);
        }
        
        dh.close();        
    }
	
	// Create custom tab
	private void addActivityTab(View view,String tag ,int tabid,Intent intent) {        
        final View tabview = createTabView(mTabHost.getContext(), tag,tabid);
        // Each tab's intent gets FLAG_ACTIVITY_CLEAR_TOP, and the tag string serves as both the
        // TabSpec tag and the label text.
        final TabHost.TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));        
        mTabHost.addTab(setContent);        
    }
	
	private static View createTabView(final Context context, final String text, final int tabid) {        
        final View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        
        ImageView iv = (ImageView) view.findViewById(R.id.tabsIcon);
        
        tv.setText(text);
        // tabid 1 to 4 picks the icon; any other value sets none.
        switch(tabid){
        	case 1: iv.setImageResource(R.drawable.ic_tab_homi); break;
        	case 2: iv.setImageResource(R.drawable.ic_tab_meter); break;
        	case 3: iv.setImageResource(R.drawable.ic_tab_vacties); break;
        	case 4: iv.setImageResource(R.drawable.ic_tab_profile2); break;
        	default:
        }
        
        return view;        
    }
	
	/** Switch tabs without animation */
	public void switchTab(int indexTabToSwitchTo){
		mTabHost.setCurrentTab(indexTabToSwitchTo);
	}	
	
	/** Setting event title and picture */
	public void setHeader(String title, String picturepath) throws IOException{
		// Child screens such as ActionListActivity call this; a missing picture gives a null
		// bitmap, which leaves the thumbnail empty.
		mTitle = (TextView) this.findViewById(R.id.title);
		mThumb = (ImageView) this.findViewById(R.id.thumb);		
		Bitmap picture = ShrinkBitmap(picturepath, 100, 100);
		mThumb.setImageBitmap(picture);
		mTitle.setText(title);        
    }	
	 
	/** Show the ads and tips */
	public void showAdsTips(){
		CustomDialogAdsTips adstips = new CustomDialogAdsTips(this);
		adstips.show();
	}
	
	/** Resize picture and check correct orientation */
	Bitmap ShrinkBitmap(String file, int width, int height) throws IOException{
		if (file == null || !new File(file).exists()) return null; // no picture: the header shows none
		
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// The first pass reads only the image size without decoding pixels, so the sample size can
		// be chosen before the real decode.
		bmpFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, bmpFactoryOptions);

		// Example: a 400 x 300 picture with a 100 x 100 target gives heightRatio 3 and widthRatio
		// 4, so inSampleSize becomes the larger, 4; a picture at or under 100 x 100 gets ratios of
		// 1 and is decoded at full size.
		int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight / (float)height);
		int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth / (float)width);

		if ( (heightRatio > 1) || (widthRatio > 1) ){
			if(heightRatio > widthRatio){
				bmpFactoryOptions.inSampleSize = heightRatio;
			}else{
				bmpFactoryOptions.inSampleSize = widthRatio;
			}
		}
		bmpFactoryOptions.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);

		// Check correct orientation, pictures without the tag are not rotated
		ExifInterface exifi = new ExifInterface(file);
		String sOrientation = exifi.getAttribute(ExifInterface.TAG_ORIENTATION);
	    int orientation = sOrientation == null ? 0 : Integer.parseInt(sOrientation);
	    float rotate = 0;
	    // Only the three rotation values turn the picture; normal and mirrored orientations are
	    // drawn as decoded.
	    switch(orientation) {
	      case ExifInterface.ORIENTATION_ROTATE_90: rotate = 90; break;
	      case ExifInterface.ORIENTATION_ROTATE_180: rotate = 180; break;
	      case ExifInterface.ORIENTATION_ROTATE_270: rotate = 270; break;
	      default: break;
	    }
		if(rotate >0){
			Matrix matrix = new Matrix();	
			matrix.postRotate(rotate);	
			// The rotated copy is built from the sampled bitmap with filtering on; for 90 and 270
			// its width and height swap.
			bitmap = Bitmap.createBitmap(bitmap , 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}		

		return bitmap;
	}	
}
