package com.app.realtimetracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import com.app.rtt.permissions.FirstRunActivity;
import com.app.rtt.protocols.ConnectionParams;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lorvito.updater.ChangesDlg;
import com.lib.customtools.CustomTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

public class Activity_About extends AppCompatActivity {
	private final static String Tag = "RTT_About";

	private SharedPreferences settings;
	
	private Toolbar toolbar;
	/**
	 * Taps counted toward the hidden gesture. It is reset to 0 after the tenth tap, and to 1 when
	 * a tap comes more than 3000 ms after the window started.
	 */
	private int clickCount;
	/**
	 * Start of the current tap window, in milliseconds from System.currentTimeMillis().
	 */
	private long timer;
	
	/**
	 * Value of "pref_lgt_login" captured when the policy row is tapped, just before
	 * FirstRunActivity is started for a result.
	 */
	private String oldUsername;

	@Override
	protected void onResume() {
		super.onResume();

		toolbar.setTitle(getString(R.string.pref_category_about));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        setContentView(R.layout.about);
		settings = PreferenceManager.getDefaultSharedPreferences(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	finish();
            }
        });

		TextView tw = (TextView) findViewById(R.id.about_copyright);
		ImageView v_vk			= (ImageView)	this.findViewById(R.id.vk);
		ImageView v_facebook	= (ImageView)	this.findViewById(R.id.facebook);
		ImageView v_twitter		= (ImageView)	this.findViewById(R.id.twitter);
		ImageView v_instagram	= (ImageView)	this.findViewById(R.id.instagram);
		ImageView v_telegram	= (ImageView)	this.findViewById(R.id.telegram);
		ImageView v_youtube		= (ImageView)	this.findViewById(R.id.youtube);
		ImageView v_ok			= (ImageView)	this.findViewById(R.id.ok);

		RelativeLayout rl_change_layout = (RelativeLayout) this.findViewById(R.id.change_layout);
		RelativeLayout oferta_layout = (RelativeLayout) this.findViewById(R.id.oferta_layout);
		RelativeLayout policy_layout = (RelativeLayout) this.findViewById(R.id.policy_layout);

		ImageView v_icon = (ImageView) findViewById(R.id.icon);
		clickCount = 0;
		timer = 0;
		// Ten clicks on the icon within a few seconds open the domain switch dialog
		v_icon.setOnClickListener(view -> {
			// Example: with the first tap at 0 ms, the window starts and the count becomes 1; nine
			// more taps before 3000 ms reach 10. If a tap arrives at 3500 ms instead, it opens a
			// new window with the count at 1.
			if (clickCount == 0) {
				Logger.d(Tag, "Click task: first click", false);
				timer = System.currentTimeMillis();
			}
			if (System.currentTimeMillis() - timer > 3000) {
				Logger.d(Tag, "Click task: time elapsed. first click", false);
				timer = System.currentTimeMillis();
				clickCount = 1;
			} else {
				clickCount ++;
				Logger.d(Tag, "Click task: count = " + clickCount, false);
			}
			if (clickCount == 10) {
				Logger.d(Tag, "Click task: Ready!", false);
				// Reset before the dialog opens, so the next gesture starts over whatever the
				// dialog's outcome.
				clickCount = 0;
				enterPincodeDialog (this, new OnPincodeInputListener() {
					@Override
					public void onClick(String value) {
						// The expected code depends on the current domain. A wrong code, or a
						// domain other than ".com" or ".ru", changes nothing, but the keyboard
						// toggle and the recreate below still run.
						if (WebApi.getDomainPreference(getApplicationContext()).equals(".com")) {
							if (value.equals("8430")) {
								(new ConnectionParams(getApplicationContext())).setPrimaryServer(0);
								CustomTools.ShowToast(getApplicationContext(), getString(R.string.ru_enable_message));
								// commit() writes synchronously, so the new domain is stored
								// before the tracker restart and the recreate that follow.
								settings.edit().putString("pref_domain", ".ru").commit();
								restartService();
							}
						} else if (WebApi.getDomainPreference(getApplicationContext()).equals(".ru")) {
							if (value.equals("3864")) {
								(new ConnectionParams(getApplicationContext())).setPrimaryServer(0);
								CustomTools.ShowToast(getApplicationContext(), getString(R.string.en_enable_message));
								settings.edit().putString("pref_domain", ".com").commit();
								restartService();
							}
						}
						// toggleSoftInput flips the keyboard's visibility after it was force-shown
						// when the dialog opened. Failures are only printed.
						try {((InputMethodManager)getSystemService(android.content.Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);} catch (Exception e) { e.printStackTrace(); }
						// Rebuilds the screen so the texts and visibility rules above are applied
						// again for the stored domain.
						ActivityCompat.recreate(Activity_About.this);
					}
					@Override
					public void onCancel() {
						try {((InputMethodManager)getSystemService(android.content.Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);} catch (Exception e) { e.printStackTrace(); }
					}
				});
			}
		});
		// Stays empty if the package lookup fails, so the help text is still formatted.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(Tag, "", e, true);
		}
		TextView centerText = (TextView) findViewById(R.id.about_center);
		centerText.setText(getString(R.string.about_help_text, version));
		// && binds tighter than ||. This reads as (platform set AND not the main domain) OR
		// platform contains "*". An empty platform gives false.
		boolean privateLabel = !WebApi.getMonitoringPlatform(this, "").equals("") &&
				!WebApi.equalMainDomain(WebApi.getMonitoringPlatform(this, "")) ||
				WebApi.getMonitoringPlatform(this, "").contains("*");
		if (privateLabel) {
			tw.setText(getString(R.string.about_help_hosting, WebApi.getHttpsMonitoringPlatform(this)));
			policy_layout.setVisibility(View.INVISIBLE);
			oferta_layout.setVisibility(View.INVISIBLE);
			v_vk.setVisibility(View.GONE);
			v_facebook.setVisibility(View.GONE);
			v_twitter.setVisibility(View.GONE);
			v_instagram.setVisibility(View.GONE);
			v_telegram.setVisibility(View.GONE);
			v_youtube.setVisibility(View.GONE);
			v_ok.setVisibility(View.GONE);
			findViewById(R.id.about_social).setVisibility(View.GONE);
		} else {
			tw.setText(getString(R.string.about_help_copyright, WebApi.getHttpsDomainPath(this)));
		}
		// With an English locale, the icons for social indexes 0 and 6 are hidden as well,
		// independent of the private-label case.
		if(Commons.getCurrentLocale(this).equalsIgnoreCase("en")){
			v_vk.setVisibility(View.GONE);
			v_ok.setVisibility(View.GONE);
		}

		rl_change_layout.setOnClickListener(view -> {
			// The text is found by a resource name built from the first entry of
			// Constants.versions. For "2.5.1", the name is "ver_2_5_1".
			String changes = CustomTools.get_string(this, "ver_" + Constants.versions[0].replace(".", "_"));
			ChangesDlg.create_changes_dlg(this, this, R.layout.changes_dlg, 0,
					Constants.versions[0], changes);
		});
		oferta_layout.setOnClickListener(view -> {
			// Open the offer page
			Uri uri = Uri.parse(WebApi.getOfertaPath(this));
			Intent maps_intent = new Intent(Intent.ACTION_VIEW, uri);
			maps_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(maps_intent);
		});
		policy_layout.setOnClickListener(v -> {
			oldUsername = settings.getString("pref_lgt_login", "");
			// Starts the first-run flow with argument 3 and request code 10004.
			FirstRunActivity.startForResult(this, 3, 10004);
		});

		// Each icon passes its index, 0 to 6, to WebApi.getSocialUrl. An empty URL makes
		// startSocial do nothing.
		v_vk.setOnClickListener(view -> {
			startSocial(WebApi.getSocialUrl(this, 0));
		});

		v_facebook.setOnClickListener(view -> {
			String url = WebApi.getSocialUrl(this, 1);
			// An empty URL means no page is configured, so the tap is ignored.
			if (url.length() != 0) {
				// Open the page in the Facebook app
				Uri uri = Uri.parse(getFacebookUrl(url));
				Intent maps_intent = new Intent(Intent.ACTION_VIEW, uri);
				maps_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(maps_intent);
				} catch (Exception e) {
					// If Facebook app is not installed use the Facebook webpage
					uri = Uri.parse(WebApi.getSocialUrl(this, 1));
					maps_intent = new Intent(Intent.ACTION_VIEW, uri);
					maps_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(maps_intent);
					} catch (Exception e1) {
						CustomTools.ShowToast(this, getString(R.string.app_open_error));
					}
				}
			}
		});

		v_instagram.setOnClickListener(view -> {
			startSocial(WebApi.getSocialUrl(this, 2));
		});
		v_twitter.setOnClickListener(view -> {
			startSocial(WebApi.getSocialUrl(this, 3));
		});

		v_telegram.setOnClickListener(view -> {
			startSocial(WebApi.getSocialUrl(this, 4));
		});

		v_youtube.setOnClickListener(view -> {
			startSocial(WebApi.getSocialUrl(this, 5));
		});

		v_ok.setOnClickListener(view -> {
			startSocial(WebApi.getSocialUrl(this, 6));
		});

	}

    /**
     * Runs only when the stored "Service_start_type" is non-zero. It stops the tracker, then
     * starts it again with event parameter "1".
     */
    private void restartService() {
        // restart tracker
        if (settings.getInt("Service_start_type", 0) != 0) {
            Commons.StopTracker(this, true, Tag, "0");

            StartSettings startSettings = new StartSettings(this, Tag);
            startSettings.setEventParam("1");
            Commons.StartTracker(startSettings);
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, built from pincode_alert. Its title asks for the
     * code of the other domain. Apply hands the typed text to listener.onClick; Cancel calls
     * onCancel. Both then dismiss the dialog.
     */
    public static void enterPincodeDialog(final Activity activity, final OnPincodeInputListener listener) {

		PreferenceManager.getDefaultSharedPreferences(activity);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(activity.getString(WebApi.getDomainPreference(activity).equals(".com") ? R.string.ru_domain_pincode_message : R.string.com_domain_pincode_message));
		
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.pincode_alert, null);
		builder.setView(view);

		final Dialog dialog = builder.create();
		// Back and outside taps cannot close it, so only the two buttons end the dialog.
		dialog.setCancelable(false);

		// Shown before the findViewById calls, because the dialog's content views are attached
		// only once it is shown.
		dialog.show();

		final EditText editname = (EditText) dialog.findViewById(R.id.edit_password);
		final Button btn_apply = (Button) dialog.findViewById(R.id.passwd_sett_button);
		// Starts disabled; the text watcher enables it only while the trimmed input is non-empty.
		btn_apply.setEnabled(false);
		btn_apply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The raw text is passed on untrimmed, so surrounding spaces make an exact
				// comparison fail.
				String pincode = editname.getText().toString();

				listener.onClick(pincode);

				dialog.dismiss();
			}
		});
		
		// Every dismissal, by either button, toggles the keyboard once more.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				try {((InputMethodManager)activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);} catch (Exception e) { e.printStackTrace(); }

			}

		});

		editname.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if (s.toString().trim().length() != 0) {
					btn_apply.setEnabled(true);
				} else
					btn_apply.setEnabled(false);

			}
		});

		Button btn_ignore = (Button) dialog.findViewById(R.id.passwd_cancel_button);
		btn_ignore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onCancel();
				dialog.dismiss();
			}
		});
		editname.requestFocus();
		// SHOW_FORCED raises the keyboard as soon as the dialog opens, with focus already on the
		// field.
		try {((InputMethodManager)activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);} catch (Exception e) { e.printStackTrace(); }

	}
	
	/**
	 * Callbacks of the pincode dialog: onClick receives the entered text, and onCancel reports the
	 * cancel button.
	 */
	public interface OnPincodeInputListener {
		public void onClick(String value);
		public void onCancel();
	}
	
	
	/**
	 * Opens the URL with an ACTION_VIEW intent in a new task. An empty URL is ignored, and a
	 * failure to start shows an error toast.
	 */
	private void startSocial(String s_url) {
		if (s_url.length() != 0) {
			// Open the social network page
			Uri uri = Uri.parse(s_url);
			Intent maps_intent = new Intent(Intent.ACTION_VIEW, uri);
			maps_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(maps_intent);
			} catch (Exception e1) {
				CustomTools.ShowToast(this, getString(R.string.app_open_error));
			}
		}
	}
	// Get the Facebook URL based on the Facebook version installed on the device
	public String getFacebookUrl(String url) {
		PackageManager packageManager = getPackageManager();
		try {
			// Reads the installed app's versionCode. If the package is absent,
			// NameNotFoundException returns the plain URL.
			int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
			if (versionCode >= 3002850) { // newer versions of the Facebook app open the page through facewebmodal
				return "fb://facewebmodal/f?href=" + url;
			} else { // older versions of the Facebook app open the page by its path
				return "fb://page/" + splitUrl(this, url);
			}
		} catch (PackageManager.NameNotFoundException e) {
			return url;
		}
	}

	/**
	 * Get URL suffix (path following ".com/")
	 * @return URL path, the whole URL if it can't be split, or null when the context is null
	 */
	public static String splitUrl(final Context c, final String url) {
		// A null context returns null before the URL is touched.
		if (c == null) {
			return null;
		}
		String u = url;
		try {
			// split takes a regular expression, and only a result of exactly two parts replaces
			// the URL. Zero, one or three parts keep it whole.
			String[] split = url.split(".com/");
			if (split.length == 2) {
				u = split[1];
			}
		} catch (Exception e) {
		}
		return u;
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
		// SplitCompat.installActivity makes resources from on-demand feature modules reachable
		// from this activity.
		SplitCompat.installActivity(this);
	}
}
