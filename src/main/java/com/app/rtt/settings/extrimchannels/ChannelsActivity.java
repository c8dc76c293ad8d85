/*
 * Shows one row per alert channel and keeps it in step with ChannelViewModel. The observer fills
 * each row's checkbox and name from the channel list, a checkbox click changes that channel's send
 * flag and saves the list, and a settings button opens ChannelMessageActivity for the channel.
 * Rows are matched to channels by type, not by list position. Each resume reloads the local list
 * and then asks the server, with progress shown until the observer gets a list.
 */
package com.app.rtt.settings.extrimchannels;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.databinding.ChaanelsActivityLayoutBinding;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.util.ArrayList;

// Alert channels: which ones get the SOS message, and the way to each channel's message settings
public class ChannelsActivity extends AppCompatActivity {

    private static final String Tag = "RTT_ChannelsActivity";

    /**
     * TYPES, TITLES and the view arrays built in onCreate share one order and length, so index i
     * in each is the same channel, e.g. index 4 is SMS.
     */
    private static final Channel.ChannelType[] TYPES = {Channel.ChannelType.TELEGRAM, Channel.ChannelType.VIBER,
            Channel.ChannelType.VK, Channel.ChannelType.MAIL, Channel.ChannelType.SMS};
    private static final int[] TITLES = {R.string.telegram_channel, R.string.viber_channel,
            R.string.vkontakte, R.string.email_channel, R.string.sms_channel};

    private ChaanelsActivityLayoutBinding binding;
    private ChannelViewModel viewModel;
    private CheckBox[] checks;
    private TextView[] names;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        binding = ChaanelsActivityLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setTitle(R.string.channels_title);
        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);

        viewModel = new ViewModelProvider(this).get(ChannelViewModel.class);

        checks = new CheckBox[]{binding.checkTg, binding.checkVb, binding.checkVk, binding.checkMail, binding.checkSms};
        names = new TextView[]{binding.titleTgName, binding.titleVbName, binding.titleVkName, binding.titleMailName, binding.titleSmsName};
        TextView[] titles = {binding.titleTg, binding.titleVb, binding.titleVk, binding.titleMail, binding.titleSms};
        Button[] buttons = {binding.buttonTg, binding.buttonVb, binding.buttonVk, binding.buttonMail, binding.buttonSms};

        for (int i = 0; i < TYPES.length; i++) {
            final int index = i;
            titles[i].setText(TITLES[i]);
            checks[i].setOnClickListener(v -> {
                // Before any list is loaded, indexOf gives -1 and the click saves nothing, though
                // the checkbox still toggles on screen.
                ArrayList<Channel> list = viewModel.getChannels().getValue();
                int position = indexOf(list, TYPES[index]);
                if (position >= 0) {
                    // The whole list is saved after changing one flag.
                    list.get(position).setSend(checks[index].isChecked());
                    viewModel.saveChannels();
                    Logger.v(Tag, "Channel " + TYPES[index].name() + " send = " + checks[index].isChecked(), false);
                }
            });
            buttons[i].setOnClickListener(v -> {
                int position = indexOf(viewModel.getChannels().getValue(), TYPES[index]);
                // The position in the list is passed, not the row index, since the list order need
                // not follow TYPES.
                if (position >= 0)
                    ChannelMessageActivity.start(this, position);
            });
        }
        // Only the first three channels have help icons, and each opens showHelp with that
        // channel's title.
        binding.iconTgHelp.setOnClickListener(v -> showHelp(R.string.telegram_channel));
        binding.iconVbHelp.setOnClickListener(v -> showHelp(R.string.viber_channel));
        binding.iconVkHelp.setOnClickListener(v -> showHelp(R.string.vkontakte));

        viewModel.getChannels().observe(this, list -> {
            // Every emitted list hides the progress bar; a channel missing from the list leaves
            // its row unchanged.
            binding.progress.setVisibility(View.GONE);
            for (int i = 0; i < TYPES.length; i++) {
                int position = indexOf(list, TYPES[i]);
                if (position < 0) continue;
                Channel channel = list.get(position);
                checks[i].setChecked(channel.isSend());
                // The SMS row shows the SOS numbers from preferences instead of the channel's own
                // value; an empty name shows the not-set text.
                String name = TYPES[i] == Channel.ChannelType.SMS ? getSosNumbers() : channel.getChannelInstalled();
                names[i].setText(name.length() != 0 ? name : getString(R.string.field_not_init));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // message settings may have been changed by ChannelMessageActivity
        viewModel.loadChannels();
        binding.progress.setVisibility(View.VISIBLE);
        // Progress stays visible until the observer receives the next list.
        viewModel.loadChannelsFromServer();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Returns the first entry of the given type, skipping null entries; -1 for a null list or no
     * match.
     */
    private static int indexOf(ArrayList<Channel> list, Channel.ChannelType type) {
        if (list != null)
            for (int i = 0; i < list.size(); i++)
                if (list.get(i) != null && list.get(i).getType() == type) return i;
        return -1;
    }

    private String getSosNumbers() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String numbers = "";
        // Keys run from sos_number1 to sos_number3, and only set numbers are joined, e.g. with
        // only 1 and 3 set the result is the first and third numbers separated by ", ".
        for (int i = 1; i <= 3; i++) {
            String number = pref.getString("sos_number" + i, "");
            if (number.length() != 0) numbers += (numbers.length() == 0 ? "" : ", ") + number;
        }
        return numbers;
    }

    private void showHelp(int titleId) {
        // The message is filled in with the channel title and the site path from WebApi.
        new AlertDialog.Builder(this)
                .setTitle(titleId)
                .setMessage(getString(R.string.channel_help_message, getString(titleId), WebApi.getHttpsDomainPath(this)))
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
