/*
 * Shows a web page from the intent's data URI in a WebView and turns every clicked link ending in
 * ".map" into a system DownloadManager download, while other links load in the same view. The
 * target folder comes from the "map_folder" extra; when it is empty, a folder chooser runs first
 * and onActivityResult finishes the same download using the stored content_url. Each enqueued
 * download id is appended to a comma-separated "download_ids" string in default shared
 * preferences. A receiver registered between onResume and onPause offers to cancel the downloads
 * named in a cancel broadcast. download_process_finish reports the outcome and clears the
 * keep-screen-on flag set after a folder was chosen.
 */
package com.app.rtt.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.app.filemanager.FileActivity;
import com.app.realtimetracker.Commons;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.downloadfile.DownloadTaskComplete;
import com.lib.logger.Logger;
import com.lib.logger.R;

import java.io.File;

/**
 * Implements DownloadTaskComplete so that download_process_finish can be called with a numeric
 * result code for the last map download.
 */
public class Activity_Web extends AppCompatActivity implements DownloadTaskComplete{
	private static final String Tag = "LGT_Activity_Web";
	private WebView webView;
	private Toolbar toolbar;

	/**
	 * map_path is the destination folder, where the empty string means the user must pick one;
	 * content_url is the last ".map" link clicked, shared by the WebView callback,
	 * onActivityResult and get_file_name.
	 */
	private String map_path, content_url;
	
	/**
	 * Request code passed to FileActivity.start; onActivityResult acts only on results carrying
	 * this code.
	 */
	private static final int CHOOSE_FOLDER_REQUEST = 5000;	
	/**
	 * Holds the receiver created in onResume so that onPause can unregister the same instance.
	 */
	private BroadcastReceiver downloadReceiver;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Locale is reapplied because a configuration change can reset the resources to the system
	    // language.
	    Commons.initLocale(this);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The base context is wrapped with the app locale before SplitCompat installs split-module
		// resources into this activity.
		super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
		SplitCompat.installActivity(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Commons.initLocale(this);
		setTitle(getString(R.string.app_name));
		this.setContentView(com.app.realtimetracker.R.layout.web);
		toolbar = findViewById(com.lorvito.updater.R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops the fragment back stack first and finishes the activity when nothing was
				// popped or the stack is now empty.
				if(!getSupportFragmentManager().popBackStackImmediate() || getSupportFragmentManager().getBackStackEntryCount() == 0) {
					finish();
				}
			}
		});
		// The data URI is required, because it is dereferenced when the page is loaded below.
		Uri url_data = this.getIntent().getData();	
		Bundle extras = null;
		try {
			extras = getIntent().getExtras();
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
        }
		// With no extras at all the dereference throws and map_path falls back to the empty
		// string, which sends ".map" links to the folder chooser.
		try {
			map_path = extras.getString("map_folder");
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
            map_path = "";
        }
		webView = findViewById(com.app.realtimetracker.R.id.web_view);		
		// The custom client intercepts every navigation so that map files are downloaded instead
		// of displayed.
		webView.setWebViewClient(new Callback());
		webView.loadUrl(url_data.toString());
		
	}
	
	@Override
	public void onBackPressed() {		
		// Back steps through the WebView history first and leaves the activity only when there is
		// no earlier page.
		if(webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Decides per URL whether to download it as a map file or load it in the page view.
	 */
	private class Callback extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.endsWith(".map")) {
				content_url = url;
				// With no folder set, the chooser opens at the public Downloads directory, and the
				// download continues in onActivityResult once a folder is returned.
				if(map_path.equals("")) {
					FileActivity.start(Activity_Web.this, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), CHOOSE_FOLDER_REQUEST, false);
				} else {			
					try {
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(content_url));														
						request.setDescription(get_file_name());
						request.setTitle(getString(com.app.realtimetracker.R.string.map_download_cation));						
						// Media scanning and a visible progress notification are enabled only when
						// SDK_INT is at least 11.
						if (Build.VERSION.SDK_INT >= 11) {
						   request.allowScanningByMediaScanner();
							request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
						}
						request.setDestinationUri(Uri.fromFile(new File(map_path, get_file_name())));
						final DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
						// Checks the same path the request writes to, so an earlier copy of the
						// map is detected before downloading over it.
						if((new File(map_path + "/" + get_file_name())).exists()) {							
		
							LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					        final View dialog_content = inflater.inflate(com.app.realtimetracker.R.layout.dlg_two_buttons, null, false);
					        final Dialog dialog = new Dialog(Activity_Web.this, android.R.style.Theme_Panel);
					        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Activity_Web.this, android.R.style.Theme_Panel));
					        final Rect displayRectangle = new Rect();
							// The size is based on the visible display frame read from the
							// dialog's decor view before the dialog is shown.
							dialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							dialog.setContentView(dialog_content);
							dialog.setCancelable(true);
							dialog.setCanceledOnTouchOutside(false);
							int orientation = getResources().getConfiguration().orientation; 
					        // Landscape uses 70% width and 80% height, so a 1000x600 frame gives
					        // 700x480; portrait uses 90% by 50%, and any other orientation keeps
					        // the default size.
					        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					        	dialog.getWindow().setLayout((int)(displayRectangle.width() * 0.7f), (int)(displayRectangle.height() * 0.8f));
					        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					        	dialog.getWindow().setLayout((int)(displayRectangle.width() * 0.9f), (int)(displayRectangle.height() * 0.5f));
					        }					        
					        Button cancel = (Button) dialog.findViewById(com.app.realtimetracker.R.id.cancel_btn_dlg);					    	
							Button ok = (Button) dialog.findViewById(com.app.realtimetracker.R.id.apply_btn_dlg);
							// Confirming deletes the existing file first, then enqueues the
							// download and records its id.
							ok.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										File map_file = new File(map_path + "/" + get_file_name());
										map_file.delete();
										long id = manager.enqueue(request);
										String dm_ids = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("download_ids", "");
										// The first id is stored alone and later ones are joined
										// with commas, so "" becomes "17" and then "17,18"; commit
										// writes synchronously.
										if(dm_ids.equals(""))
											PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("download_ids", String.valueOf(id)).commit();
										else
											PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("download_ids", dm_ids + "," + String.valueOf(id)).commit();
										CustomTools.ShowToast(getApplicationContext(), getString(com.app.realtimetracker.R.string.map_begin_load));
										dialog.dismiss();									
										}
									 });
								// Cancel only closes the dialog, so no download is started and the
								// existing file is kept.
								cancel.setOnClickListener(new View.OnClickListener() {
								 public void onClick(View v) {
								 	dialog.dismiss();	                    
								 }
								 });
								dialog.setTitle(getString(com.app.realtimetracker.R.string.map_loaded_title));
								TextView text = (TextView) dialog.findViewById(com.app.realtimetracker.R.id.caption_text);
								text.setText(getString(com.app.realtimetracker.R.string.map_loaded_exist));
							dialog.show();
						} else {
							// No earlier file exists, so the download is enqueued at once with no
							// prompt.
							long id = manager.enqueue(request);
							String dm_ids = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("download_ids", "");
							if(dm_ids.equals(""))
								PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("download_ids", String.valueOf(id)).commit();
							else
								PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("download_ids", dm_ids + "," + String.valueOf(id)).commit();
							CustomTools.ShowToast(getApplicationContext(), getString(com.app.realtimetracker.R.string.map_begin_load));
						}
					} catch (SecurityException e) {
						// A SecurityException from building or enqueuing the request is reported
						// to the user as a folder error instead of crashing the callback.
						CustomTools.ShowToast(getApplicationContext(), getString(com.app.realtimetracker.R.string.map_folder_error));
					}
				}
				// Returning true stops the WebView from navigating to the map URL itself.
				return true;				
			} else {
				// Non-map links are loaded into this same view, and returning true keeps the
				// system from also handling them.
				view.loadUrl(url);
				return true;
			}
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is recreated on every resume and released in onPause, so cancel prompts
		// appear only while this screen is in the foreground.
		downloadReceiver = Activity_Web.registerDownloadReceivr(this);
		// Replaces the app-name title set in onCreate with the download caption each time the
		// activity resumes.
		toolbar.setTitle(com.app.realtimetracker.R.string.map_download_cation);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(downloadReceiver != null) {
			unregisterDownloadReceiver(this, downloadReceiver);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CHOOSE_FOLDER_REQUEST) {
	        if (resultCode == RESULT_OK) {
	        	try {	        		
	        		// A null result intent or missing extras throws here and is caught below,
	        		// leaving map_path unchanged.
	        		final String map_folder = data.getExtras().getString("folder");	        		
	         		// Storing the chosen folder lets later ".map" links skip the chooser and lets
	         		// download_process_finish find the file.
	         		map_path = map_folder;
	         		// The screen stays on during the download; download_process_finish clears this
	         		// flag.
	         		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        		try {
	        			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(content_url));														
						request.setDescription(get_file_name());
						request.setTitle(getString(com.app.realtimetracker.R.string.map_download_cation));						
						if (Build.VERSION.SDK_INT >= 11) {
						   request.allowScanningByMediaScanner();
							request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
						}
	    				request.setDestinationUri(Uri.fromFile(new File(map_folder, get_file_name())));
						final DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
						// A final copy of the request lets the dialog listener enqueue it.
						final DownloadManager.Request final_request = request;						
						if((new File(map_folder + "/" + get_file_name())).exists()) {							
							// Unlike the WebView path, a standard AlertDialog asks here; Yes
							// deletes the old file and downloads again, No does nothing.
							AlertDialog.Builder dialog = new AlertDialog.Builder(
									Activity_Web.this, android.R.style.Theme_Panel);
							dialog.setTitle(getString(com.app.realtimetracker.R.string.map_loaded_title));
							dialog.setMessage(getString(com.app.realtimetracker.R.string.map_loaded_exist));
							dialog.setPositiveButton(getString(android.R.string.yes),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											File map_file = new File(map_folder + "/" + get_file_name());
											map_file.delete();
											long id = manager.enqueue(final_request);
											String dm_ids = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("download_ids", "");
											if(dm_ids.equals(""))
												PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("download_ids", String.valueOf(id)).commit();
											else
												PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("download_ids", dm_ids + "," + String.valueOf(id)).commit();
											CustomTools.ShowToast(getApplicationContext(), getString(com.app.realtimetracker.R.string.map_begin_load));
										}
									});
							dialog.setNegativeButton(getString(android.R.string.no),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									});
							dialog.show();
						} else {
							// The same enqueue-and-record steps as the other branches, run when no
							// earlier file exists.
							long id = manager.enqueue(final_request);
							String dm_ids = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("download_ids", "");
							if(dm_ids.equals(""))
								PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("download_ids", String.valueOf(id)).commit();
							else
								PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("download_ids", dm_ids + "," + String.valueOf(id)).commit();
							CustomTools.ShowToast(getApplicationContext(), getString(com.app.realtimetracker.R.string.map_begin_load));
						}
	        		} catch (SecurityException e) {
	        			CustomTools.ShowToast(getApplicationContext(), getString(com.app.realtimetracker.R.string.map_folder_error));
	        		}
	        	} catch (NullPointerException e) {
                    Logger.e(Tag, "", e, false);
                }
	        }
		}
	}

	@Override
	public void download_process_finish(int output) {
		// Code 1 reports success with the file name and folder, code 2 reports a dropped download
		// and deletes the partial file, and any other code shows a dialog with only the title.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(com.app.realtimetracker.R.string.warning_title));
		if (output == 1) {			
			dialog.setMessage(getString(com.app.realtimetracker.R.string.map_download_success,get_file_name() ,map_path ));
		} else if (output == 2) {
			dialog.setMessage(getString(com.app.realtimetracker.R.string.map_download_dropped));			
			File map_file = new File(map_path + "/" + get_file_name());
			if(map_file.exists()) {
				map_file.delete();
			}
		}
		dialog.setPositiveButton(getString(com.app.lgtregistration.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.show();
		// Clears the keep-screen-on flag set in onActivityResult, whatever the result code.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * Returns the text after the last "/" of content_url, so a URL without a slash is returned
	 * whole and a trailing slash gives an empty name.
	 */
	private String get_file_name() {
		String name = "";
		try {
			int file_name_start = content_url.lastIndexOf("/");
			name = content_url.substring(file_name_start + 1);
		} catch (IndexOutOfBoundsException e) {
            Logger.e(Tag, "", e, true);
		}
		return name;
	}
	
	/**
	 * Static, so any Activity can reuse it; the receiver shows a confirm dialog for the ids in the
	 * broadcast's "dm_ids" long array, and OK removes each id from DownloadManager.
	 */
	public static BroadcastReceiver registerDownloadReceivr(final Activity link) {
		BroadcastReceiver receiver = new BroadcastReceiver() {		
			@Override
			public void onReceive(Context context, Intent intent) {
				// Reacts only to the cancel-download action; any other action is ignored.
				if(intent.getAction().equals("com.app.realtimetracker.canceldownload")) {
					final long[] dm_ids = intent.getLongArrayExtra("dm_ids");
					// A broadcast without the id array shows no dialog.
					if(dm_ids != null) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								new ContextThemeWrapper(link, android.R.style.Theme_Panel));
						dialog.setTitle(link.getString(com.app.realtimetracker.R.string.map_loaded_title));
						dialog.setMessage(link.getString(com.app.realtimetracker.R.string.map_cancel_load));
						dialog.setPositiveButton(link.getString(android.R.string.ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {										
										DownloadManager manager = (DownloadManager) link.getSystemService(Context.DOWNLOAD_SERVICE);
										for(long id : dm_ids) {
											manager.remove(id);
										}
										
									}
								});
						dialog.setNegativeButton(link.getString(android.R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						dialog.show();
					}
				}
				
			}
		};
		// A RuntimeException during registration is logged, and the receiver is still returned so
		// that the unregister call stays symmetric.
		try{
			Logger.v("", "register download receiver", false);
			// the receiver is only registered below API 24
			if(Build.VERSION.SDK_INT < 24)
				link.registerReceiver(receiver, new IntentFilter("com.app.realtimetracker.canceldownload"));
		} catch (RuntimeException e) {
			Logger.v("", "register download receiver exception", false);
		}
		return receiver;
	}
	
	public static void unregisterDownloadReceiver(Activity link, BroadcastReceiver receiver) {
		try{
			Logger.v("", "register download receiver", false);
			// Uses the same API check as registration, so on API 24 and above neither call touches
			// the receiver.
			if(Build.VERSION.SDK_INT < 24)
				link.unregisterReceiver(receiver);
		} catch (RuntimeException e) {
			Logger.v("", "register download receiver exception", false);;
		}
	}
}
