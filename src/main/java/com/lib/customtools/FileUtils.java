/*
 * Converts between Storage Access Framework tree URIs and file paths, launches the system folder
 * and file pickers, and stores picked folder URIs in default shared preferences. Path conversion
 * finds each volume root by cutting the entries of getExternalFilesDirs before their Android
 * directory. The first entry is treated as the primary volume and the second as the secondary one.
 * A picker result can be given to writeStorageFolder, which takes persistable permission and saves
 * the URI under a preference key; the get…Storage methods read those keys back. readConfigFile
 * reads a whole single document as a string.
 */
package com.lib.customtools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.lib.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * File utilities for Storage Access Framework (SAF) folder access and
 * configuration file loading
 *
 */
public class FileUtils {
	
	/**
	 * Log tag passed to every Logger call in this class.
	 */
	private static String Tag = "FileUtils";
	
	/**
	 * Compared case-insensitively with the storage id before the colon in a tree URI segment.
	 */
	public static final String PRIMARY_VOLUME_NAME = "primary";

    /**
     * First available device is treated as primary external, the second one is treated as secondary.
     */
	@Nullable
    public static String getFullPathFromTreeUri(@Nullable Context context,@Nullable final Uri treeUri ) {

        // Every failure returns "", except a null treeUri, which returns null.
        String volumePath = "";
        if (treeUri == null) {
            return null;
        }
        
        List<String> segments = treeUri.getPathSegments();
        if (segments == null || segments.size() == 0) {
        	return volumePath;
        }
        
        // Content uri has <storage_id>:directory_file format
        String storage_id = segments.parallelStream()
        		.filter(path -> path.contains(":"))
        		.findFirst()
        		.orElse("");
        
        // Example: the tree URI path /tree/primary%3ADocuments%2Fmaps decodes to the segments
        // "tree" and "primary:Documents/maps", which splits into "primary" and "Documents/maps".
        // With no colon segment, storage_id is "" and splits into a single element, so "" is
        // returned.
        final String []arr = storage_id.split(":");
        if (arr == null || arr.length != 2) {
        	return volumePath;
        }
        
        
        final String docId = arr[0];
        final String id = arr[1];

        // One entry per shared storage volume; an entry is null when its volume is not available.
        File[] ef = context.getExternalFilesDirs(null);
        if (ef == null || ef.length == 0) {
        	return volumePath;
        }
        
        String primaryExternalPath = "";
        String secondaryExternalPath = null;
        
        // Example: "/storage/emulated/0/Android/data/pkg/files" becomes the root
        // "/storage/emulated/0".
        primaryExternalPath = (ef[0] != null) ? ef[0].getAbsolutePath()
        		.substring(0, ef[0].getAbsolutePath().indexOf("/Android")) : "";
        
        // A secondary root is set only when there are exactly two volumes.
        if (ef.length == 2) {
        	secondaryExternalPath = (ef[1] != null) ? ef[1].getAbsolutePath()
        			.substring(0, ef[1].getAbsolutePath().indexOf("/Android")) : null;
        }
        
        
        // Any storage id other than "primary" is mapped to the secondary root, whatever its actual
        // id is. Example: "primary" and "Documents/maps" give
        // "/storage/emulated/0/Documents/maps".
        if (docId.equalsIgnoreCase(PRIMARY_VOLUME_NAME)) {
            if (primaryExternalPath != null && primaryExternalPath.length() != 0) {
                volumePath = primaryExternalPath + File.separator + id;
            }
        }
        else {
            if (secondaryExternalPath != null && secondaryExternalPath.length() != 0) {
                volumePath = secondaryExternalPath + File.separator + id;
            }
        }

        return volumePath;
    }
	
	
	/**
	 * Path resolution for legacy code
	 */
	@Nullable
    public static String getAbsoluteFileFromTreeUri(@Nullable Context context,@Nullable final Uri treeUri ) {

        String volumePath = "";
        if (treeUri == null) {
            return null;
        }
        
        List<String> segments = treeUri.getPathSegments();
        if (segments == null || segments.size() == 0) {
        	return volumePath;
        }
        
        segments.parallelStream()
        		.filter(path -> path.contains(":"))
        		.findAny();
        
        // Content uri has <storage_id>:directory_file format in its last segment
        String value = segments.get(segments.size()-1);
        
        // Unlike getFullPathFromTreeUri, this splits the last segment. A document URI such as
        // /tree/primary%3AA/document/primary%3AA%2Fb.txt therefore resolves to the document
        // "A/b.txt" rather than the tree root "A".
        final String []arr = value.split(":");
        if (arr == null || arr.length != 2) {
        	return volumePath;
        }
        
        
        final String docId = arr[0];
        final String id = arr[1];

        File[] ef = context.getExternalFilesDirs(null);
        if (ef == null || ef.length == 0) {
        	return volumePath;
        }
        
        String primaryExternalPath = "";
        String secondaryExternalPath = null;
        
        primaryExternalPath = (ef[0] != null) ? ef[0].getAbsolutePath()
        		.substring(0, ef[0].getAbsolutePath().indexOf("/Android")) : "";
        
        if (ef.length == 2) {
        	secondaryExternalPath = (ef[1] != null) ? ef[1].getAbsolutePath()
        			.substring(0, ef[1].getAbsolutePath().indexOf("/Android")) : null;
        }
        
        
        if (docId.equalsIgnoreCase(PRIMARY_VOLUME_NAME)) {
            if (primaryExternalPath != null && primaryExternalPath.length() != 0) {
                volumePath = primaryExternalPath + File.separator + id;
            }
        }
        else {
            if (secondaryExternalPath != null && secondaryExternalPath.length() != 0) {
                volumePath = secondaryExternalPath + File.separator + id;
            }
        }

        return volumePath;
    }
	
	
	/**
	 * Return Uri for SAF storage access
	 */
	@Nullable
    public static Uri getUriFromPath(@Nullable Context context,@Nullable final String fullPath ) {
	

        // Builds the inverse of the tree-URI-to-path mapping; it returns null when there are no
        // volumes or fullPath lies under neither root.
        File[] ef = context.getExternalFilesDirs(null);
        if (ef == null || ef.length == 0) {
        	return null;
        }
        
        String primaryExternalPath = "";
        String secondaryExternalPath = null;
        
        // The cut here is before "Android", not "/Android", so the root keeps its trailing slash,
        // e.g. "/storage/emulated/0/".
        primaryExternalPath = ef[0].getAbsolutePath().substring(0, ef[0].getAbsolutePath().indexOf("Android"));
        
        if (ef.length == 2 && ef[1] != null) {
        	secondaryExternalPath = ef[1].getAbsolutePath().substring(0, ef[1].getAbsolutePath().indexOf("Android"));
        }
        
        
        // The primary root is tried first. The match uses contains, so the root may appear
        // anywhere in fullPath.
        if (fullPath.contains(primaryExternalPath)) {
    		// Example: "/storage/emulated/0/Download/x" loses its root to give "Download/x", which
    		// becomes "Download%2Fx" and the URI ".../tree/primary%3ADownload%2Fx".
    		String path = fullPath.replace(primaryExternalPath, "").replace("/", "%2F");
    		Uri uri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A" + path);
    		Logger.v(Tag, "Create uri: " + uri.toString(), false);
    		return uri;
        }
        else if (secondaryExternalPath != null && fullPath.contains(secondaryExternalPath)) {
    		String path = fullPath.replace(secondaryExternalPath, "").replace("/", "%2F");
    		String volumeId = null;
    		// Drops the trailing slash and takes the last path component as the volume id;
    		// "/storage/1234-ABCD/" gives "1234-ABCD".
    		String [] segments = secondaryExternalPath.substring(0, secondaryExternalPath.length()-1).split("/");
    		if (segments != null) {
    			volumeId = segments[segments.length-1];
    		}
    		if (volumeId != null) {
	    		Uri uri = Uri.parse("content://com.android.externalstorage.documents/tree/" + volumeId + "%3A" + path);
	    		Logger.v(Tag, "Create uri: " + uri.toString(), false);
	    		return uri;
    		}
        }
        return null;
    }
	

	/**
	 * True on API 30 and above.
	 */
	public static boolean isNewApiRequired() {
		return Build.VERSION.SDK_INT > 29 ? true : false;
	}
	
	
	/**
	 * Return preference stored SAF address in String uri format
	 */
	public static String getAppStorage(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Returns "" when no folder was ever saved or after writeStorageFolder cleared it with a
		// null URI.
		String uri = sp.getString("app_folder_tree", "");
		return uri;
	}
	
	
	public static String getExportStorage(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Each of these getters reads its own key with the same "" default.
		String uri = sp.getString("export_folder_tree", "");
		return uri;
	}
	
	
	public static String getMapStorage(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		
		String uri = sp.getString("map_folder_tree", "");
		return uri;
	}
	
	
	public static String getMapsForgeStorage(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		
		String uri = sp.getString("mapsforge_folder_tree", "");
		return uri;
	}	
	
	
	/**
	 * Saves SAF uri address into sharedPreferences
	 */
	public static boolean writeStorageFolder(@NonNull Context context, @Nullable Uri treeUri, @NonNull String prefName) { 
		// Returns true only when a URI is given and its tree is readable. An unreadable tree
		// leaves the preference as it was, and a null URI clears it to "".
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		
		if (treeUri != null) {
			Logger.v(Tag, "Found file " + treeUri.toString(), false);
			DocumentFile pickedDir = DocumentFile.fromTreeUri(context, treeUri);
			if (pickedDir != null && pickedDir.canRead()) {
				// Permission is taken before the URI is saved, so the stored URI stays usable
				// after the app restarts.
				context.getContentResolver().takePersistableUriPermission(treeUri,
						Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				sp.edit().putString(prefName, treeUri.toString()).commit();
				Logger.v(Tag, "Write preference " + prefName + " to " + treeUri.toString(), false);
				return true;
			}
		}
		else {
			sp.edit().putString(prefName, "").commit();
		}
		return false;
	}


	/**
	 * Open activity with folder picker and giving access-permission.
	 * ACTION_OPEN_DOCUMENT_TREE give access to the entire subtree starting from the selected directory
	 */

	public static void openStorageFolder(@NonNull Activity activity,
										 int requestCode) {

		// A null initial URI leaves the picker at its default location.
		openStorageFolder(activity, null, requestCode);
	}


	public static void openStorageFolder(@NonNull Activity activity,
										 @Nullable Uri initialUri,
										 int requestCode) {

		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		if (initialUri != null) {
			// Provide a URI to initial_file to open the picker directly on
			// the corresponding folder/file.
			intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
		}
		// The picked tree arrives in the activity's onActivityResult under requestCode, from where
		// it can be passed to writeStorageFolder.
		activity.startActivityForResult(intent, requestCode);
	}


	public static void openStorageFolder(@NonNull Activity activity,
										 @NonNull ActivityResultLauncher launcher) {

		openStorageFolder(activity, null, launcher);
	}


	public static void openStorageFolder(@NonNull Activity activity,
										 @Nullable Uri initialUri,
										 @NonNull ActivityResultLauncher launcher) {

		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		if (initialUri != null) {
			// Provide a URI to initial_file to open the picker directly on
			// the corresponding folder/file.
			intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
		}
		// The result goes to the callback the launcher was registered with, not to
		// onActivityResult.
		launcher.launch(intent);
	}


	public static void openStorageFolder(@NonNull Fragment fragment,
										 int requestCode) {

		openStorageFolder(fragment, null, requestCode);
	}


	public static void openStorageFolder(@NonNull Fragment fragment,
										 @Nullable Uri initialUri,
										 int requestCode) {

		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		if (initialUri != null) {
			// Provide a URI to initial_file to open the picker directly on
			// the corresponding folder/file.
			intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
		}
		// The result arrives in the fragment's own onActivityResult under requestCode.
		fragment.startActivityForResult(intent, requestCode);
	}



	public static void openStorageFile(@NonNull Activity activity,
									   int requestCode) {

		openStorageFile(activity, null, requestCode);
	}


	public static void openStorageFile(@NonNull Activity activity,
									   @Nullable Uri initialUri,
									   int requestCode) {
		// ACTION_OPEN_DOCUMENT is the intent to choose a file of any format
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		if (initialUri != null) {
			// Provide a URI to initial_file to open the picker directly on
			// the corresponding folder/file.
			intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
		}
		activity.startActivityForResult(intent, requestCode);
	}


	public static void openStorageFile(@NonNull Fragment fragment,
									   int requestCode) {

		openStorageFile(fragment, null, requestCode);
	}


	public static void openStorageFile(@NonNull Fragment fragment,
									   @Nullable Uri initialUri,
									   int requestCode) {
		// ACTION_OPEN_DOCUMENT is the intent to choose a file
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		if (initialUri != null) {
			// Provide a URI to initial_file to open the picker directly on
			// the corresponding folder/file.
			intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
		}
		fragment.startActivityForResult(intent, requestCode);
	}



	public static String readConfigFile(@NonNull Context context, @NonNull String uripath) {
		// uripath must be the string form of a single-document URI; the method returns "" when the
		// document cannot be opened or read.
		DocumentFile df = DocumentFile.fromSingleUri(context, Uri.parse(uripath));
        FileInputStream fin = null;
        if (df != null) {
			try {
				fin = (FileInputStream) context.getContentResolver().openInputStream(df.getUri());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
        }
        
        if (fin != null)
        try {
        	// The buffer size comes from available(), the content is read with one read call, and
        	// it is decoded with the platform default charset.
        	int len = fin.available();
        	byte[] data = new byte[len];
        	fin.read(data);
        	return new String(data);
        }
        catch(IOException e) {
        	e.printStackTrace();
        }
    	finally {
    		try {
				// Closing in finally releases the stream after both success and failure; errors
				// while closing are ignored.
				if (fin != null) fin.close(); 
			} catch (IOException e) {}
    	}
        // Every failure ends here, so an empty document and a failed read both give "".
        return "";
        
	}

	
}
