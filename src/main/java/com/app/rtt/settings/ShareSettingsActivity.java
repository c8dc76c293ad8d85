/*
 * Shows a checkable list of friends loaded through ShareSettingsViewModel and lets the user save
 * which of them are visible. The activity observes the view model's friends LiveData. It uses the
 * view model's numeric result code, not the list itself, to decide which of the rows, the empty
 * text, the error text, the refresh button and the save button are shown. The list object is
 * shared by reference with FriendsAdapter, whose checkboxes write straight into the Friend
 * objects, so edits live in those objects rather than in a separate copy. Refresh and save each
 * show the progress bar, and the matching observer hides it again.
 */
package com.app.rtt.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.rtt.settings.viewmodels.ShareSettingsViewModel;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;

import java.util.ArrayList;

public class ShareSettingsActivity extends AppCompatActivity {

    /**
     * Used only as the log tag handed to the network check before saving.
     */
    private final String Tag = "FriendFragment";

    @Override
    protected void attachBaseContext(Context base) {
        // The locale-wrapped context is attached first; SplitCompat then runs on this activity so
        // that resources from on-demand modules can be loaded.
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        SplitCompat.installActivity(this);
    }

    private SharedPreferences preferences;

    private RecyclerView recyclerView;
    private FriendsAdapter friendsAdapter;

    private ShareSettingsViewModel mViewModel;

    private Toolbar toolbar;
    private Button refreshButton;
    private Button saveButton;

    private ProgressBar progressBar;

    private TextView noDataText;
    private TextView noparamsText;

    private ArrayList<Friend> friendList;
    private String imei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        setContentView(R.layout.share_settings_layout);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Empty string when no value is stored; the value is passed unchanged to the view model
        // factory.
        imei = preferences.getString("pref_imei", "");
        recyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.progress);
        noDataText = findViewById(R.id.no_friend_text);
        noparamsText = findViewById(R.id.no_params_text);
        refreshButton = findViewById(R.id.refresh_button);
        saveButton = findViewById(R.id.save_button);


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The adapter keeps this same ArrayList, so later updates must change it in place with
        // clear and addAll rather than assign a new list.
        friendList = new ArrayList<>();
        friendsAdapter = new FriendsAdapter(friendList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(friendsAdapter);


        // mViewModel is only assigned further down in onCreate, but clicks cannot arrive before
        // onCreate returns, so the field is set by the time this runs.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(progressBar != null)
                    progressBar.setVisibility(View.VISIBLE);

                mViewModel.reload();
            }
        });

        saveButton.setOnClickListener(view -> {
            if(CustomTools.haveNetworkConnection(getApplicationContext(), Tag)) {
                // Removing earlier observers stops each save tap from stacking another observer
                // and another toast.
                mViewModel.getUploadResult().removeObservers(ShareSettingsActivity.this);
                // LiveData replays its current value to a new observer at once, so this must be
                // reset to "". The observer ignores an empty string, so only the next upload
                // result is handled.
                mViewModel.getUploadResult().setValue("");
                mViewModel.getUploadResult().observe(ShareSettingsActivity.this, res -> {
                    if (!res.equals("")) {
                        // A non-empty result that contains "1000" or equals "0" shows no toast,
                        // while anything else, e.g. "500", shows the failure toast. In every
                        // non-empty case the progress bar is then hidden.
                        if (!res.contains("1000") && !res.equals("0")) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.share_not_upload));
                        }

                        if(progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
                progressBar.setVisibility(View.VISIBLE);
                mViewModel.uploadFriends();
            }
            else {
                CustomTools.ShowToast(getApplicationContext(), getString(R.string.share_not_valid));
            }
        });

        // The factory supplies the application and the stored imei to the view model;
        // ViewModelProviders returns the same instance across configuration changes.
        mViewModel = ViewModelProviders.of(this,
                new ShareSettingsViewModel.ShareSettingsViewModelFactory(getApplication(), imei)).get(ShareSettingsViewModel.class);

        // Stays visible until the first friends update arrives; the observer hides it after any
        // result code.
        progressBar.setVisibility(View.VISIBLE);

        mViewModel.getFriendsData().observe(this, new Observer<ArrayList<Friend>>() {
            @Override
            public void onChanged(@Nullable ArrayList<Friend> list) {

                // result codes are set by ShareSettingsViewModel
                if (mViewModel.getResult() == 0) {
                    // Code 0 replaces the rows with the new list and offers saving only when the
                    // list is non-empty. For example, three friends give three rows and the save
                    // button, while an empty list shows the no-data text.
                    refreshButton.setVisibility(View.GONE);
                    noparamsText.setVisibility(View.GONE);
                    // ArrayList.addAll copies references, so the rows point at the same Friend
                    // objects the view model delivered.
                    friendList.clear();
                    if(list.size()!=0)
                        friendList.addAll(list);
                    friendsAdapter.notifyDataSetChanged();
                    if(friendList.size()!=0){
                        if(noDataText != null) noDataText.setVisibility(View.GONE);
                        saveButton.setVisibility(View.VISIBLE);
                    }
                    else {
                        if (noDataText != null) noDataText.setVisibility(View.VISIBLE);
                        saveButton.setVisibility(View.GONE);
                    }

                } else if(mViewModel.getResult() == 1 ||
                        mViewModel.getResult() == 3){
                    // Codes 1 and 3 share one message and the retry button; the current rows are
                    // left untouched.
                    refreshButton.setVisibility(View.VISIBLE);
                    noparamsText.setVisibility(View.VISIBLE);
                    noparamsText.setText(getString(R.string.model_list_load_error) + " "+ getString(R.string.no_internet));
                    saveButton.setVisibility(View.GONE);
                }else if (mViewModel.getResult() == 2) {
                    // Code 2 shows the no-data text and hides the buttons, but it does not clear
                    // friendList, so rows from an earlier update stay in the adapter.
                    if (noDataText != null) noDataText.setVisibility(View.VISIBLE);
                    refreshButton.setVisibility(View.GONE);
                    noparamsText.setVisibility(View.GONE);
                    saveButton.setVisibility(View.GONE);
                }

                else if (mViewModel.getResult() == 4) {
                    // Code 4 refreshes the rows like code 0 but leaves the save button's
                    // visibility as it was.
                    refreshButton.setVisibility(View.GONE);
                    noparamsText.setVisibility(View.GONE);
                    friendList.clear();
                    if(list.size()!=0)
                        friendList.addAll(list);
                    friendsAdapter.notifyDataSetChanged();
                    if (friendList.size() != 0) {
                        if (noDataText != null) noDataText.setVisibility(View.GONE);
                    } else {
                        if (noDataText != null) noDataText.setVisibility(View.VISIBLE);
                    }
                }

                // Runs for every code, including values outside 0 to 4, which change nothing else.
                if(progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Set here rather than once in onCreate, so the title is reapplied each time the activity
        // returns to the foreground.
        toolbar.setTitle(R.string.pref_item_friends);
    }


    /**
     * Binds each Friend to a row with its name and a checkbox, and the checkbox state is the
     * Friend's visible flag.
     */
    private class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.ModelViewHolder>{

        private ArrayList<Friend> friendArrayList;
        /**
         * Holds only the most recently inflated row view.
         */
        private View view;

        public class ModelViewHolder extends RecyclerView.ViewHolder {

            private TextView nameText;
            private CardView cardView;
            private CheckBox checkBox;

            public ModelViewHolder(View view) {

                super(view);
                nameText = view.findViewById(R.id.name_text);
                cardView = view.findViewById(R.id.tracker_recycle);
                checkBox = view.findViewById(R.id.check_item);

                // Registered once per holder. The listener looks up the holder's adapter position
                // when it fires, so a recycled holder writes to the Friend it is bound to now.
                // NO_POSITION is skipped, which is what the holder reports while it is detached or
                // its item was removed.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION)
                            friendArrayList.get(position).visible = isChecked;
                    }
                });

            }
        }


        public FriendsAdapter(ArrayList<Friend> friendArrayList) {
            this.friendArrayList = friendArrayList;
        }

        @NonNull
        @Override
        public FriendsAdapter.ModelViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.friend_item_layout, viewGroup, false);

            return new ModelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ModelViewHolder modelViewHolder, final int i) {

            modelViewHolder.nameText.setText(friendArrayList.get(i).getName());

            // A tap anywhere on the card flips the checkbox, which in turn updates the Friend
            // through the listener set in ModelViewHolder.
            modelViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modelViewHolder.checkBox.setChecked(!modelViewHolder.checkBox.isChecked());
                }
            });

            // Sets the row to the stored flag; setChecked fires the change listener only when the
            // state actually changes.
            modelViewHolder.checkBox.setChecked(friendArrayList.get(i).visible);

        }

        @Override
        public int getItemCount() {
            return friendArrayList.size();
        }

    }

    /**
     * Plain holder of a name and a visibility flag.
     */
    public static class Friend{
        private String name;
        private boolean visible;

        public Friend(String name, boolean visible){
            this.name = name;
            this.visible = visible;
        }

        @Override
        public boolean equals(Object obj){
            Friend that = (Friend)obj;
            boolean isNameEq = this.name.equals(that.name);
            if (this.visible != that.visible) return false;
            return isNameEq;
        }

        @Override
        protected Friend clone(){
            return new Friend(this.name, this.visible);
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }

}
