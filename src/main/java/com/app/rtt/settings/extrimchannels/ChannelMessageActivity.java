/*
 * Screen that edits the message template of one channel, picked by the "channel" extra as an index
 * into the view model's channel list. When the list loads, its observer fills every widget from
 * the channel. Each widget listener then writes its value back into channel.getMessage() and
 * usually calls setPreview. setPreview rebuilds a sample message through SmsHelper and shows its
 * length against MAX_MESSAGE_LENGTH and its part count. Back navigation saves the edited channel
 * to the list unless the preview is too long. For SMS channels the screen also edits three SOS
 * numbers kept in the default shared preferences.
 */
package com.app.rtt.settings.extrimchannels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.rtt.settings.SmsHelper;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelMessageActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private SharedPreferences preferences;
    private ChannelViewModel viewModel;
    private CardView phonesCard;
    private CardView phone1Card;
    private CardView phone2Card;
    private CardView phone3Card;
    private LinearLayout totalLayout;
    private TextView sosNumber1;
    private TextView sosNumber2;
    private TextView sosNumber3;
    private Button testButton;
    private TextView previewText;
    private TextView previewTitle;
    private TextView setTitle;
    private CheckBox inboxCheck;
    private CheckBox mapCheck;
    private CheckBox coordCheck;
    private CheckBox textCheck;
    private AppCompatSpinner mapSpinner;
    private AppCompatSpinner posSpinner;
    private TextInputLayout mapLayout;
    private TextInputLayout textLayout;
    private TextInputLayout posLayout;
    private TextInputEditText messageEdit;
    private TextView lenText;
    private TextView countText;
    private LinearLayout smsFooter;
    private Channel channel;
    /**
     * Preview length limit. setPreview turns the length label red above it, and onBackPressed
     * refuses to save above it.
     */
    private final int MAX_MESSAGE_LENGTH = 480;
    /**
     * Index into the channel list, taken from the "channel" extra. It is 0 when the extra is
     * missing.
     */
    private int channelPosition = 0;
    /**
     * True only between a test send and the first non-empty result. The result observer ignores
     * values that arrive while it is false.
     */
    private boolean testPending = false;
    /**
     * Runtime class name, used as the log and network-check tag.
     */
    private final String Tag = getClass().getName();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        // Gives the activity access to code and resources from installed Play feature splits.
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        setContentView(R.layout.channel_message_activity_layout);

        // The view model is scoped to this activity, so it survives configuration changes.
        viewModel = new ViewModelProvider(this).get(ChannelViewModel.class);

        if(getIntent() != null && getIntent().getExtras() != null) {
            channelPosition = getIntent().getExtras().getInt("channel", 0);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        phonesCard = findViewById(R.id.phones_card);
        phone1Card = findViewById(R.id.phone1);
        phone2Card = findViewById(R.id.phone2);
        phone3Card = findViewById(R.id.phone3);
        totalLayout = findViewById(R.id.total_layout);
        sosNumber1 = findViewById(R.id.sos_number1);
        sosNumber2 = findViewById(R.id.sos_number2);
        sosNumber3 = findViewById(R.id.sos_number3);
        inboxCheck = findViewById(R.id.check_inbox);
        mapCheck = findViewById(R.id.check_map);
        coordCheck = findViewById(R.id.check_coords);
        textCheck = findViewById(R.id.check_text);
        mapSpinner = findViewById(R.id.map_spinner);
        posSpinner = findViewById(R.id.pos_spinner);
        mapLayout = findViewById(R.id.map_layout);
        textLayout = findViewById(R.id.message_layout);
        posLayout = findViewById(R.id.pos_layout);
        messageEdit = findViewById(R.id.message_edit);
        lenText = findViewById(R.id.length_text);
        countText = findViewById(R.id.count_text);
        previewText = findViewById(R.id.preview_text);
        previewTitle = findViewById(R.id.preview_title);
        setTitle = findViewById(R.id.set_title);
        testButton = findViewById(R.id.test_button);
        smsFooter = findViewById(R.id.footer_sms_layout);

        // The spinner position is stored as mapType, so the array order must match
        // ChannelMessage's MAP_ constants.
        String[] maps = getResources().getStringArray(R.array.mmaps);
        ArrayAdapter<String> map_adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_white_row, maps);
        map_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mapSpinner.setAdapter(map_adapter);

        // The position spinner index becomes messagePosition (0 is the beginning, 1 is the end).
        String[] pos = getResources().getStringArray(R.array.text_place);
        ArrayAdapter<String> pos_adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_white_row, pos);
        pos_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        posSpinner.setAdapter(pos_adapter);

        // All three cards share one listener, which picks the matching number field by the clicked
        // view's id.
        phone1Card.setOnClickListener(phoneCardClickListener);
        phone2Card.setOnClickListener(phoneCardClickListener);
        phone3Card.setOnClickListener(phoneCardClickListener);

        toolbar = findViewById(com.lorvito.updater.R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment back stack is popped first. If nothing was popped, or the stack is
                // empty afterwards, the activity's onBackPressed runs, with its length check and
                // save.
                if(!getSupportFragmentManager().popBackStackImmediate() || (getSupportFragmentManager().getBackStackEntryCount() == 0))
                    onBackPressed();
            }
        });

        testButton.setOnClickListener(v -> {
            // A test needs a network connection. Without one the user only gets a toast.
            if(CustomTools.haveNetworkConnection(this, Tag)) {
                // Earlier observers are removed before a new one is added, so repeated taps don't
                // stack observers that would each show a dialog.
                viewModel.getTestResult().removeObservers(this);
                viewModel.getTestResult().observe(this, s -> {
                    // A null or empty result is ignored and testPending stays true, so a later
                    // real result is still handled.
                    if(testPending && s != null && s.length() != 0) {
                        testPending = false;
                        int result = -1;
                        String error = "";
                        try {
                            JSONArray jsonArray = new JSONArray(s);
                            // The response must be a JSON array whose first object has an int
                            // "result". 1000 counts as success, and any other code is turned into
                            // text by Commons.getTparamError. On a JSONException only the stack
                            // trace is printed and no dialog appears, though testPending is
                            // already false.
                            JSONObject objects = jsonArray.getJSONObject(0);
                            result = objects.getInt("result");
                            if(result != 1000) {
                                Logger.v(Tag, "Error " + result + ". Sent failed", true);
                                error = Commons.getTparamError(getApplicationContext(), result);
                            } else {
                                Logger.v(Tag, "Sent OK.", true);
                                error = getString(R.string.test_send_ok);
                            }
                            new AlertDialog.Builder(this)
                                    .setTitle(R.string.warning_title)
                                    .setMessage(error)
                                    .setPositiveButton(com.app.lgtregistration.R.string.ok, null)
                                    .show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Set only after observe(), so a result the observer receives straight away on
                // attaching is dropped as stale.
                testPending = true;
                // Sends the preview as currently built from the edited settings, not a saved copy.
                viewModel.sendTestMessage(channel.getType(), getPreviewMessage());
            } else {
                CustomTools.ShowToast(this, getString(R.string.no_internet));
            }
        });

        // A null list closes the screen. Otherwise channelPosition must be a valid index into the
        // list.
        viewModel.getChannels().observe(this, channels -> {
            if(channels != null) {
                channel = channels.get(channelPosition);
                // Only SMS shows the phone cards, the totals, the SMS footer and the SMS titles.
                // Other types hide them and use the generic titles.
                if(channel.getType() == Channel.ChannelType.SMS) {
                    phonesCard.setVisibility(View.VISIBLE);
                    totalLayout.setVisibility(View.VISIBLE);
                    // An empty stored number shows the field_not_init text. setPhoneDialog
                    // compares against that text to decide whether to prefill its input.
                    sosNumber1.setText(preferences.getString("sos_number1", "").length() != 0 ? preferences.getString("sos_number1", "") : getString(R.string.field_not_init));
                    sosNumber2.setText(preferences.getString("sos_number2", "").length() != 0 ? preferences.getString("sos_number2", "") : getString(R.string.field_not_init));
                    sosNumber3.setText(preferences.getString("sos_number3", "").length() != 0 ? preferences.getString("sos_number3", "") : getString(R.string.field_not_init));

                    inboxCheck.setChecked(channel.getMessage().isSaveInbox());
                    smsFooter.setVisibility(View.VISIBLE);
                    previewTitle.setText(R.string.pref_category_sms_preview);
                    setTitle.setText(R.string.pref_category_editsms);
                } else {
                    phonesCard.setVisibility(View.GONE);
                    totalLayout.setVisibility(View.GONE);
                    smsFooter.setVisibility(View.GONE);
                    previewTitle.setText(R.string.pref_category_message_preview);
                    setTitle.setText(R.string.pref_category_editmessage);
                }
                // Spinner and checkbox states are restored from the saved message. The optional
                // sections' visibility follows the restored checkbox values.
                mapSpinner.setSelection(channel.getMessage().getMapType());
                posSpinner.setSelection(channel.getMessage().getMessagePosition());
                coordCheck.setChecked(channel.getMessage().isCoordsEnabled());
                mapCheck.setChecked(channel.getMessage().isMapEnabled());
                if(!mapCheck.isChecked()) {
                    mapLayout.setVisibility(View.GONE);
                } else {
                    mapLayout.setVisibility(View.VISIBLE);
                }
                textCheck.setChecked(channel.getMessage().isCustomTextEnabled());
                if(!textCheck.isChecked()) {
                    textLayout.setVisibility(View.GONE);
                    posLayout.setVisibility(View.GONE);
                    posSpinner.setVisibility(View.GONE);
                } else {
                    textLayout.setVisibility(View.VISIBLE);
                    posLayout.setVisibility(View.VISIBLE);
                    posSpinner.setVisibility(View.VISIBLE);
                }
                messageEdit.setText(channel.getMessage().getMessage());
                // Refreshes the preview once every widget holds the loaded values.
                setPreview();
            } else {
                finish();
            }
        });
        // Called after the observer is registered, so the loaded list reaches the code above.
        viewModel.loadChannels();

        inboxCheck.setOnCheckedChangeListener((compoundButton, b) -> {
            // Changes only the model. Unlike the other listeners, it doesn't call setPreview.
            channel.getMessage().setSaveInbox(b);
        });

        textCheck.setOnCheckedChangeListener((compoundButton, b) -> {
            // Turning custom text off hides the text field and its position choice. Turning it on
            // shows them again.
            if(!b) {
                textLayout.setVisibility(View.GONE);
                posLayout.setVisibility(View.GONE);
                posSpinner.setVisibility(View.GONE);
            } else {
                textLayout.setVisibility(View.VISIBLE);
                posLayout.setVisibility(View.VISIBLE);
                posSpinner.setVisibility(View.VISIBLE);
            }
            channel.getMessage().setCustomTextEnabled(b);
            setPreview();
        });

        mapCheck.setOnCheckedChangeListener((compoundButton, b) -> {
            if(!b) {
                mapLayout.setVisibility(View.GONE);
            } else {
                mapLayout.setVisibility(View.VISIBLE);
            }
            channel.getMessage().setMapEnabled(b);
            setPreview();
        });

        coordCheck.setOnCheckedChangeListener((compoundButton, b) -> {
            channel.getMessage().setCoordsEnabled(b);
            setPreview();
        });

        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Takes the whole current text from the field on every change and stores it before
                // refreshing the preview.
                channel.getMessage().setMessage(messageEdit.getText().toString());
                setPreview();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mapSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The selected index is stored directly as the map type.
                channel.getMessage().setMapType(i);
                setPreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        posSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The selected index is stored directly as the text position (BEGIN_SECTION or
                // END_SECTION).
                channel.getMessage().setMessagePosition(i);
                setPreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    public void onBackPressed() {
        // Too long, for example 500 characters against 480: a dialog lets the user keep editing,
        // or quit through finish() without saving.
        if(getPreviewMessage().length() > MAX_MESSAGE_LENGTH) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.warning_title)
                    .setMessage(getString(R.string.message_too_long, MAX_MESSAGE_LENGTH))
                    .setPositiveButton(R.string.edit_button, null)
                    .setNegativeButton(R.string.quit_button, (dialogInterface, i) -> finish())
                    .show();
        } else {
            // With no channel loaded yet there is nothing to store, so back proceeds without
            // saving.
            if (channel != null) {
                ((ArrayList<Channel>) viewModel.getChannels().getValue()).set(channelPosition, channel);
                // The edited channel was first put back at its index in the live list (the cast
                // assumes the list is an ArrayList). saveChannels then persists that list.
                viewModel.saveChannels();
            }
            super.onBackPressed();
        }
    }

    /**
     * Maps a clicked phone card to its number TextView. Any other id does nothing.
     */
    View.OnClickListener phoneCardClickListener = v -> {
        TextView textView = null;

        switch (v.getId()) {
            case R.id.phone1:
                textView = sosNumber1;
                break;

            case R.id.phone2:
                textView = sosNumber2;
                break;

            case R.id.phone3:
                textView = sosNumber3;
                break;
        }

        if(textView != null) {
            setPhoneDialog(textView);
        }
    };

    /**
     * Shows a one-line number input for an SOS number and saves it to the preference key chosen by
     * the target view's id.
     */
    private void setPhoneDialog(final TextView v) {
        final EditText edittext = new EditText(this);

        AlertDialog.Builder alert = new AlertDialog.Builder(this)
                .setTitle(R.string.enter_phone)
                .setPositiveButton(com.lorvito.sheduler.R.string.save, (dialog, whichButton) -> {
                    // A blank input, after trimming, shows the placeholder. The untrimmed text is
                    // still what gets written to preferences.
                    v.setText((edittext.getText().toString().trim().length() != 0) ? edittext.getText() : getString(R.string.field_not_init));
                    if(v.getId() == R.id.sos_number1) {
                        // commit() writes the preference synchronously before the dialog closes.
                        preferences.edit().putString("sos_number1", edittext.getText().toString()).commit();
                    }
                    if(v.getId() == R.id.sos_number2) {
                        preferences.edit().putString("sos_number2", edittext.getText().toString()).commit();
                    }
                    if(v.getId() == R.id.sos_number3) {
                        preferences.edit().putString("sos_number3", edittext.getText().toString()).commit();
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(com.lorvito.updater.R.string.cancel, null);

        // Runs on both save and cancel, dropping focus and hiding the soft keyboard.
        alert.setOnDismissListener(dialogInterface -> {
            edittext.clearFocus();
            Commons.hideKeyboard(ChannelMessageActivity.this);
        });

        AlertDialog dialog = alert.create();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Horizontal margins of 50 pixels on each side of the input.
        lparams.setMargins(50, 0, 50, 0);
        edittext.setLayoutParams(lparams);
        edittext.setGravity(Gravity.TOP | Gravity.LEFT);
        // A number keyboard that also allows a sign.
        edittext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        edittext.setLines(1);
        edittext.setMaxLines(1);
        // Prefills the current number unless the field shows the placeholder.
        if(!v.getText().toString().equals(getString(R.string.field_not_init))) {
            edittext.setText(v.getText());
        }

        layout.addView(edittext, lparams);

        dialog.setView(layout);
        dialog.show();
        edittext.requestFocus();
        // Keeps the soft keyboard shown for the dialog. The window is read after show().
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title stays an empty string while channel is null, and for LOG, which has no case
        // below.
        String title = "";
        if(channel != null) {
            if(channel.getType() == Channel.ChannelType.SMS) {
                title = getString(R.string.sms_channel);
            }
            if(channel.getType() == Channel.ChannelType.TELEGRAM) {
                title = getString(R.string.telegram_channel);
            }
            if(channel.getType() == Channel.ChannelType.VIBER) {
                title = getString(R.string.viber_channel);
            }
            if(channel.getType() == Channel.ChannelType.VK) {
                title = getString(R.string.vkontakte);
            }
            if(channel.getType() == Channel.ChannelType.MAIL) {
                title = getString(R.string.email_channel);
            }
        }
        toolbar.setTitle(getString(R.string.pref_item_editsms, title));
    }

    /**
     * Launches with a request code, so the parent gets a result callback. The overload below
     * launches without one.
     */
    public static void start(Activity parent, int channel, int resultCode) {
        Intent intent = new Intent(parent, ChannelMessageActivity.class);
        intent.putExtra("channel", channel);
        parent.startActivityForResult(intent, resultCode);
    }

    public static void start(Activity parent, int channel) {
        Intent intent = new Intent(parent, ChannelMessageActivity.class);
        intent.putExtra("channel", channel);
        parent.startActivity(intent);
    }

    /**
     * Rebuilds the preview text, its length label (red above 480) and its part count from the
     * channel's current settings.
     */
    private void setPreview() {
        String text = getPreviewMessage();
        previewText.setText(text);
        lenText.setText(getString(R.string.smspreview_length_title) + " " + text.length());
        if(text.length() > MAX_MESSAGE_LENGTH) {
            lenText.setTextColor(getResources().getColor(com.app.lgtregistration.R.color.colorRed));
        } else {
            lenText.setTextColor(getResources().getColor(com.lorvito.updater.R.color.colorWhite));
        }
        countText.setText(getString(R.string.smspreview_count_title) + " " + getMessageCount(text));
    }

    private String getPreviewMessage() {
        // The preview is built from fixed sample arguments, so its length reflects only the
        // template settings and these samples.
        SmsHelper helper = new SmsHelper(this, Commons.isHostingUser(this));
        return helper.createMessage(channel, "55.754", "37.620", "SOS");
    }

    private int getMessageCount(String message) {
        // For SMS the count is the number of parts SmsManager.divideMessage splits the text into.
        // Other types, or a null split result, count 1 for non-empty text and 0 for empty text.
        if(channel.getType() == Channel.ChannelType.SMS) {
            ArrayList<String> parts = SmsManager.getDefault().divideMessage(message);
            if (parts != null)
                return parts.size();
        }
        if(message.length() != 0) {
            return 1;
        } else {
            return 0;
        }
    }
}
