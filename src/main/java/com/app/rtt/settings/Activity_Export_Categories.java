/*
 * Shows a checkbox list of settings categories and, depending on the "start_type" extra, exports
 * the checked ones to a JSON file, imports them from such a file, or resets them from the built-in
 * DEFAULT_SETTINGS JSON. onCreate fills list_items with categorie_info rows, taken from the
 * settings_export_categories string array for export or from parsed JSON keys (load_for_import)
 * otherwise, and init_adapter draws them. Apply turns each row's checked state into one boolean
 * flag per category, matched by display name, and passes the flags to Settings_Export or
 * Settings_Import. The file location is the app_folder preference plus fileName, a renamed file,
 * or a picker result that onActivityResult stores in configFile before rebuilding the import list.
 */
package com.app.rtt.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.preference.PreferenceManager;

import com.app.filemanager.FileActivity;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.FileUtils;
import com.lib.logger.Logger;
import com.lib.tracktools.TrackTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mode in type is fixed once in onCreate, and the list contents, the visible file controls and
 * the apply action all follow from it.
 */
public class Activity_Export_Categories extends AppCompatActivity {
	
	    //---------SETTINGS-----------
		private static final String Tag="RTT_Activity_Categories";
		/**
		 * Mode values read from the "start_type" extra; each of them selects a different list
		 * source and apply action.
		 */
		private static final int TYPE_EXPORT=0;
		private static final int TYPE_IMPORT=1;
		private static final int TYPE_DEFAULTS=2;

        /**
         * Defaults JSON, used both to build the row list and as the import source in TYPE_DEFAULTS
         * mode; because it has no "wifi_schedule" key, that row comes out disabled in defaults
         * mode.
         */
        private static final String DEFAULT_SETTINGS = "{\"language\":\"0\",\"job_schedule\": false,\"stop_button\": true,\"sos_mode\":{\"number1\":\"\",\"number2\":\"\",\"number3\":\"\",\"sos_sms\": {\"save_outcome\":false,\"coordinate\":false,\"map_link\":true,\"map\": \"2\",\"custom_text_state\":false,\"custom_text_text\":\"\",\"custom_text_possition\":\"0\"}},\"sms_control\":{\"state\":false,\"number1\":\"\",\"number2\":\"\",\"number3\":\"\"},\"update_po\": {\"indicator\": true,\"check_updates\": true},\"widgets\": \"111\",\"indicator\": true,\"imei\": \"\",\"server1\": {\"address\": \"0\",\"port\": \"3349\",\"protocol\": \"0\"},\"imei2\": \"\",\"server2\": {\"enable\": \"false\",\"address\": \"\",\"port\": \"\",\"protocol\": \"0\",\"version\": \"1\",\"password\": \"\"},\"authorization\": {\"password\": \"\",\"server\": \"\",\"login\": \"\",\"coded\": false},\"eco_mode\": {\"sbor_time\": \"310\",\"sbor_type\": \"1\",\"accuracy\": \"1\",\"wait_time\": \"180\"},\"log\": false,\"write_file_mode\": {\"lbs_data\": false,\"state\": false,\"offline_mode\": false,\"create_file\": \"1\",\"file_format\": \"0\"},\"full_time_mode\": {\"foreground_mode\": false,\"sbor_time\": \"10\",\"sbor_and_send_time\": \"10\",\"sbor_type\": \"1\",\"sbor_and_send\": false,\"adaptive_track\":{\"adaptive\":false,\"angle\":3,\"acceleration\":1,\"speed\":5}},\"gps_off_alert\": false,\"schedule\": {},\"settings_password\": {\"password\": \"\",\"coded\": false},\"charge\": {\"chargeon\": \"0\",\"chargeoff\": 0},\"admin_mode\": false,\"start_after_reboot\": \"1\",\"remote\":{\"remote_control\":false,\"update_time\":\"86400\"},\"accelerometr\":{\"sense\":\"1.0\",\"time\":\"60\",\"acc_mode\":\"0\",\"acc_shake\":\"0\",\"acc_sleep\":\"0\",\"screen_on_state\": false},\"a6settings\":{\"wakeup\":false,\"brightness\":\"0.1\",\"screen_on_time\":\"0.5\",\"modes\":\"0\"},\"events\":{\"event_start\":true,\"event_stop\":true,\"event_change_mode\":true,\"event_charge_on\":false,\"event_charge_off\":false,\"event_settings_change\":false,\"event_screen_on\":false,\"event_screen_off\":false,\"event_internet_on\":false,\"event_internet_off\":false,\"event_gps_off\":false,\"event_gps_on\":false,\"event_gps_lost\":false,\"event_gps_accuire\":false},\"screens\":{\"screens_array\":[{\"name\":\"odometr\",\"available\":1,\"first\":1},{\"name\":\"parameters\",\"available\":1,\"first\":0},{\"name\":\"map\",\"available\":1,\"first\":0},{\"name\":\"sos\",\"available\":1,\"first\":0},{\"name\":\"check_state\",\"available\":0,\"first\":0},{\"name\":\"empty\",\"available\":0,\"first\":0}]},\"check_state\":{\"time_wait\": 10,\"time_before\":0,\"sound\":\"\",\"vibro\":false}}";

        /**
         * Request code shared by the scoped-storage picker and FileActivity, and checked in
         * onActivityResult.
         */
        private static final int CHOOSE_FOLDER_REQUEST = 5000;
	    /**
	     * Stays TYPE_EXPORT when the intent carries no extras, because the NullPointerException
	     * from the read is caught in onCreate.
	     */
	    private int type=TYPE_EXPORT;
        /**
         * Set to false in onCreate when the package name contains "ext"; while it is true, the
         * last two category names are left out of the export list and the SOS and SMS control
         * flags are forced off.
         */
        private boolean isMarket = true;
        /**
         * Name appended to the folder path; it is restored from saved state and replaced by the
         * rename dialog.
         */
        private String fileName = "settings.conf";
	    //---------GUI---------------
	    
	    private TextView filePathView;
	    private ListView list;
	    private Button apply;
	    private Button cancel;
	    private EditText input;
        private ImageView folderButton, fileButton;
        private TextView noData;
        /**
         * The picked document on scoped storage, set by onActivityResult or by the default-file
         * lookup in load_for_import, and read by make_import.
         */
        private DocumentFile configFile;
        //---------DATA--------------
	    private SharedPreferences preferences;
	    /**
	     * Holds a reference to the list_items instance it was built with, so each time list_items
	     * is replaced init_adapter must run again.
	     */
	    private ArrayAdapter<categorie_info> adapter; 
	    private ArrayList<categorie_info> list_items; 


         @Override
          public void onConfigurationChanged(Configuration newConfig) {
             super.onConfigurationChanged(newConfig);
             Commons.initLocale(this);
         }
        @Override
        protected void attachBaseContext(Context base) {
            // Wraps the base context with the saved locale before it is attached; SplitCompat then
            // makes resources from installed split modules available to this activity.
            Context ctx= Commons.ContextUtils.setLocale(base);
            super.attachBaseContext(ctx);
            SplitCompat.installActivity(this);
        }
	    public void onCreate(Bundle savedInstanceState) 
	    {
            super.onCreate(savedInstanceState); 
            setContentView(R.layout.settings_export);
            Commons.initLocale(this);
            if (savedInstanceState != null) {
                // Restores a renamed file name so that the shown path and the fallback paths
                // survive recreation.
                fileName = savedInstanceState.getString("file");
            }
             
            noData = (TextView)findViewById(R.id.no_data);
            
            // getExtras returns null when no extras were sent; the following getInt then throws,
            // the exception is logged, and type keeps TYPE_EXPORT.
            Bundle extras =null;
		    try {
			    extras=getIntent().getExtras();
		    } catch (NullPointerException e) {
                Logger.e(Tag, "", e, false);
		    }
	    	try {
	    		type=extras.getInt("start_type");
	    	} catch (NullPointerException e) {
                Logger.e(Tag, "", e, false);
	    	}

            folderButton = (ImageView)findViewById(R.id.folder_button);
            fileButton = (ImageView)findViewById(R.id.file_button);
            preferences=PreferenceManager.getDefaultSharedPreferences(this);
	        list_items= new ArrayList<categorie_info>(); 
	        
	        // Display names of the categories. Their index positions (0 to 28) are the same ones
	        // make_export, make_import and getParamDescription use, so reordering the array
	        // changes which flag each row controls.
	        final String[] values=getResources().getStringArray(R.array.settings_export_categories);
            if (getApplicationContext().getPackageName().contains("ext")) {
                isMarket = false;
            }

            apply = (Button)findViewById(R.id.apply_button);
	        if(type==TYPE_EXPORT)
	        {
	        	// In the isMarket case the last two names are dropped; for a 29-entry array that
	        	// shows indices 0 to 26 and omits the SOS and SMS control categories.
	        	int lengthToParse = isMarket ? values.length - 2 : values.length;
				for(int i=0;i<lengthToParse;i++)
	        	{
	        		categorie_info a = new categorie_info();
		        	a.set_name(values[i]);
		        	a.set_check_box_state(true);
		        	a.set_enabled(true);
		        	list_items.add(a);
	        	}
	        }else if(type==TYPE_IMPORT)
	        {
	        	// Default location: the app_folder preference, or external storage plus the app
	        	// root folder, followed by "/" and fileName.
	        	String filePath = preferences.getString("app_folder",
                        Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.app_root_folder)) + "/" + fileName;
	        	// On legacy storage this path is read directly; on scoped storage load_for_import
	        	// ignores it and uses configFile or a same-named file in the stored app folder.
	        	list_items = load_for_import(filePath, type);
	        	// With no parsed categories there is nothing to import, so apply is disabled and
	        	// greyed.
	        	if(list_items.size()<=0)
	        	{
	        		apply.setEnabled(false);
	        		apply.setTextColor(Color.GRAY);	 
	        	}
                // Import mode has no rename action; the folder button is pinned to the right edge
                // in place of the hidden file button.
                fileButton.setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams)folderButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
	        } else if (type == TYPE_DEFAULTS) {
				// In defaults mode the JSON text itself is passed where a file name is expected,
				// and load_for_import parses it directly.
				list_items = load_for_import(DEFAULT_SETTINGS, type);
            }
	        
	        init_adapter();
	        
	        list = (ListView) findViewById(R.id.sett_export_categories_list);
	        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	        list.setAdapter(adapter); 
	        // A tap toggles the checked state only on enabled rows; rows for categories absent
	        // from the source JSON cannot be checked.
	        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					categorie_info curr_item=(categorie_info)parent.getItemAtPosition(position);
					if(curr_item.get_enabled())
					{
						if(curr_item.get_state()==true)
						{					
							curr_item.set_check_box_state(false);
						}
						else
						{
							curr_item.set_check_box_state(true);
						}
						// Redraws the rows so that the checkbox shows the toggled state.
						adapter.notifyDataSetChanged();
					}
				}
			});
	        apply.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) 
				{
					// The same values array goes to both actions, so rows are matched by the names
					// that the list was built from.
					if(type==TYPE_EXPORT)make_export(values);
					else if(type==TYPE_IMPORT || type==TYPE_DEFAULTS)make_import(values);
				}
			});
	        cancel=(Button)findViewById(R.id.close_button);
	        cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});

            filePathView = (TextView)findViewById(R.id.file_path);
            // Rename dialog: it edits only the file-name part of the shown path.
            fileButton.setOnClickListener(view -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Export_Categories.this, com.lorvito.updater.R.style.Theme_AppCompat_Dialog_Alert);
                builder.setMessage(getString(R.string.file_name_dialog_title));
                input = new EditText(Activity_Export_Categories.this);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setTextColor(getResources().getColor(com.lorvito.updater.R.color.colorWhite));
                input.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorPrimaryDark),
                        PorterDuff.Mode.SRC_ATOP);
                input.setImeOptions(0x10000000 | 6);
                String path = filePathView.getText().toString();
                // Prefills the text after the last slash; "/sdcard/app/settings.conf" gives
                // "settings.conf", and text without a slash is used whole because lastIndexOf
                // returns -1.
                input.setText(path.substring(path.lastIndexOf("/") + 1, path.length()));
                input.setSelection(input.getText().length());
                builder.setView(input);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        Commons.hideKeyboard(Activity_Export_Categories.this);
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(getString(com.lorvito.sheduler.R.string.save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Commons.hideKeyboard(Activity_Export_Categories.this);
                        // Empty input leaves the path unchanged. Otherwise the folder part,
                        // including its trailing slash, is kept and the new name is appended;
                        // fileName is updated so that the fallback paths and the legacy picker
                        // result use it.
                        if (input.getText().length() != 0) {
                            String path = filePathView.getText().toString();
                            filePathView.setText(path.substring(0, path.lastIndexOf("/") + 1) + input.getText());
                            fileName = input.getText().toString();
                        }
                    }
                });
                builder.setNegativeButton(getString(com.lorvito.updater.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Commons.hideKeyboard(Activity_Export_Categories.this);
                    }
                });
                builder.show();
            });

            // Initial path shown: the same default folder plus fileName that the import and export
            // fallbacks build.
            filePathView.setText(preferences.getString("app_folder",
                    Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.app_root_folder)) + "/" + fileName);
            filePathView.setOnClickListener(view -> {
                selectFile();
            });
            folderButton.setOnClickListener(view -> {
                selectFile();
            });
            // Resetting to defaults needs no file, so the whole file row is hidden.
            if (type == TYPE_DEFAULTS) {
                RelativeLayout settingFile = (RelativeLayout)findViewById(R.id.setting_file);
                settingFile.setVisibility(View.GONE);
            }
	    }

        /**
         * Opens a picker whose result comes back in onActivityResult under CHOOSE_FOLDER_REQUEST.
         * On scoped storage it starts at the stored app-storage tree when one is saved and
         * resolves, and otherwise opens the picker without a start location; on legacy storage it
         * opens FileActivity at the folder of the shown path.
         */
        private void selectFile() {
            String filePath = "";
            if (FileUtils.isNewApiRequired()) {
                DocumentFile selectedFile = null;
                String fileUri = FileUtils.getAppStorage(Activity_Export_Categories.this);
                if (fileUri.length()!= 0) {
                    selectedFile = DocumentFile.fromTreeUri(this, Uri.parse(fileUri));
                }

                if (selectedFile != null) {
                    FileUtils.openStorageFile(this, selectedFile.getUri(), CHOOSE_FOLDER_REQUEST);
                } else {
                    FileUtils.openStorageFile(this, CHOOSE_FOLDER_REQUEST);
                }
            } else {
                filePath = filePathView.getText().toString();
                // Takes the folder part of the shown path, so "/sdcard/app/settings.conf" becomes
                // "/sdcard/app"; an empty path falls back to the app_folder preference, or "" when
                // it is unset.
                filePath = filePath.equals("") ? preferences.getString("app_folder", "") : filePath.substring(0, filePath.lastIndexOf("/"));
                FileActivity.start(Activity_Export_Categories.this, filePath, CHOOSE_FOLDER_REQUEST, true);
            }
        }
	    /**
	     * Every flag starts true, so a category with no matching row is still exported; only an
	     * unchecked row turns its flag off.
	     */
	    private void make_export(String[] values)
	    {
	    	boolean imei1=true;
	    	boolean server1=true;
	    	boolean imei2=true;
	    	boolean server2=true;
	    	boolean authorization=true;
	    	boolean schedule=true;
	    	boolean charge=true;
	    	boolean full_time_mode=true;
	    	boolean eco_mode=true;
	    	boolean password=true;
	    	boolean file_mode=true;
	    	boolean start_after_reboot=true;
	    	boolean indicator=true;
	    	boolean log=true;
	    	boolean admin_mode=true;
            boolean widgets = true;
            boolean update_po = true;
            boolean sms_control = true;
            boolean sos_mode = true;
            boolean remote = true;
            boolean acc = true;
            boolean a6 = true;
            boolean events = true;
            boolean screens = true;
            boolean check_state = true;
            boolean language = true;
            boolean job_schedule = true;
            boolean stop_button = true;
            boolean wifi_schedule = true;

	    	// Each row is matched by display name against fixed indices of values; the
	    	// index-to-flag pairing here must agree with getParamDescription and make_import.
	    	for(int j=0;j<list.getAdapter().getCount();j++)
			{
				categorie_info temp_item=adapter.getItem(j);
				if(temp_item.get_name().equals(values[0]))
				{
					imei1=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[1]))
				{
					server1=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[2]))
				{
					imei2=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[3]))
				{
					server2=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[4]))
				{
					authorization=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[5]))
				{
					schedule=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[6]))
				{
					charge=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[7]))
				{
					full_time_mode=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[8]))
				{
					eco_mode=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[9]))
				{
					password=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[10]))
				{
					file_mode=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[11]))
				{
					start_after_reboot=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[12]))
				{
					indicator=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[13]))
				{
					log=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[14]))
				{
					admin_mode=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[15]))
				{
					widgets=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[16]))
				{
					update_po=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[17]))
				{
					remote=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[18]))
				{
					acc=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[19]))
				{
					a6=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[20]))
				{
					events=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[21]))
				{
					screens=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[22]))
				{
					check_state=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[23]))
				{
					language=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[24]))
				{
					stop_button=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[25]))
				{
					job_schedule=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[26]))
				{
					wifi_schedule=temp_item.get_state();
				}
				// SOS and SMS control categories exist only outside the market build
				if(!isMarket)
				{
					// Checked on every row outside the else-if chain above, because indices 27 and
					// 28 are handled separately from the others.
					if(temp_item.get_name().equals(values[27]))
					{
						sos_mode=temp_item.get_state();
					}else if(temp_item.get_name().equals(values[28]))
					{
						sms_control=temp_item.get_state();
					}
				}
				else
				{
					// Runs for every row, so both flags end false whatever was checked.
					sos_mode=false;
					sms_control=false;
				}
			}
	        Settings_Export export=new Settings_Export(this);
	        // Flags follow Settings_Export's parameter order, not the order of the declarations
	        // above: server1, imei2 and server2 come last, and a literal true fills the fifth
	        // position.
	        JSONObject object = export.export(imei1, authorization, schedule, charge, true,
	        		                               full_time_mode, eco_mode, file_mode, sms_control, sos_mode,
	        		                               password, start_after_reboot, indicator, log, admin_mode, widgets, update_po,
                    										remote, acc, a6, events, screens, check_state, language,
                                                            job_schedule, stop_button, wifi_schedule, server1, imei2, server2);
	        try {
	        		// Serialises with an indent of one space per level.
	        		String jsonString=object.toString(1);

	        		String filePath=filePathView.getText().toString();
					// An empty shown path falls back to the default folder plus fileName.
					if(filePath.equals(""))filePath=preferences.getString("app_folder",
                            Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.app_root_folder)) + "/" + fileName;
	        		export.save_settings_in_file(jsonString,filePath);
	        	// The success alert also shows the path that was written.
	        	show_alert(getString(R.string.pref_settings_export_ok) +":\r\n"+filePath);
	        }
	        catch (JSONException e) 
	        {
                // A JSON failure is only logged; no alert appears and the activity stays open.
                Logger.e(Tag, "", e, false);
	        }
	    }
	    /**
	     * Collects flags the same way as make_export. In these modes rows for categories absent
	     * from the source are disabled with state false, so those categories are passed as false
	     * rather than keeping the default true.
	     */
	    private void make_import(String[] values)
	    {
	    	boolean imei1=true;
	    	boolean server1=true;
	    	boolean imei2=true;
	    	boolean server2=true;
	    	boolean authorization=true;
	    	boolean schedule=true;
	    	boolean charge=true;
	    	boolean full_time_mode=true;
	    	boolean eco_mode=true;
	    	boolean password=true;
	    	boolean file_mode=true;
	    	boolean start_after_reboot=true;
	    	boolean indicator=true;
	    	boolean log=true;
	    	boolean admin_mode=true;
            boolean widgets = true;
            boolean update_po = true;
            boolean sms_control = true;
            boolean sos_mode = true;
            boolean remote = true;
            boolean acc = true;
            boolean a6 = true;
            boolean events = true;
            boolean screens = true;
            boolean check_state = true;
            boolean language = true;
            boolean job_schedule = true;
            boolean stop_button = true;
            boolean wifi_schedule = true;

	    	for(int j=0;j<list.getAdapter().getCount();j++)
			{
				categorie_info temp_item=adapter.getItem(j);
				if(temp_item.get_name().equals(values[0]))
				{
					imei1=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[1]))
				{
					server1=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[2]))
				{
					imei2=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[3]))
				{
					server2=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[4]))
				{
					authorization=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[5]))
				{
					schedule=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[6]))
				{
					charge=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[7]))
				{
					full_time_mode=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[8]))
				{
					eco_mode=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[9]))
				{
					password=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[10]))
				{
					file_mode=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[11]))
				{
					start_after_reboot=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[12]))
				{
					indicator=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[13]))
				{
					log=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[14]))
				{
					admin_mode=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[15]))
				{
					widgets=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[16]))
				{
					update_po=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[17]))
				{
					remote=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[18]))
				{
					acc=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[19]))
				{
					a6=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[20]))
				{
					events=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[21]))
				{
					screens=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[22]))
				{
					check_state=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[23]))
				{
					language=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[24]))
				{
					stop_button=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[25]))
				{
					job_schedule=temp_item.get_state();
				}else if(temp_item.get_name().equals(values[26]))
				{
					wifi_schedule=temp_item.get_state();
				}
				// SOS and SMS control categories exist only outside the market build
				if(!isMarket)
				{
					if(temp_item.get_name().equals(values[27]))
					{
						sos_mode=temp_item.get_state();
					}else if(temp_item.get_name().equals(values[28]))
					{
						sms_control=temp_item.get_state();
					}
				}
				else
				{
					sos_mode=false;
					sms_control=false;
				}
			}
	        if(type==TYPE_IMPORT) {
                String filePath = "";
				// On scoped storage the source is the configFile URI, and the path stays "" when
				// no document was picked or found.
				if (FileUtils.isNewApiRequired()) {
                    if (configFile != null)
                    filePath = configFile.getUri().toString();
                } else {
                    // On legacy storage the shown path is used, falling back to the default folder
                    // plus fileName when it is empty.
                    filePath = filePathView.getText().toString();
                    if (filePath.equals(""))
                        filePath = preferences.getString("app_folder",
                                Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.app_root_folder)) + "/" + fileName;
                }

                Settings_Import import_settings = new Settings_Import(this);
                // Settings_Import reads the file itself; its argument order matches the one used
                // for export.
                import_settings.load_from_file(filePath, imei1, authorization, schedule, charge, true,
                        full_time_mode, eco_mode, file_mode, sms_control, sos_mode, password, start_after_reboot, indicator, log, admin_mode, widgets, update_po,
						remote, acc, a6, events, screens, check_state, language, job_schedule, stop_button, wifi_schedule,
						server1, imei2, server2);
            } else if (type==TYPE_DEFAULTS) {
                Settings_Import import_settings = new Settings_Import(this);
	        	// Applies the chosen categories from the built-in DEFAULT_SETTINGS instead of a
	        	// file.
	        	import_settings.import_settings(DEFAULT_SETTINGS, imei1, authorization, schedule, charge, true,
                		full_time_mode, eco_mode, file_mode, sms_control, sos_mode, password, start_after_reboot, indicator, log, admin_mode, widgets, update_po,
                		remote, acc, a6, events, screens, check_state, language, job_schedule, stop_button, wifi_schedule,
						server1, imei2, server2);
				// The defaults carry an empty "imei"; afterwards the device value from
				// Commons.getImei, when non-empty, is stored under pref_imei, and commit writes it
				// synchronously before the alert.
				String imei = Commons.getImei(this);
				if (imei != null && !imei.equals("")) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("pref_imei", imei);
					editor.commit();
				}
				// When the language category was reset, the default locale is applied at once.
				if (language)
					Commons.setDefaultLocale(this);
            }
			// Shown after either import branch; its OK button sets the result and closes the
			// activity.
			show_alert(getString(R.string.pref_settings_import_ok));
	    }
	    
	    /**
	     * Builds the row list from JSON: in TYPE_IMPORT the content is read from a file, and in
	     * TYPE_DEFAULTS the argument is the JSON itself. An empty list results when there is no
	     * content, the parse fails or no tag maps to a name; the no-data text is then shown only
	     * in import mode.
	     */
	    private ArrayList<categorie_info> load_for_import(String filename,int type_of_load){
	    	ArrayList<categorie_info> result=new ArrayList<categorie_info>();
	    	JSONObject main = null;
	    	String content = "";
	    	if(type_of_load==TYPE_IMPORT) {
                if (!FileUtils.isNewApiRequired()) {
                    try {
                        // A read failure is logged and leaves content empty, which ends in an
                        // empty list.
                        content = TrackTools.read_file_as_string(filename);
                    } catch (IOException e) {
                        Logger.e(Tag, "", e, true);
                    }
                } else {
                    // The local copy lets the search below fill in a document without touching the
                    // field until a match is found.
                    DocumentFile configFile = this.configFile;
                    // without a chosen file, look for the default one in the app storage folder
                    if (configFile == null) {
                        String fileUri = FileUtils.getAppStorage(getApplicationContext());
                        if (fileUri.length() != 0) {
                            Uri treeUri = Uri.parse(fileUri);
                            DocumentFile selectedFolder = DocumentFile.fromTreeUri(getApplicationContext(), treeUri);
                            if (selectedFolder != null && selectedFolder.canRead()) {
                                DocumentFile[] files = selectedFolder.listFiles();
                                if (files != null && files.length != 0) {
                                    for (DocumentFile file : files) {
                                        // Takes the first entry whose name equals fileName exactly
                                        // and caches it in the field, so make_import reads the
                                        // same document.
                                        if (file.getName().equals(fileName)) {
                                            configFile = file;
                                            this.configFile = file;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (configFile != null)
                    content = FileUtils.readConfigFile(getApplicationContext(), configFile.getUri().toString());
                }
            } else if (type_of_load == TYPE_DEFAULTS) {
	    		content = filename;
	    	}
	    	// Null or empty content skips parsing entirely.
	    	if(content!=null && !content.equals("")) {
				try {
					// A parse failure leaves main null, so no rows are built.
					main = new JSONObject(content);
				} catch (JSONException e) {
                    Logger.e(Tag, "", e, true);
				}
				if (main != null) {
					String[] values = getResources().getStringArray(R.array.settings_export_categories);
                    // The JSON keys checked, 30 in all. "gps_off_alert" maps to no display name
                    // and never becomes a row, and rows appear in this order rather than in the
                    // string-array order.
                    String[] valuesTags = new String[] {"imei", "server1", "imei2", "server2", "authorization", "schedule",
                            "charge", "gps_off_alert", "full_time_mode", "eco_mode", "settings_password", "write_file_mode",
                            "sms_control", "sos_mode", "start_after_reboot", "indicator", "log", "admin_mode", "widgets",
                            "update_po", "remote", "accelerometr", "a6settings", "events", "screens",
                            "check_state", "language", "job_schedule", "stop_button", "wifi_schedule"};

                    for (int i = 0; i < valuesTags.length; i++) {
                        categorie_info a = new categorie_info();
                        // Tags without a display name are skipped. The mapped tags use indices up
                        // to 28, so the string array needs at least 29 entries.
                        if (!getParamDescription(valuesTags[i]).equals("")) {
                            a.set_name(getParamDescription(valuesTags[i]));
                            // isNull is true both for a missing key and for a JSON null; such a
                            // category is unchecked and disabled. For example, DEFAULT_SETTINGS
                            // has no "wifi_schedule", so that row is grey in defaults mode and its
                            // flag ends false.
                            a.set_check_box_state(!main.isNull(valuesTags[i]));
                            a.set_enabled(!main.isNull(valuesTags[i]));
                            result.add(a);
                        }
                    }
				}
			}
	    	// An empty result shows the no-data text only in import mode; any rows hide it in
	    	// every mode.
	    	if (result.size() == 0) {
	    		if (type_of_load == TYPE_IMPORT)
	    			noData.setVisibility(View.VISIBLE);
	    	} else {
	    		noData.setVisibility(View.GONE);
	    	}
	    	return result;
	    }
	    
	    /**
	     * Maps a JSON key to the display name at the matching index of the category array, using
	     * the same indices as the values checks in make_export and make_import. Each if is checked
	     * independently and reloads the array when it matches; an unmapped key returns "".
	     */
	    private String getParamDescription(String tag) {
            String description = "";
            if (tag.equals("imei"))
                description = getResources().getStringArray(R.array.settings_export_categories)[0];
            if (tag.equals("server1"))
                description = getResources().getStringArray(R.array.settings_export_categories)[1];
            if (tag.equals("imei2"))
                description = getResources().getStringArray(R.array.settings_export_categories)[2];
            if (tag.equals("server2"))
                description = getResources().getStringArray(R.array.settings_export_categories)[3];
            if (tag.equals("authorization"))
                description = getResources().getStringArray(R.array.settings_export_categories)[4];
            if (tag.equals("schedule"))
                description = getResources().getStringArray(R.array.settings_export_categories)[5];
            if (tag.equals("charge"))
                description = getResources().getStringArray(R.array.settings_export_categories)[6];
            if (tag.equals("full_time_mode"))
                description = getResources().getStringArray(R.array.settings_export_categories)[7];
            if (tag.equals("eco_mode"))
                description = getResources().getStringArray(R.array.settings_export_categories)[8];
            if (tag.equals("settings_password"))
                description = getResources().getStringArray(R.array.settings_export_categories)[9];
            if (tag.equals("write_file_mode"))
                description = getResources().getStringArray(R.array.settings_export_categories)[10];
            if (tag.equals("start_after_reboot"))
                description = getResources().getStringArray(R.array.settings_export_categories)[11];
            if (tag.equals("indicator"))
                description = getResources().getStringArray(R.array.settings_export_categories)[12];
            if (tag.equals("log"))
                description = getResources().getStringArray(R.array.settings_export_categories)[13];
            if (tag.equals("admin_mode"))
                description = getResources().getStringArray(R.array.settings_export_categories)[14];
            if (tag.equals("widgets"))
                description = getResources().getStringArray(R.array.settings_export_categories)[15];
            if (tag.equals("update_po"))
                description = getResources().getStringArray(R.array.settings_export_categories)[16];
            if (tag.equals("remote"))
                description = getResources().getStringArray(R.array.settings_export_categories)[17];
            if (tag.equals("accelerometr"))
                description = getResources().getStringArray(R.array.settings_export_categories)[18];
            if (tag.equals("a6settings"))
                description = getResources().getStringArray(R.array.settings_export_categories)[19];
            if (tag.equals("events"))
                description = getResources().getStringArray(R.array.settings_export_categories)[20];
            if (tag.equals("screens"))
                description = getResources().getStringArray(R.array.settings_export_categories)[21];
            if (tag.equals("check_state"))
                description = getResources().getStringArray(R.array.settings_export_categories)[22];
            if (tag.equals("language"))
                description = getResources().getStringArray(R.array.settings_export_categories)[23];
            if (tag.equals("stop_button"))
                description = getResources().getStringArray(R.array.settings_export_categories)[24];
            if (tag.equals("job_schedule"))
                description = getResources().getStringArray(R.array.settings_export_categories)[25];
            if (tag.equals("wifi_schedule"))
                description = getResources().getStringArray(R.array.settings_export_categories)[26];
            if (tag.equals("sos_mode"))
                description = getResources().getStringArray(R.array.settings_export_categories)[27];
            if (tag.equals("sms_control"))
                description = getResources().getStringArray(R.array.settings_export_categories)[28];
            return description;
        }
	    /**
	     * Builds an adapter over the current list_items instance; it must be rebuilt whenever
	     * list_items is replaced, as onActivityResult does.
	     */
	    private void init_adapter()
	    {
	    	adapter = new ArrayAdapter<categorie_info>(this,R.layout.checked_list_row,list_items)
			 {
				 @Override
			     public View getView(int position, View convertView, ViewGroup parent) 
				 {
					    // assign the view we are converting to a local variable
					    View v = convertView;
		
					    // first check to see if the view is null. if so, we have to inflate it.
					    if (v == null) 
					    {
					        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					        // Inflating with the parent but without attaching keeps the list row's
					        // layout parameters, while ListView adds the view itself.
					        v = inflater.inflate(R.layout.checked_list_row, parent, false);
					    }
					    categorie_info i = getItem(position);
					    TextView title = (TextView) v.findViewById(R.id.textview_caption);
			            title.setText(i.get_name());
				        CheckBox check = (CheckBox) v.findViewById(R.id.chekbox_selected);
				        boolean is_enabled=i.get_enabled();
				        // Enabled rows mirror the stored checked state in white. Disabled rows are
				        // drawn unchecked and grey whatever state they hold.
				        if(is_enabled)
				        {
				        	check.setChecked(i.get_state());
				        	title.setTextColor(Color.WHITE);
				        	check.setEnabled(true);
				        }
				        else
				        {
				        	check.setChecked(false);
				        	title.setTextColor(Color.GRAY);
				        	check.setEnabled(false);
				        }
					    return v;
					}
			    };
	    }
	    /**
	     * One-button dialog whose OK button closes both the dialog and the activity.
	     */
	    private void show_alert(String message_text)
	    {
	       final Dialog dlg= Commons.init_alert(this, this, R.layout.alert_message_ok);
	   
 		   final TextView message=(TextView)dlg.findViewById(R.id.textview_message);
		   message.setText(message_text);
		   final Button ok=(Button)dlg.findViewById(R.id.btn_alert_close);
		   ok.setOnClickListener(new View.OnClickListener() 
		   {
				@Override
				public void onClick(View v)
				{
					dlg.dismiss();
					// Import and defaults return result code 10009 with an empty intent; export
					// finishes without setting a result.
					if(type==TYPE_IMPORT || type==TYPE_DEFAULTS)
					{
						Intent result= new Intent();
						setResult(10009, result);
					}
					finish();
				}
		   });
		   dlg.show();
	    }
        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("file", fileName);
        }
        @Override
        protected void onRestoreInstanceState(Bundle savedInstanceState) {
            super.onRestoreInstanceState(savedInstanceState);

        }
		@Override
		public void onResume() {
			super.onResume();
		}
        @Override
        public void onPause() {
            super.onPause();
        }
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == CHOOSE_FOLDER_REQUEST) {
                if (FileUtils.isNewApiRequired()) {
                    if (resultCode == RESULT_OK) {
                        Uri selectedFile = data.getData();

                        // The returned URI is treated as a single document and stored in
                        // configFile, which load_for_import and make_import then read.
                        configFile = DocumentFile.fromSingleUri(getApplicationContext(), selectedFile);
                        // This local name hides the fileName field; only the shown path changes,
                        // and the field keeps its value.
                        String fileName = FileUtils.getFullPathFromTreeUri(getApplicationContext(), configFile.getUri());
                        filePathView.setText(fileName);
                        if (type == TYPE_IMPORT) {
                            list_items.clear();
                            // On scoped storage load_for_import ignores the path argument and
                            // reads the configFile just stored.
                            list_items=load_for_import(fileName, type);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // list_items is now a new list, so a new adapter has to be
                                    // bound to it.
                                    init_adapter();

                                    list.setAdapter(adapter);
                                    // Apply is enabled only when there are rows, and it gets its
                                    // white colour back after any earlier greying.
                                    if(list_items.size()<=0)
                                    {
                                        apply.setEnabled(false);
                                        apply.setTextColor(Color.GRAY);
                                    } else {
                                        apply.setEnabled(true);
                                        apply.setTextColor(Color.WHITE);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    if (resultCode == RESULT_OK) {
                        String fileName = "";
                        // FileActivity returns "file" when a file was chosen; otherwise "folder"
                        // is joined with the current fileName, so "/sdcard/app" gives
                        // "/sdcard/app/settings.conf".
                        if (data.getExtras().containsKey("file")) {
                            fileName = data.getExtras().getString("file");
                        } else {
                            fileName = data.getExtras().getString("folder") + File.separator + Activity_Export_Categories.this.fileName;
                        }
                        filePathView.setText(fileName);
                        if (type == TYPE_IMPORT) {
                            list_items.clear();
                            // On legacy storage this path is read directly, so the list reflects
                            // the chosen file.
                            list_items=load_for_import(fileName, type);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    init_adapter();

                                    list.setAdapter(adapter);

                                    if(list_items.size()<=0)
                                    {
                                        apply.setEnabled(false);
                                        apply.setTextColor(Color.GRAY);
                                    } else {
                                        apply.setEnabled(true);
                                        apply.setTextColor(Color.WHITE);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
		
	    /**
	     * One list row: a display name, a checked flag and an enabled flag. make_export and
	     * make_import find the category a row belongs to only through its name.
	     */
	    public class categorie_info
		{
			private String categorie_name;
			private boolean check_box_state;
			private boolean is_enabled;
			public void set_name(String new_name)
			{
				this.categorie_name=new_name;
			}
			public void set_check_box_state(boolean new_state)
			{
				this.check_box_state=new_state;
			}
			public void set_enabled(boolean new_state)
			{
				this.is_enabled=new_state;
			}
			public String get_name()
			{
				return this.categorie_name;
			}
			/**
			 * Returns the checked flag, which load_for_import sets to false for rows it disables.
			 */
			public boolean get_state()
			{
				return this.check_box_state;
			}
			public boolean get_enabled()
			{
				return this.is_enabled;
			}
		}
}
