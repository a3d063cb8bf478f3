/*
 * Shows a job's report as an HTML page in a WebView and lets the user send it to the system print
 * service. onCreate loads the job from the intent and sets up a drop-down of report modes. Picking
 * a mode runs LoadAndDisplayTemplateTask, which writes the filled-in template to a file in the
 * background and loads its content URI. The generated file path and the chosen mode are saved
 * across recreation, so a rotation reloads the existing file without regenerating it. The Print
 * menu item stays disabled until a preview has loaded, and leaving through Home or Back deletes
 * the generated HTML files.
 */
package com.drabelia.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;

import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.Job;
import com.drabelia.android.util.Arguments;
import com.drabelia.android.util.EdgeToEdgeHelper;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.PrintGenerator;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class PrintPreviewActivity extends TrackedActionBarActivity {

	private Job job;
	private WebView preview;
	private PrefsHelper prefs;
	
	/**
	 * Absolute path of the last generated HTML file; together with selectedTab it lets the same
	 * mode be shown again without rewriting the file.
	 */
	private String previewFileName = null;
	private String selectedTab = null;
	
	/**
	 * Mode labels in drop-down order; a selected position indexes straight into this list.
	 */
	private ArrayList<String> modes = null;
	private MenuItem menuItemPrint;
	private Object PrintManager;

	/**
	 * Becomes true once a preview has loaded, so a menu inflated after that point starts with
	 * Print enabled.
	 */
	private boolean mHasCreatedPrintPreview = false;
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.print_preview);
		this.preview = findViewById(R.id.print_preview);
		// make the print result scale to fill the WebView's width
		WebSettings webView = this.preview.getSettings();
		webView.setUseWideViewPort(true);
		webView.setLoadWithOverviewMode(true);
		EdgeToEdgeHelper.setupEdgeToEdge(this);
		View layout = findViewById(R.id.layout);
		layout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
		EdgeToEdgeHelper.applyStatusBarInsets(layout);

		// load the job from the id in the intent args
	    try {
	    	// A database error or a missing job closes the activity before anything reads the job.
	    	this.job = Daos.get(Job.class).queryForId(Arguments.getJobId(getIntent()));
	    } catch(SQLException sqlex) {
	    	sqlex.printStackTrace();
	    	Toast.makeText(this, "Job not available", Toast.LENGTH_LONG).show();
	    	this.finish();
	    	return;
	    }
	    // queryForId returns null when no row has that id, which gets the same handling as a
	    // database error.
	    if(this.job==null) {
	    	Toast.makeText(this, "Job not available", Toast.LENGTH_LONG).show();
	    	this.finish();
	    	return;
	    }
		
		this.prefs = new PrefsHelper(this.getApplicationContext());
		
		// and do the tool bar line
		this.setupActionBar();
		if(savedInstanceState!=null) {
			// restore the preview file & selected tab
			this.previewFileName = savedInstanceState.getString("previewFileName");
			this.selectedTab = savedInstanceState.getString("selectedTab");
			// Both values are needed: the task sees the tab equal to selectedTab and reuses the
			// saved file.
			if(this.selectedTab!=null && this.previewFileName!=null) this.changePrintout(this.selectedTab);
		}
		
		return;
	}
	public void onSaveInstanceState (Bundle outState){
		// this is to restore the preview on screen rotation without regenerating the html
		super.onSaveInstanceState(outState);
		// These two strings are all onCreate needs to redisplay the preview after recreation.
		outState.putString("previewFileName", this.previewFileName);
		outState.putString("selectedTab", this.selectedTab);
		return;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.print_menu, menu);
		this.menuItemPrint = menu.findItem(R.id.print);
		// The menu may be built before the first preview finishes, so Print starts disabled;
		// onPostExecute enables it later.
		if(!this.mHasCreatedPrintPreview) {
			this.menuItemPrint.setEnabled(false);
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case android.R.id.home:
				// Generated files are removed before leaving; onBackPressed does the same for the
				// Back key.
				this.cleanupHtml();
				this.finish();
				return true;
			case R.id.print:
				this.printPage();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	public void onBackPressed() {
		this.cleanupHtml();
		super.onBackPressed();
	}

	public void onStart() {
		super.onStart();
	}
	
	public void onResume() {
		super.onResume();
	}
	
	public void onPause() {
		super.onPause();
	}
	
	public void onStop() {
		super.onStop();
	}
	
	public void onDestroy() {
		super.onDestroy();
	}
	
	// Change the print out to a particular report type...
	public void changePrintout(String type) {
		new LoadAndDisplayTemplateTask().execute(type);
	}
	
	// Set up the action bar with list navigation
	public void setupActionBar() {
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setTitle("Print Preview");
		actionBar.setIcon(R.drawable.logo);
		// Drop-down list navigation replaces the title; selecting an entry passes its label to
		// changePrintout.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		
		// build the modes
		this.modes = new ArrayList<String>();
		this.modes.add(this.getResources().getString(R.string.print_mode_full));
		this.modes.add(this.getResources().getString(R.string.print_mode_narrow));
		// The custom mode is offered only when an HTML template exists in the template directory.
		File temp = PrintGenerator.findTemplate(App.getTemplateDirectory(), "html");
		if(temp!=null){
			this.modes.add(this.getResources().getString(R.string.print_mode_custom));
		}
		
		// and the drop-down nav
		ActionBar.OnNavigationListener selectHandler = new ActionBar.OnNavigationListener() {
	        @Override
	        public boolean onNavigationItemSelected(int pos, long itemId) {
	        	PrintPreviewActivity.this.changePrintout(PrintPreviewActivity.this.modes.get(pos));
	            return true;
	        }
		};
		ArrayAdapter<String> modeDropAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_dropdown_item_vwork, this.modes);
		actionBar.setListNavigationCallbacks(modeDropAdapter, selectHandler);
		return;
	}
	
	// print the current page
	public void printPage() {
		android.print.PrintManager printMan = (android.print.PrintManager)this.getSystemService(Context.PRINT_SERVICE);
		// The WebView turns the page it has loaded into the document that is printed.
		PrintDocumentAdapter printPreview = this.preview.createPrintDocumentAdapter("vWork Report");
		// The print job is named from the app name and the job's display id, for example "<app
		// name>: 1234 report".
		printMan.print(this.getString(R.string.app_name) + ": " + this.job.display_id  + " report", printPreview, new PrintAttributes.Builder().build());
	}
	
	// This removes all of the generated html files from the shared directory
	public void cleanupHtml() {
		// Removes every file ending in ".html" from the shared directory, not only this job's
		// preview; the suffix check is case-sensitive.
		File sharedDir = App.getSharedDirectory();
		File[] html = sharedDir.listFiles(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".html");
			}
		});
		for (File file: html) {
			FileUtils.deleteQuietly(file);
		}
		return;
	}
	
	/**
	 * Runs in three steps: onPreExecute on the UI thread disables Print and shows a toast,
	 * doInBackground writes the HTML file, and onPostExecute loads it and re-enables Print.
	 */
	private class LoadAndDisplayTemplateTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			if(PrintPreviewActivity.this.menuItemPrint!=null) {
				PrintPreviewActivity.this.menuItemPrint.setEnabled(false);
			}
			Toast.makeText(PrintPreviewActivity.this.getApplicationContext(), 
					PrintPreviewActivity.this.getResources().getString(R.string.print_rendering), Toast.LENGTH_SHORT).show();
		}

		@Override
		protected String doInBackground(String... reportType) {
			File temp;
			String tabName = reportType[0];
			
			// is this just a redundant click on the same tab again?
			if(tabName.equalsIgnoreCase(PrintPreviewActivity.this.selectedTab)){
				return FileProvider.getUriForFile(getApplicationContext(),
						"com.drabelia.android.provider", new File(PrintPreviewActivity.this.previewFileName)).toString();
			}
			PrintPreviewActivity.this.selectedTab = tabName;
			// Modes are matched by their label text, and any label other than full or narrow falls
			// through to the custom template branch.
			if(tabName.equalsIgnoreCase(PrintPreviewActivity.this.getResources().getString(R.string.print_mode_full))) {
			// the full width receipt
				temp = PrintGenerator.writeTemplate(R.raw.receipt, PrintPreviewActivity.this.job, 
						PrintPreviewActivity.this.prefs, PrintPreviewActivity.this.getApplicationContext());
				PrintPreviewActivity.this.previewFileName = temp.getAbsolutePath();
			} else if(tabName.equalsIgnoreCase(PrintPreviewActivity.this.getResources().getString(R.string.print_mode_narrow))) {
			// the narrow receipt
				temp = PrintGenerator.writeTemplate(R.raw.receipt_narrow, PrintPreviewActivity.this.job, 
						PrintPreviewActivity.this.prefs, PrintPreviewActivity.this.getApplicationContext());
				PrintPreviewActivity.this.previewFileName = temp.getAbsolutePath();
			} else {
				// this is a custom one, use the template from the template directory
				temp = PrintGenerator.writeTemplate(PrintGenerator.findTemplate(App.getTemplateDirectory(), "html"), PrintPreviewActivity.this.job, 
						PrintPreviewActivity.this.prefs, PrintPreviewActivity.this.getApplicationContext());
				PrintPreviewActivity.this.previewFileName = temp.getAbsolutePath();				
			}
			
			// everything is in place now
			return  FileProvider.getUriForFile(getApplicationContext(),
					"com.drabelia.android.provider", new File(PrintPreviewActivity.this.previewFileName)).toString();
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// don't care about anything updating
			return;
		}
		
		protected void onPostExecute(String fileName) {
			// put it on the screen:
			PrintPreviewActivity.this.preview.loadUrl(fileName);
			// Recorded so a menu created after this point enables Print straight away.
			PrintPreviewActivity.this.mHasCreatedPrintPreview = true;
			if(PrintPreviewActivity.this.menuItemPrint!=null) {
				PrintPreviewActivity.this.menuItemPrint.setEnabled(true);
			}
		}
	}
	
	/**
	 * Puts the job id in the intent where onCreate reads it back with Arguments.getJobId.
	 */
	public static Intent newIntent(Context ctx, long jobId) {
		Intent i = new Intent(ctx, PrintPreviewActivity.class);
		Arguments.putJobIds(i, jobId);
		return(i);
	}
}
