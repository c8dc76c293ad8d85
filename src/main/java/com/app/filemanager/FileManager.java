/*
 * A fragment that lists a folder's contents and lets the user move between folders, create a
 * subfolder, and pass the current folder to an apply callback. Long-pressing a file starts a
 * selection mode where the chosen files can be shared or deleted. It works in one of two modes.
 * Plain `File` paths are listed by `loadItems`. When `FileUtils.isNewApiRequired()` is true and
 * `setLogMode(true)` was called, `DocumentFile` tree entries under the saved "app_folder_tree" URI
 * are listed by `loadDocuments` instead. The inner adapter holds the same list object as
 * `fileList` or `docList` and refills it in place, so share and delete can match rows to the
 * adapter's position-keyed selection. Path, select mode and selection are saved to the instance
 * state. `setLogMode` has to run before `onCreateView`, which reads `denyRootFolder`.
 */
package com.app.filemanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileManager extends Fragment {

    /**
     * Folder being shown: an absolute path in file mode, or a tree URI string in document mode.
     * Both loaders and the storage toggle reassign it.
     */
    private String currentDir;
    /**
     * Row list in file mode, null in document mode. The adapter refills this same object, so share
     * and delete can walk it by row index.
     */
    private List<Item> fileList;
    /**
     * Row list in document mode, null in file mode. Like `fileList`, it is refilled in place by
     * the adapter.
     */
    private List<DocItem> docList;
    private ItemsAdapter itemsAdapter;
    private ImageView backButton;
    private ImageView selectButton;
    private TextView pathText;
    private RecyclerView fileListRV;
    /**
     * Receives the path or URI string of a tapped file row; folder rows open the folder instead.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * Receives `currentDir` from the apply button, but only when that path exists and is writable.
     */
    private OnApplyClickListener listener;
    private LinearLayout menuLayout;
    /**
     * Starting folder, taken from the "path" argument or else the public Downloads folder. The
     * loaders test `currentDir.contains(startDir)` against it, and `isRoot` compares to it in log
     * mode.
     */
    private String startDir;
    private final String Tag = "FileManager";
    /**
     * When non-null, `loadItems` keeps only files whose name ends with one of these suffixes; null
     * keeps every readable file.
     */
    private String[] fileFormats = null;
    private RelativeLayout createButton;
    private RelativeLayout applyButton;
    private RelativeLayout shareButton;
    private RelativeLayout deleteButton;
    private CardView folderCard;
    private TextInputEditText folderName;
    private TextView saveButton;
    private TextView cancelButton;
    private SharedPreferences preferences;
    private View mView;

    private RelativeLayout folderButton;
    private TextView folderText;
    /**
     * One app-specific directory per storage volume. Index 0 is the primary volume and index 1 is
     * the second one used by the storage toggle.
     */
    private File[] dirs;
    /**
     * Storage roots derived from `dirs`, used to label and switch between volumes.
     */
    private String internal = "";
    private String external = "";
    /**
     * Set through `setLogMode`. Together with the new-API check it picks document mode. It also
     * makes `isRoot` compare against `startDir` and controls `menuLayout` visibility.
     */
    private boolean denyRootFolder = false;
    /**
     * Folder last passed to `loadDocuments`. Back, create, the storage toggle and the post-delete
     * refresh all work from it.
     */
    private DocumentFile currentDocument;


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout and looks up every view the listeners below depend on.
        mView = inflater.inflate(R.layout.filemanager_layout, container, false);

        preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());

        selectButton = mView.findViewById(R.id.select_button);
        backButton = mView.findViewById(R.id.back_button);
        pathText = mView.findViewById(R.id.path_text);
        fileListRV = mView.findViewById(R.id.file_list);
        menuLayout = mView.findViewById(R.id.navigation);
        createButton = mView.findViewById(R.id.create_button);
        applyButton = mView.findViewById(R.id.apply_button);
        shareButton = mView.findViewById(R.id.share_button);
        deleteButton = mView.findViewById(R.id.delete_button);
        folderButton = mView.findViewById(R.id.sdcard_button);
        folderCard = mView.findViewById(R.id.folder_card);
        folderName = mView.findViewById(R.id.folder_edit);
        saveButton = mView.findViewById(R.id.save_button);
        cancelButton = mView.findViewById(R.id.cancel_button);
        folderText = mView.findViewById(R.id.folder_text);

        // Arguments written by `newInstance` give the start folder; without them the public
        // Downloads folder is used.
        Bundle args = getArguments();

        if (args != null) {
            currentDir = args.getString("path");
            startDir = args.getString("path");
        } else {
            currentDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            startDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        }

        // After recreation the saved path replaces `currentDir`, so the user returns to the last
        // folder, while `startDir` stays at the initial folder.
        if(savedInstanceState != null){
            currentDir = savedInstanceState.getString("path");
        }

        // Document mode walks down from the saved tree root one path segment at a time to reach
        // `currentDir`.
        if (FileUtils.isNewApiRequired() && denyRootFolder) {
            String foldertreeuri = preferences.getString("app_folder_tree", "");
            DocumentFile document = null;
            if (!foldertreeuri.isEmpty()) {
                document = DocumentFile.fromTreeUri(requireContext(), Uri.parse(foldertreeuri));
            }

            String mFolder = preferences.getString("app_folder", "");

            // Removes the "app_folder" prefix to get the relative part. For example, currentDir
            // "/storage/x/App/Log" with app_folder "/storage/x/App" leaves "/Log", which splits
            // into "" and "Log". The empty segment is skipped and `findFile("Log")` is looked up.
            String father = currentDir.replace(mFolder, "");

            String[] names = father.split("/");

            if (names != null && names.length != 0) {
                for (String name : names) {
                    document = !name.isEmpty() ? document.findFile(name) : document;
                    // The first segment with no matching child leaves `document` null, so no
                    // document list is loaded.
                    if (document == null) break;
                }
            }

            // On success both `currentDir` and `startDir` become the URI string, which is what
            // `isRoot` and the loaders then compare against.
            if (document != null) {
                currentDir = document.getUri().toString();
                startDir = document.getUri().toString();
                docList = loadDocuments(document);
            }
        } else {
            // File mode lists the path directly.
            fileList = loadItems(currentDir);
        }


        fileListRV.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter receives exactly one non-null list, and that choice decides which branch
        // runs in each adapter method.
        if (FileUtils.isNewApiRequired() && denyRootFolder) {
            itemsAdapter = new ItemsAdapter(null, docList);
        } else {
            itemsAdapter = new ItemsAdapter(fileList, null);
        }

        fileListRV.setAdapter(itemsAdapter);

        // Rebuilds select mode and the selection from the values written by `onSaveInstanceState`,
        // then redraws so the checkboxes match.
        if(savedInstanceState != null){
            boolean selectmode = savedInstanceState.getBoolean("selectmode");
            itemsAdapter.setSelectMode(selectmode);
            SparseBooleanArray selected = new Gson().fromJson(savedInstanceState.getString("selected"), SparseBooleanArray.class);
            itemsAdapter.setSelectedItems(selected);
            itemsAdapter.notifyDataSetChanged();

            // The select-all button is tinted with the accent colour only when every file row is
            // selected, and white otherwise.
            if(selectmode) {
                selectButton.setVisibility(View.VISIBLE);
                if(itemsAdapter.isAllSelected()){
                    selectButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                }else{
                    selectButton.setColorFilter(Color.WHITE);
                }
            }

        }


        // Toggles between selecting every file row and clearing the selection, and keeps the
        // button tint in step.
        selectButton.setOnClickListener(v -> {
            if(itemsAdapter.isAllSelected()){
                itemsAdapter.deselectAll();
                selectButton.setColorFilter(Color.WHITE);
            } else {
                itemsAdapter.selectAll();
                selectButton.setColorFilter(getResources().getColor(R.color.colorAccent));
            }
        });

        // Back does nothing at a root as decided by `isRoot`. Otherwise it loads the parent when
        // there is one and it is readable.
        backButton.setOnClickListener(v -> {
            if (isRoot(currentDir)) {
                return;
            }

            // In document mode the parent comes from `currentDocument`. If there is no readable
            // parent the list stays as it is.
            if (FileUtils.isNewApiRequired() && denyRootFolder) {
                DocumentFile parent = currentDocument != null ? currentDocument.getParentFile() : null;

                if (parent != null && parent.canRead()) {
                    itemsAdapter.setItems(null, loadDocuments(parent));
                }

            } else if (new File(currentDir).getParentFile() != null && new File(currentDir).getParentFile().canRead()) {
                itemsAdapter.setItems(loadItems(new File(currentDir).getParentFile().getPath()), null);
            }

            // Select mode is left even when the folder did not change, because the position-keyed
            // selection would not fit a new list.
            itemsAdapter.exitSelectMode();
        });

        // Builds a `File` from `currentDir`. The listener is called only when that path exists and
        // is writable; otherwise a toast is shown.
        applyButton.setOnClickListener(v -> {
            File mDir = new File(currentDir);
            if (mDir.exists() && mDir.canWrite()) {
                if (listener != null) {
                    listener.OnClick(currentDir);
                }
            } else {
                CustomTools.ShowToast(getContext(), getString(R.string.folder_cant_write_error));
            }


        });

        // Shows or hides the folder-name card, focusing the name field when it opens.
        createButton.setOnClickListener(v -> {
            if (folderCard.getVisibility() != View.VISIBLE) {
                folderCard.setVisibility(View.VISIBLE);
                folderName.requestFocus();
            } else {
                folderCard.setVisibility(View.GONE);
            }
        });

        // An empty name does nothing. Otherwise a subfolder is created in the current folder, and
        // on success the list is refilled and the card closed.
        saveButton.setOnClickListener(v -> {
            if (folderName.getText().toString().length() != 0) {

                if (FileUtils.isNewApiRequired() && denyRootFolder) {

                    // Document mode creates the folder only when `currentDocument` is writable. A
                    // null result from `createDirectory` is reported as a failure.
                    if (currentDocument != null && currentDocument.canWrite()) {
                        if(currentDocument.createDirectory(folderName.getText().toString()) != null) {
                            itemsAdapter.setItems(null, loadDocuments(currentDocument));
                            itemsAdapter.notifyDataSetChanged();
                            folderCard.setVisibility(View.GONE);
                        }else{
                            CustomTools.ShowToast(getContext(), getString(R.string.folder_create_error));
                        }
                    }

                } else if (new File(currentDir + File.separator + folderName.getText()).mkdir()) {
                    itemsAdapter.setItems(loadItems(currentDir), null);
                    itemsAdapter.notifyDataSetChanged();
                    folderCard.setVisibility(View.GONE);
                }else{
                    CustomTools.ShowToast(getContext(), getString(R.string.folder_create_error));
                }
                // The keyboard is hidden after every attempt with a non-empty name, whether or not
                // it succeeded.
                Commons.hideKeyboard(getActivity());


            }
        });

        // Cancel hides the card and clears the typed name so the next open starts empty.
        cancelButton.setOnClickListener(v -> {
            folderCard.setVisibility(View.GONE);
            folderName.setText("");
            Commons.hideKeyboard(getActivity());
        });

        // The storage toggle is shown only when a second volume is present, that is, when `dirs`
        // has more than one entry.
        dirs = requireContext().getExternalFilesDirs(null);

        if (dirs != null) {
            if (dirs.length > 1) {

                // On older API levels the app-specific path is cut at "/Android" to get the volume
                // root, e.g. "/storage/emulated/0/Android/data/pkg/files" becomes
                // "/storage/emulated/0". On the new API the full app-specific path is kept.
                internal = FileUtils.isNewApiRequired() ? dirs[0].getAbsolutePath() : dirs[0].getAbsolutePath().substring(0, dirs[0].getAbsolutePath().indexOf("/Android"));
                external = FileUtils.isNewApiRequired() ? dirs[1].getAbsolutePath() : dirs[1].getAbsolutePath().substring(0, dirs[1].getAbsolutePath().indexOf("/Android"));

                folderButton.setVisibility(View.VISIBLE);

                // The toggle label follows whichever root `currentDir` contains; the internal root
                // is tested first.
                if (currentDir.contains(internal)) {
                    folderText.setText(R.string.int_folder);
                } else if (currentDir.contains(external)) {
                    folderText.setText(R.string.sdcard_folder);
                }



                // Switches `currentDir` to the other volume's app-specific directory, taken from
                // `dirs` rather than the trimmed roots. The list is then reloaded: from the new
                // path in file mode, or from `currentDocument` in document mode.
                folderButton.setOnClickListener(v -> {
                    if (dirs != null) {
                        if (currentDir.contains(internal)) {
                            currentDir = dirs[1].getAbsolutePath();
                            folderText.setText(R.string.sdcard_folder);
                        } else {
                            currentDir = dirs[0].getAbsolutePath();
                            folderText.setText(R.string.int_folder);
                        }
                    }

                    if (FileUtils.isNewApiRequired() && denyRootFolder) {
                        itemsAdapter.setItems(null, loadDocuments(currentDocument));
                    } else {
                        itemsAdapter.setItems(loadItems(currentDir), null);
                    }

                });

            } else {
                folderButton.setVisibility(View.GONE);
            }


        }else {
            folderButton.setVisibility(View.GONE);
        }



        // Sends the selected non-empty files in one `ACTION_SEND_MULTIPLE` intent through a
        // chooser. The intent carries a subject with the version name and a body holding the IMEI
        // and login from preferences.
        shareButton.setOnClickListener(v -> {

            String versionName = CustomTools.get_version_name(requireContext());

            String support = WebApi.getMonitoringPlatform(requireContext(), "");
            String mSupportMail;
            String mSubject;

            // When a monitoring platform is set and is not the main domain, a hosting subject is
            // used with no recipient. Otherwise the support address from `WebApi` becomes the
            // recipient.
            if(!support.equals("") && !WebApi.equalMainDomain(support)) {
                mSubject = getString(R.string.tech_log_hosting_subject, versionName);
                mSupportMail = "";
            } else {
                mSubject = getString(R.string.tech_log_subject, versionName);
                mSupportMail = WebApi.getSupportMail(requireContext());
            }

            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND_MULTIPLE);

            i.putExtra(Intent.EXTRA_SUBJECT, mSubject);
            i.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.imei_title) + ": " + preferences.getString("pref_imei","") + "\r\n" +
                    this.getString(R.string.login_lgt_login) + ": " + preferences.getString("pref_lgt_login", "") + "\r\n\r\n" + this.getString(R.string.truble_message) + "\r\n");
            if(!mSupportMail.isEmpty()) {
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{mSupportMail});
            }
            i.setType("*/*");

            // `index` advances once per row, including folders, so `selected.get(index)` lines up
            // with the adapter positions the selection is keyed by.
            ArrayList<Uri> tech_log_uris = new ArrayList<>();
            int index = 0;

            SparseBooleanArray selected = itemsAdapter.getSelectedItems();


            if (fileList != null){
                for (Item file : fileList) {
                    // File rows are exposed through `FileProvider` under the authority
                    // "<package>.fileprovider", which must match a provider declared for the app.
                    // Missing and zero-length files are skipped.
                    if(selected.get(index++) && file.exists() && file.length() != 0){
                        tech_log_uris.add(FileProvider.getUriForFile(
                                getContext(),
                                requireContext().getPackageName() + ".fileprovider",
                                file));
                    }
                }
            } else if(docList != null){
                for (DocItem file : docList) {
                    if(selected.get(index++) && file.getFile().exists() && file.getFile().length() != 0){
                        // Document rows already carry content URIs, so they are attached directly.
                        tech_log_uris.add(file.getFile().getUri());
                    }
                }
            }

            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, tech_log_uris);
            startActivity(Intent.createChooser(i, getString(R.string.menu_premode_title)));

        });

        // Delete shows a toast when nothing is selected. It then checks whether any selected name
        // contains ".db" before choosing a dialog.
        deleteButton.setOnClickListener(v -> {
            SparseBooleanArray selected = itemsAdapter.getSelectedItems();
            if (selected.size() == 0) {
                CustomTools.ShowToast(getContext(), getString(R.string.premodes_deleteall_empty));
            }

            // Database files must not be deleted
            boolean allow = true;
            int index = 0;
            if (fileList != null){
                for (Item file : fileList) {
                    // This is a substring test, so names like "x.db.bak" also block the delete.
                    if(selected.get(index++) && file.getName().contains(".db")){
                        allow = false;
                    }
                }
            } else if(docList != null){
                for (DocItem file : docList) {
                    if(selected.get(index++) && file.getFile().getName().contains(".db")){
                        allow = false;
                    }
                }
            }

            // A single matching name blocks the whole delete, so none of the selected files are
            // removed.
            if(!allow){
                showDeleteDenyDialog();
            } else {
                showDeleteDialog();
            }
        });

        return mView;
    }

    /**
     * Starts in browse layout: create and apply are shown, and share and delete are hidden.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setButtonsMainButtonsVisibility(true);

    }

    /**
     * Error dialog for a blocked delete, with a single close button that only dismisses it.
     */
    private void showDeleteDenyDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.error));
        builder.setMessage(getString(R.string.delete_fm_error));
        builder.setNegativeButton(com.lorvito.updater.R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();
    }

    /**
     * Confirmation dialog. "Yes" deletes the selected rows, leaves select mode and reloads the
     * current folder; "No" only dismisses.
     */
    private void showDeleteDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.external_gps_alert_title));
        builder.setMessage(getString(R.string.delete_fm_warning));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                SparseBooleanArray selected = itemsAdapter.getSelectedItems();

                DocumentFile logFolder = null;

                // On the new API, document rows are deleted by looking up their name inside the
                // "Log" subfolder of the saved tree root, not through the row's own
                // `DocumentFile`.
                if (FileUtils.isNewApiRequired()) {
                    DocumentFile mDocumentFolder = DocumentFile.fromTreeUri(requireContext(), Uri.parse(preferences.getString("app_folder_tree", "")));
                    if(mDocumentFolder != null) {
                        logFolder = mDocumentFolder.findFile("Log");
                    }
                }

                int index = 0;

                if (fileList != null) {
                    for (Item file : fileList) {
                        // File rows are deleted directly, and the boolean result of `delete` is
                        // ignored.
                        if (selected.get(index++)) {
                            file.delete();
                        }
                    }
                } else if (docList != null) {
                    for (DocItem file : docList) {
                        if (FileUtils.isNewApiRequired()) {
                            // A selected document row is removed only when a same-named entry
                            // exists in the "Log" folder.
                            if (selected.get(index++) && logFolder != null) {
                                DocumentFile curr = logFolder.findFile(file.getFile().getName());
                                if (curr != null) {
                                    curr.delete();
                                }
                            }
                        }
                    }
                }

                // Select mode is left before reloading so the position-keyed selection cannot
                // carry over onto the new rows.
                itemsAdapter.exitSelectMode();

                if (FileUtils.isNewApiRequired() && denyRootFolder) {
                    itemsAdapter.setItems(null, loadDocuments(currentDocument));
                } else {
                    itemsAdapter.setItems(loadItems(currentDir), null);
                }
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();
    }

    /**
     * In log mode only `startDir` counts as a root. Otherwise, on the new API, a root is any
     * app-specific directory in `dirs`. On older API levels without log mode the result is always
     * false.
     */
    private boolean isRoot(String dir){
         boolean status = false;
         if(denyRootFolder) {
             if (startDir.equals(dir)){
                 status = true;
             }
         } else if(FileUtils.isNewApiRequired()){
             if(dirs != null) {
                 for (File mDir : dirs) {
                     if (dir.equals(mDir.getAbsolutePath())) {
                         status = true;
                     }
                 }
             }
         }

         return status;
    }

    public void setOnApplyClickListener(OnApplyClickListener listener) {
        this.listener = listener;
    }



    /**
     * Enables or disables the create button and tints its icon and label: white when enabled,
     * `colorLoginButton` when disabled.
     */
    private void setCreateButtonEnable(boolean value) {
        if (value) {

            createButton.setEnabled(true);
            ((ImageView) mView.findViewById(R.id.icon1)).setColorFilter(getResources().getColor(R.color.colorWhite));
            ((TextView) mView.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            createButton.setEnabled(false);
            ((ImageView) mView.findViewById(R.id.icon1)).setColorFilter(getResources().getColor(R.color.colorLoginButton));
            ((TextView) mView.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.colorLoginButton));
        }
    }

    /**
     * Same enable-and-tint logic as `setCreateButtonEnable`, applied to the apply button.
     */
    private void setApplyButtonEnable(boolean value) {
        if (value) {
            applyButton.setEnabled(true);
            ((ImageView) mView.findViewById(R.id.icon2)).setColorFilter(getResources().getColor(R.color.colorWhite));
            ((TextView) mView.findViewById(R.id.text2)).setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            applyButton.setEnabled(false);
            ((ImageView) mView.findViewById(R.id.icon2)).setColorFilter(getResources().getColor(R.color.colorLoginButton));
            ((TextView) mView.findViewById(R.id.text2)).setTextColor(getResources().getColor(R.color.colorLoginButton));
        }
    }

    /**
     * Makes `dir` the current folder, updates the buttons and path label, and builds one `DocItem`
     * per child. Children keep `listFiles` order, unlike `loadItems`, which sorts.
     */
    private List<DocItem> loadDocuments(@Nullable DocumentFile dir) {
        currentDir = dir.getUri().toString();
        currentDocument = dir;

        // Button rule: anywhere whose string contains `startDir` disables both buttons. Elsewhere,
        // older API levels enable both. On the new API create stays off and apply is on only at a
        // root. For example, with startDir "/a/Download", the folder "/a/Download/x" is disabled
        // but "/a" is not.
        if (currentDir.contains(startDir)) {
            setCreateButtonEnable(false);
            setApplyButtonEnable(false);

        } else if (!FileUtils.isNewApiRequired()) {
            setCreateButtonEnable(true);
            setApplyButtonEnable(true);
        } else {

            setCreateButtonEnable(false);

            if (!isRoot(currentDir)) {
                setApplyButtonEnable(false);
            } else {
                setApplyButtonEnable(true);
            }
        }

        // The label shows the file path resolved from the tree URI rather than the raw URI.
        pathText.setText(FileUtils.getAbsoluteFileFromTreeUri(requireContext(), dir.getUri()));

        DocumentFile[] documents = dir.listFiles();

        List<DocItem> itemList = new ArrayList<DocItem>();

        if (documents != null) {

            for (DocumentFile document : documents) {

                // Files get the file icon and every other entry gets the folder icon.
                int drawableId = 0;
                if (document.isFile()) {
                    drawableId = R.drawable.ic_mng_file;
                } else {
                    drawableId = R.drawable.ic_folder_open;
                }

                Drawable drawable;

                // Below Lollipop the vector icon is inflated through `VectorDrawableCompat` with
                // the activity theme.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    drawable = VectorDrawableCompat.create(getResources(), drawableId, getActivity().getTheme());
                } else {
                    drawable = ContextCompat.getDrawable(getActivity().getApplicationContext(), drawableId);
                }

                DocItem item = new DocItem(document, drawable);
                itemList.add(item);
            }

        }


        return itemList;
    }



    /**
     * File-mode counterpart of `loadDocuments`. It sets `currentDir`, the buttons and the label,
     * then lists readable children through the filter and sorts them.
     */
    private List<Item> loadItems(String path) {
        currentDir = path;


        // Uses the same `startDir` containment rule as `loadDocuments`, so both modes gate create
        // and apply identically.
        if (currentDir.contains(startDir)) {
             setCreateButtonEnable(false);
             setApplyButtonEnable(false);

        } else if (!FileUtils.isNewApiRequired()) {
            setCreateButtonEnable(true);
            setApplyButtonEnable(true);
        } else {

            setCreateButtonEnable(false);

            if (!isRoot(currentDir)) {
                setApplyButtonEnable(false);
            } else {
                setApplyButtonEnable(true);
            }
        }

        pathText.setText(path);

        File dir = new File(path);
        // Keeps only readable entries. Directories always pass. Files pass when `fileFormats` is
        // null or one of its suffixes ends the name. Anything that is neither a file nor a
        // directory is dropped.
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.canRead()) {
                    if (file.isFile()) {

                        if (fileFormats != null) {
                            for (String s : fileFormats) {
                                if (file.getName().endsWith(s)) {
                                    return true;
                                }
                            }
                        } else {
                            return true;
                        }

                        return false;
                    } else if (file.isDirectory()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });

        List<Item> itemList = new ArrayList<Item>();

        // `listFiles` returns null when the path is not a readable directory or cannot be listed,
        // which yields an empty list.
        if (files != null) {

            for (File file : files) {
                int drawableId = 0;
                if (file.isFile()) {
                    drawableId = R.drawable.ic_mng_file;
                } else {
                    drawableId = R.drawable.ic_folder_open;
                }

                Drawable drawable;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    drawable = VectorDrawableCompat.create(getResources(), drawableId, getActivity().getTheme());
                } else {
                    drawable = ContextCompat.getDrawable(getActivity().getApplicationContext(), drawableId);
                }

                // Each `Item` is built from the child's path and its icon.
                Item item = new Item(file.getPath(), drawable);
                itemList.add(item);
            }

            // Sorted by `Item`'s natural ordering.
            Collections.sort(itemList);
        }


        return itemList;
    }

    /**
     * Stores the start path under "path", which `onCreateView` reads back through `getArguments`.
     */
    public static FileManager newInstance(String path) {
        Bundle args = new Bundle();
        args.putString("path", path);
        FileManager fragment = new FileManager();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Callback for a tapped file row, receiving its path or URI string.
     */
    public interface OnItemClickListener {
        void OnClick(String path);
    }

    /**
     * Callback for the apply button, receiving the current folder.
     */
    public interface OnApplyClickListener {
        void OnClick(String path);
    }

    /**
     * `false` switches to the selection toolbar: share and delete are shown, and create, apply and
     * the storage toggle are hidden. `true` restores the browse layout. The toggle is only touched
     * when a second volume exists, and `menuLayout` only in log mode.
     */
    private void setButtonsMainButtonsVisibility(boolean visible){
        Logger.v(Tag,"Set buttons visibility.", false);

        if(!visible){
            shareButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);

            if(dirs != null && dirs.length > 1) {
                folderButton.setVisibility(View.GONE);
            }

            createButton.setVisibility(View.GONE);
            applyButton.setVisibility(View.GONE);

            if(denyRootFolder){
                menuLayout.setVisibility(View.VISIBLE);
            }
        }else{
            shareButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);

            if(dirs != null && dirs.length > 1) {
                folderButton.setVisibility(View.VISIBLE);
            }

            createButton.setVisibility(View.VISIBLE);
            applyButton.setVisibility(View.VISIBLE);

            if(denyRootFolder){
                menuLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns a plain path in file mode or a tree URI string in document mode.
     */
    public String getCurrentDir(){
        return currentDir;
    }

    /**
     * Leaves select mode if it is active and returns true; otherwise it changes nothing and
     * returns false.
     */
    public boolean clearSelected(){
        if(itemsAdapter != null && itemsAdapter.isSelectMode()){
            itemsAdapter.exitSelectMode();
            return true;
        } else return false;
    }

    /**
     * Saves the path, the select-mode flag and the selection as JSON, which `onCreateView` reads
     * back on recreation.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.v(Tag, "Save state", false);
        outState.putString("path", currentDir);
        outState.putBoolean("selectmode", itemsAdapter.isSelectMode());
        outState.putString("selected", new Gson().toJson(itemsAdapter.getSelectedItems()));
    }

    /**
     * Must be called before the view is created, because `onCreateView` decides file or document
     * mode from this flag.
     */
    public void setLogMode(boolean deny){
        Logger.v(Tag, "Log mode enable/disable. Value = " + deny, false);
        this.denyRootFolder = deny;
    }

    /**
     * List adapter over whichever row list is non-null. It also holds the selection as row
     * position to true, together with the select-mode flag.
     */
    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemHolder> {

        private List<Item> items;
        private List<DocItem> docItems;
        private SparseBooleanArray selectedItems;
        private boolean selectMode = false;

        public ItemsAdapter(@Nullable List<Item> items, @Nullable List<DocItem> docItems) {
            this.items = items;
            this.docItems = docItems;
            selectedItems = new SparseBooleanArray();
        }

        /**
         * Refills the adapter's existing list in place and ignores the argument for the list this
         * adapter does not hold. Because that list is the fragment's `fileList` or `docList`, the
         * fragment sees the new rows too.
         */
        public void setItems(@Nullable List<Item> itemsToSet, @Nullable List<DocItem> docItems){
            if(items != null) {
                items.clear();
                items.addAll(itemsToSet);
            }

            if(this.docItems != null) {
                this.docItems.clear();
                this.docItems.addAll(docItems);
            }

            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ItemHolder(inflater.inflate(R.layout.list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, final int position) {
            // Outside select mode the checkbox is hidden. In select mode it shows only on file
            // rows, checked from `selectedItems` by position.
            if(items != null) {
                Item currentItem = items.get(position);
                holder.tvItemName.setText(currentItem.getName());
                holder.ivItemIcon.setImageDrawable(currentItem.getIcon());

                if (!selectMode) {
                    holder.cbFile.setVisibility(View.INVISIBLE);

                } else {

                    if (!currentItem.isDirectory()) {
                        holder.cbFile.setVisibility(View.VISIBLE);
                        holder.cbFile.setChecked(selectedItems.get(position));
                    } else {
                        holder.cbFile.setVisibility(View.INVISIBLE);
                        holder.cbFile.setChecked(false);
                    }

                }
            }

            // Same binding for document rows, with the name taken from the `DocumentFile`.
            if(docItems != null) {
                DocItem currentItem = docItems.get(position);
                holder.tvItemName.setText(currentItem.getFile().getName());
                holder.ivItemIcon.setImageDrawable(currentItem.getIcon());

                if (!selectMode) {
                    holder.cbFile.setVisibility(View.INVISIBLE);

                } else {

                    if (!currentItem.getFile().isDirectory()) {
                        holder.cbFile.setVisibility(View.VISIBLE);
                        holder.cbFile.setChecked(selectedItems.get(position));
                    } else {
                        holder.cbFile.setVisibility(View.INVISIBLE);
                        holder.cbFile.setChecked(false);
                    }


                }
            }


        }

        @Override
        public int getItemCount() {
            // Counts whichever list is set, and returns 0 when neither is.
            if(items != null) {
                return items.size();
            } else if(docItems != null){
                return docItems.size();
            }
            return 0;
        }


        private class ItemHolder extends RecyclerView.ViewHolder {

            private ImageView ivItemIcon;
            private TextView tvItemName;
            private CheckBox cbFile;
            private RelativeLayout layout;

            public ItemHolder(@NonNull View itemView) {
                super(itemView);

                ivItemIcon = itemView.findViewById(R.id.item_icon_imageview);
                tvItemName = itemView.findViewById(R.id.item_name_textview);
                cbFile = itemView.findViewById(R.id.file_checkbox);
                layout = itemView.findViewById(R.id.list_layout);

                // Outside select mode, a tap opens a folder row or reports a file row to
                // `onItemClickListener`. In select mode it toggles the row, updates the select-all
                // tint, and leaves select mode when the last row is deselected.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {

                            if (!selectMode) {

                                if(items != null) {

                                    if (items.get(position).isDirectory()) {
                                        // Opening a folder returns at once so the file callback is
                                        // not also called.
                                        setItems(loadItems(items.get(position).getAbsolutePath()), null);
                                        return;
                                    }

                                    if (onItemClickListener != null) {
                                        onItemClickListener.OnClick(items.get(position).getAbsolutePath());
                                    }
                                }

                                if(docItems != null){
                                    if (docItems.get(position).getFile().isDirectory()) {
                                        setItems(null, loadDocuments(docItems.get(position).getFile()));
                                        return;
                                    }

                                    if (onItemClickListener != null) {
                                        onItemClickListener.OnClick(docItems.get(position).getFile().getUri().toString());
                                    }
                                }

                            } else {
                                if (!selectedItems.get(position)) {
                                    selectedItems.put(position, true);
                                } else {
                                    // `delete` is used rather than storing false so that `size()`
                                    // counts only selected rows, which the empty check below
                                    // relies on.
                                    selectedItems.delete(position);
                                }

                                if (isAllSelected()) {
                                    selectButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                                } else {
                                    selectButton.setColorFilter(Color.WHITE);
                                }

                                // With nothing selected, it drops back to browse layout and
                                // redraws every row to hide the checkboxes; otherwise only the
                                // tapped row is redrawn.
                                if (selectedItems.size() == 0) {
                                    selectMode = false;
                                    notifyDataSetChanged();
                                    selectButton.setVisibility(View.GONE);
                                    setButtonsMainButtonsVisibility(true);
                                } else {
                                    notifyItemChanged(position);
                                }
                            }
                        }

                    }
                });


                // A checkbox tap toggles the same selection and tint. Unlike a row tap, it does
                // not leave select mode when the count reaches zero.
                cbFile.setOnClickListener((view) -> {
                    int position = getAdapterPosition();

                    if(position != RecyclerView.NO_POSITION) {

                        if (selectMode) {
                            if (!selectedItems.get(position)) {
                                selectedItems.put(position, true);
                            } else {
                                selectedItems.delete(position);
                            }

                            if (isAllSelected()) {
                                selectButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                            } else {
                                selectButton.setColorFilter(Color.WHITE);
                            }
                        }
                    }
                });

                // A long press on a file row enters select mode with that row selected, switches
                // to the selection toolbar and redraws. Folder rows are ignored. Returning true
                // consumes the press so no click follows.
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {

                            if(items != null && !items.get(position).isDirectory()) {
                                selectMode = true;

                                selectedItems.put(position, true);

                                selectButton.setVisibility(View.VISIBLE);

                                if (isAllSelected()) {
                                    selectButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                                } else {
                                    selectButton.setColorFilter(Color.WHITE);
                                }

                                setButtonsMainButtonsVisibility(false);

                                notifyDataSetChanged();

                            }

                            if(docItems != null && !docItems.get(position).getFile().isDirectory()) {
                                selectMode = true;

                                selectedItems.put(position, true);

                                selectButton.setVisibility(View.VISIBLE);

                                if (isAllSelected()) {
                                    selectButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                                } else {
                                    selectButton.setColorFilter(Color.WHITE);
                                }

                                setButtonsMainButtonsVisibility(false);

                                notifyDataSetChanged();

                            }

                        }


                        return true;
                    }
                });

            }
        }

        public SparseBooleanArray getSelectedItems() {
            return selectedItems;
        }

        public void setSelectedItems(SparseBooleanArray selectedItems) {
            this.selectedItems = selectedItems;
        }

        /**
         * Marks every file row as selected and skips folder rows.
         */
        public void selectAll() {
            if(items != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isDirectory()) continue;
                    selectedItems.put(i, true);
                }
            }

            if(docItems != null) {
                for (int i = 0; i < docItems.size(); i++) {
                    if (docItems.get(i).getFile().isDirectory()) continue;
                    selectedItems.put(i, true);
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Empties the selection and redraws the rows.
         */
        public void deselectAll() {
            if(items != null) {
                for (int i = 0; i < items.size(); i++) {
                    selectedItems.clear();
                }
            }

            if(docItems != null) {
                for (int i = 0; i < docItems.size(); i++) {
                    selectedItems.clear();
                }
            }

            notifyDataSetChanged();
        }

        /**
         * True when every file row is selected, so a list with no files also gives true. For
         * example, rows [folder, a.txt, b.txt] with {1} selected give false, and with {1, 2}
         * selected give true.
         */
        public boolean isAllSelected() {

            boolean all = true;
            if(items != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isDirectory()) continue;
                    if (!selectedItems.get(i)) all = false;
                }
            }

            if(docItems != null) {
                for (int i = 0; i < docItems.size(); i++) {
                    if (docItems.get(i).getFile().isDirectory()) continue;
                    if (!selectedItems.get(i)) all = false;
                }
            }


            return all;
        }

        /**
         * Clears the selection, restores the browse layout, hides the select-all button and
         * redraws.
         */
        public void exitSelectMode() {
            selectedItems.clear();
            selectMode = false;
            setButtonsMainButtonsVisibility(true);
            selectButton.setVisibility(View.GONE);
            notifyDataSetChanged();
        }

        public boolean isSelectMode() {
            return selectMode;
        }

        /**
         * Sets only the flag. Button visibility and tint are handled by `onCreateView` after
         * restoring.
         */
        public void setSelectMode(boolean selectMode) {
            this.selectMode = selectMode;
        }
    }

}
