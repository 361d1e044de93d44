/*
 * Shows a help list whose entries are downloaded as JSON. onCreate starts ProgressTask, which
 * shows a loading dialog and fetches and parses the entries on a background thread. They are
 * stored in three parallel static arrays. On success it installs FaqListAdapter; on failure it
 * shows a toast and finishes the activity. Each row is a FaqView with a title and an HTML-rendered
 * answer. Tapping a row flips its mExpanded flag and redraws the list, showing or hiding the
 * answer.
 */
package com.elrivel.anniverz;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaqActivity extends ListActivity{
	private Context mContext;



    /**
     * Parallel arrays indexed by list position; doInBackground replaces all three together, so
     * they always share one length.
     */
    private static String[] mTitles;
    private static String[] mContentTexts;

    private static boolean[] mExpanded;



    /** Called when the activity is first created. */

    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
             
    	ProgressTask task = new ProgressTask(this); 
    	task.execute();  	
        
        
    }

    @Override

    protected void onListItemClick(ListView l, View v, int position, long id) {

        ((FaqListAdapter)getListAdapter()).toggle(position);

    }

    

    

    /** Nested class */

    private class FaqListAdapter extends BaseAdapter {

        public FaqListAdapter(Context context) {

            // Writes the outer activity's mContext field, which getView then uses to build new
            // rows.
            mContext = context;

        }

        public int getCount() {

            // Safe to read only after a successful download, since the adapter is created only in
            // that case.
            return mTitles.length;

        }

        public Object getItem(int position) {

            return position;

        }


        public long getItemId(int position) {

            return position;

        }

        public View getView(int position, View convertView, ViewGroup parent) {

            FaqView sv;

            // Recycled rows are fully rebound from the arrays, so expanded state lives in
            // mExpanded and never in the view.
            if (convertView == null) {

                sv = new FaqView(mContext, mTitles[position], mContentTexts[position], mExpanded[position]);

            } else {

                sv = (FaqView)convertView;

                sv.setTitle(mTitles[position]);

                sv.setContentText(mContentTexts[position]);

                sv.setExpanded(mExpanded[position]);

            }

            return sv;

        }

        

        public void toggle(int position) {

            // notifyDataSetChanged makes the list call getView again, which applies the new
            // visibility.
            mExpanded[position] = !mExpanded[position];

            notifyDataSetChanged();

        }

    }

    

    

    /** Nested class */

    private class FaqView extends LinearLayout {

        private TextView mTitle;

        private TextView mContentText;

 

        public FaqView(Context context, String title, String dialogue, boolean expanded) {

            super(context);

            

            this.setOrientation(VERTICAL);

            

            mTitle = new TextView(context);

            mTitle.setText(title);

            mTitle.setTextSize(24);

            addView(mTitle, new LinearLayout.LayoutParams(

                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

            

            mContentText = new TextView(context);

            setContentText(dialogue);

            addView(mContentText, new LinearLayout.LayoutParams(

                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

            

            // The answer starts hidden unless the entry is already expanded.
            mContentText.setVisibility(expanded? VISIBLE : GONE);

        }

        

        public void setTitle(String title) {

            mTitle.setText(title);

        }        

        

        public void setContentText(String words) {

        	
        	// The answer text is treated as HTML, so tags from the server are rendered as styled
        	// text.
        	mContentText.setText(Html.fromHtml(words));
       

        }

        

        public void setExpanded(boolean expanded) {

            mContentText.setVisibility(expanded? VISIBLE : GONE);

        }

    }
    
    @SuppressWarnings("unused")
	private class ProgressTask extends AsyncTask<String, Void, Boolean> {

    	private ListActivity activity;
		private Context context;
		private ProgressDialog dialog;
		

		public ProgressTask(ListActivity activity) {      
			this.activity = activity;
			context = activity;
			dialog = new ProgressDialog(context);      
		}

 
		protected void onPreExecute() {                      		
			dialog.setMessage("Loading...");            
			dialog.show();
       
		}

		/**
		 * Runs on the UI thread; the dialog is dismissed before either outcome, so it never stays
		 * over a finished activity.
		 */
		protected void onPostExecute(final Boolean success) {
			
			if (dialog.isShowing()) {                      
				dialog.dismiss();
			}	

			
			
			if (success) { 	
				
				      
				FaqListAdapter adapter = new FaqListAdapter(activity);
				activity.setListAdapter(adapter);
				adapter.notifyDataSetChanged();
				
			} else {
				
	          	 Toast.makeText(context, "Error while connecting to server, please try again",  Toast.LENGTH_SHORT).show();
	          	 
	          	 FaqActivity.this.finish();
	         
	        }           
                    
         

		} 
	
	
		protected Boolean doInBackground(final String... args) {
			
			JSONArray json;
			String line;
			
			try {	
	
					URL service = new URL(getString(R.string.remote_base_url) + getString(R.string.remote_path_help));
	
					URLConnection con = service.openConnection();	
				
					BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				    
				    // Each line is parsed as a complete JSON array and replaces the arrays, so
				    // only the last line's entries remain.
				    while ((line = in.readLine()) != null) {				 
		        	
						json = new JSONArray(line);
					
						mTitles = new String[json.length()];
						mContentTexts = new String[json.length()];
		    			mExpanded = new boolean[json.length()];
					
			        	for (int i = 0; i < json.length(); i++) {
			            	// A non-object element, or a missing title or contenttext key, throws
			            	// and makes the whole load fail.
			            	final JSONObject jo = (JSONObject) json.get(i);
			            	
			            	mTitles[i] = jo.getString("title");
			         		mContentTexts[i] = jo.getString("contenttext");
			         		mExpanded[i] = false;
			         		
			        	}        	
		            
		        	}
				    in.close();
				
				    return true;
				        
			} catch(Exception e) {
				return false;
			
			}
			
		} 	
    	
    }
    
  
}
