/*
 * Shows one of four first-run screens, chosen by the "flag" intent extra: language and country
 * selection, a welcome text that records a device id, a privacy-policy page with a consent
 * checkbox, or a device notice with an instructions link. onCreate reads the flag and wires the
 * views for that mode. The shared agree button then writes that mode's choices into the default
 * SharedPreferences and finishes. Country entries come from DeviceViewModel's LiveData or from a
 * two-entry fallback list, and setCountry picks the initial one. The static launch and
 * startForResult helpers start the activity after a 100 ms delay, and onCreate sets RESULT_OK with
 * the flag echoed back.
 */
package com.app.rtt.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.os.ConfigurationCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.lgtlogin.DeviceViewModel;
import com.app.realtimetracker.Activity_Instructions;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.rtt.wear.WearViewModel;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.gson.Gson;
import com.lib.customtools.Country;
import com.lib.customtools.CustomTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirstRunActivity extends AppCompatActivity {
	public static final int FLAG_COUNTRY_SCREEN = 0;
	public static final int FLAG_FIRST_SCREEN = 1;
	public static final int FLAG_SETTINGS_SCREEN = 2;
	public static final int FLAG_POLICY = 3;
	private final String Tag = "FirstRunActivity";
	public static final int IMEI_REQUEST = 5000;

	private int gapWidthPx = 40;
	/**
	 * Stays FLAG_FIRST_SCREEN when the intent has no extras. If extras exist but lack "flag",
	 * getInt returns 0, which selects the country screen.
	 */
	private int flag = 1;

	private AppCompatSpinner langSpinner;
	private AppCompatSpinner countrySpinner;
	private ArrayAdapter<String> langAdapter;
	private Button agreeButton;
	private Button manualButton;
	private TextView descripton;
	private TextView header;
	private ProgressBar progressBar;

	private DeviceViewModel viewModel;

	private ScrollView countryLayout;
	private WebView webView;
	private CheckBox policyCheck;

	private SharedPreferences settings;

	/**
	 * Guards the language listener so that it only writes a preference after setLangSpinner has
	 * installed the adapter and the initial selection.
	 */
	private boolean isLangSelected = false;
	/**
	 * Language index from Commons.initLocale, treated as 1-based: the spinner shows position
	 * langType - 1, and "pref_language" stores position + 1.
	 */
	private int langType;


	@Override
	protected void attachBaseContext(Context newBase) {
		// The locale-wrapped context is attached before anything else so that resources resolve in
		// the chosen language. SplitCompat then makes split-delivered resources reachable from
		// this activity.
		super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
		SplitCompat.installActivity(this);
	}

	/**
	 * Renders each Country by its display name in both the closed and dropdown views. The row
	 * layout's root must be a TextView, because both methods cast the inflated view directly.
	 */
	public class CountryAdapter extends ArrayAdapter<Country>{
		private List<Country> objects;
		private Context context;
		private int resId;
		public CountryAdapter(Context context, int resource, List<Country> objects) {
			super(context, resource, objects);
			this.objects = objects;
			this.context = context;
			resId = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context,resId,null);
			}

			TextView text = (TextView)convertView;
			if (text!=null) {
				text.setText(this.objects.get(position).getCountry());
			}

			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context,resId,null);
			}

			TextView text = (TextView)convertView;
			if (text!=null) {
				text.setText(this.objects.get(position).getCountry());
			}

			return convertView;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		langType = Commons.initLocale(this);
		setContentView(R.layout.first_run_activity_layout);
		settings = PreferenceManager.getDefaultSharedPreferences(this);

		descripton = findViewById(R.id.description);
		header = findViewById(com.lorvito.updater.R.id.header);
		agreeButton = findViewById(R.id.agree_button);
		manualButton = findViewById(R.id.manual_button);
		webView = findViewById(com.lorvito.updater.R.id.webview);
		policyCheck = findViewById(R.id.check_policy);
		progressBar = findViewById(com.lorvito.updater.R.id.progress);
		countryLayout = findViewById(R.id.country_lang_layout);
		if (getIntent()!=null && getIntent().getExtras()!=null) {
			flag = getIntent().getExtras().getInt("flag");
		}
		// Only these two modes get a language spinner. In the others langSpinner stays null, and
		// later null checks rely on that.
		if (flag == FLAG_COUNTRY_SCREEN) {
			langSpinner = findViewById(R.id.lang_spinner);
		} else if (flag == FLAG_FIRST_SCREEN) {
			langSpinner = findViewById(R.id.lang1_spinner);
			RelativeLayout langLayout = findViewById(R.id.lang1_layout);
			langLayout.setVisibility(View.VISIBLE);
		}
		countrySpinner = findViewById(R.id.country_spinner);

		agreeButton.setOnClickListener((View.OnClickListener) view -> {
			if (flag == FLAG_COUNTRY_SCREEN) {
				// The language is stored as a 1-based string, so position 0 is saved as "1".
				settings.edit()
						.putString("pref_language", String.valueOf(langSpinner.getSelectedItemPosition()+1))
						.commit();
				if (countrySpinner!=null && countrySpinner.getAdapter()!=null) {
					settings.edit()
							.putString("pref_country", ((Country) countrySpinner.getAdapter().getItem(countrySpinner.getSelectedItemPosition())).getCode())
							.commit();
				}
				else {
					// Страна по умолчанию - Россия
					settings.edit()
							.putString("pref_country", "ru")
							.commit();
				}
				finish();
			} else if (flag == FLAG_FIRST_SCREEN) {
				// ANDROID_ID is stored under "pref_imei" only when it is non-empty; otherwise any
				// earlier value is kept.
				String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				if (android_id!=null && !android_id.equals("")) {
					settings.edit()
							.putString("pref_imei", android_id)
							.commit();
				}
				finish();
			} else if (flag == FLAG_POLICY) {
				// The checkbox state is saved before the dialog opens, so an unchecked box is
				// stored as false even if the user then cancels.
				settings.edit()
						.putBoolean("privacy_policy", policyCheck.isChecked())
						.commit();
				if (!policyCheck.isChecked()) {
					AlertDialog.Builder  dialog = new AlertDialog.Builder(this);
					dialog.setTitle(R.string.warning_title);
					dialog.setMessage(R.string.policy_dialog_message);
					dialog.setPositiveButton(getString(R.string.agree_button), (dialog1, id) -> {
						// Any value other than 0, including the -1 returned when the key is
						// missing, stops the tracker before finishing.
						if (settings.getInt("Service_start_type", -1)!=0) {
							// Служба работает в обычном режиме. Нужно остановить
							Commons.StopTracker(this,false,"FirstRunActivity","1");
							CustomTools.ShowToast(getApplicationContext(), getString(R.string.policy_service_stop));
						}
						finish();
					});
					dialog.setNegativeButton(getString(com.lorvito.updater.R.string.cancel), (dialog12, id) -> {
					});
					dialog.show();
				} else {
					finish();
				}
			} else {
				finish();
			}
		});

		if (flag == FLAG_COUNTRY_SCREEN) {
			// страны
			descripton.setVisibility(View.GONE);
			countryLayout.setVisibility(View.VISIBLE);
			// The ViewModel survives configuration changes, so the list may already be loaded. In
			// that case it is applied directly and the saved spinner position is restored.
			viewModel = new ViewModelProvider(this).get(DeviceViewModel.class);
			viewModel.getCountryList().observe(this, countries -> {
				if (progressBar!=null) {
					progressBar.setVisibility(View.GONE);
				}
				setCountry(countries);
			});
			setLangSpinner(savedInstanceState);
			// When offline, passing null makes setCountry fall back to its two built-in entries.
			if (!CustomTools.haveNetworkConnection(this, "FirstRunActivity")) {
				setCountry(null);
			} else {
				if (viewModel.getCountryList().getValue()==null || viewModel.getCountryList().getValue().size()==0) {
					progressBar.setVisibility(View.VISIBLE);
					viewModel.loadCountries(false);
				} else {
					setCountry(viewModel.getCountryList().getValue());
					if (savedInstanceState!=null) {
						countrySpinner.setSelection(savedInstanceState.getInt("country"));
					}
				}
			}
		} else if (flag == FLAG_FIRST_SCREEN) {
			// When no platform is set, or it equals the app's own domain, the platform's display
			// name is used instead.
			String monitoring = WebApi.getMonitoringPlatform(this, "");
			if (monitoring.equals("") || monitoring.equalsIgnoreCase(WebApi.getDomain(this))) {
				monitoring = WebApi.getMonitoringPlatformName(this);
			}
			setLangSpinner(savedInstanceState);
			String domain = monitoring;
			// Only the main domain becomes a link. Html.fromHtml together with LinkMovementMethod
			// makes the anchor tappable.
			if (WebApi.equalMainDomain(monitoring)) {
				domain = "<a href=\"" + WebApi.getHttpsDomainPath(this)+ "\"><big>" + monitoring + "</big></a>";
			}
			descripton.setText(Html.fromHtml(getString(R.string.first_run_dialog_message, getString(com.lib.logger.R.string.app_name), domain)));
			descripton.setMovementMethod(LinkMovementMethod.getInstance());
		} else if (flag == FLAG_POLICY) {
			header.setText(R.string.policy_title);
			header.setTextSize(16);
			webView.setVisibility(View.VISIBLE);
			webView.setBackgroundColor(getResources().getColor(com.lorvito.updater.R.color.colorScreenSubCard));
			progressBar.setVisibility(View.VISIBLE);
			// The policy asset depends on the locale and the saved country. With a Russian locale
			// and country "ru" or "by" (the default is "ru"), ru_policy.html loads; any other
			// country picks the *_est_* variant.
			if (Commons.getCurrentLocale(this).equalsIgnoreCase("ru")) {
				if (settings.getString("pref_country", "ru").equalsIgnoreCase("ru") ||
						settings.getString("pref_country", "ru").equalsIgnoreCase("by")) {
					webView.loadUrl("file:///android_asset/ru_policy.html");
				} else {
					webView.loadUrl("file:///android_asset/ru_est_policy.html");
				}
			} else {
				if (settings.getString("pref_country", "ru").equalsIgnoreCase("ru") ||
						settings.getString("pref_country", "ru").equalsIgnoreCase("by")) {
					webView.loadUrl("file:///android_asset/en_policy.html");
				} else {
					webView.loadUrl("file:///android_asset/en_est_policy.html");
				}
			}
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
					Uri uri = request.getUrl();
					// contains("http") matches both http and https. Such links open in an external
					// viewer and return true so the WebView does not load them; other schemes keep
					// the default handling.
					if (uri.getScheme().contains("http")) {
						Intent intent= new Intent(Intent.ACTION_VIEW, uri);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						return true;
					}
					return super.shouldOverrideUrlLoading(view, request);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
					super.onPageFinished(view, url);
				}
			});
			descripton.setVisibility(View.GONE);
			// Each toggle sends a "set_params" wear message whose payload is JSON such as
			// {"privacy_policy":true}.
			policyCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
				Map<String, Boolean> params = new HashMap<>();
				params.put("privacy_policy", isChecked);
				String param = params.size()!=0? new Gson().toJson(params) : "";
				if (params.size()!=0) {
					Commons.sendWearMesasage(this, new WearViewModel.WearMesssage("set_params", param),"FirstRunActivity");
				}
			});
			// This is called after the listener is attached, so restoring a saved true also sends
			// a wear message, because the box changes from its unchecked default.
			policyCheck.setChecked(settings.getBoolean("privacy_policy", false));
			policyCheck.setVisibility(View.VISIBLE);
			agreeButton.setText(R.string.ready_button);
		} else {
			// настройки a7
			manualButton.setVisibility(View.VISIBLE);
			manualButton.setOnClickListener(v -> {
				Intent intent = new Intent(this, Activity_Instructions.class);
				// On API 26 and above the a8 instruction page and title are used; below it, the a7
				// versions.
				if (Build.VERSION.SDK_INT >= 26) {
					intent.putExtra("page", "file:///android_asset/" + getString(R.string.intstr_a8_file));
				} else {
					intent.putExtra("page", "file:///android_asset/" + getString(R.string.intstr_a7_file));
				}
				startActivity(intent);
			});
			header.setText(R.string.external_gps_alert_title);
			String device = Build.VERSION.SDK_INT >= 26 ? getString(R.string.pref_a8_info_title) : getString(R.string.pref_a7_info_title);
			descripton.setText(getString(R.string.first_run_dialog_message1, device));
		}

		// 0 is FLAG_COUNTRY_SCREEN.
		if (flag==0) {
			agreeButton.setText(R.string.ready_button);
		}

		// This API 23–28 range matches the one in which onActivityResult reads the IMEI for
		// IMEI_REQUEST.
		if (flag==1 && Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT <= 28) {
			agreeButton.setText(com.lorvito.updater.R.string.next);
		}

		// Обработчик для выбора языка
		if (langSpinner!=null) {
			langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
					if (isLangSelected) {
						// The currently applied language sits at position 0 when langType is 1,
						// otherwise at position 1. Only a different position is saved and triggers
						// a recreate. Example: with langType 2, picking position 0 stores "1" and
						// recreates the activity.
						if ((langType == 1 ? 0 : 1) != position) {
							settings.edit()
									.putString("pref_language", String.valueOf(position + 1))
									.commit();
							CustomTools.recreateActivityCompat(FirstRunActivity.this);
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {

				}
			});
		}

		// The result is set up front, so every way of closing, including back, returns RESULT_OK
		// with the flag.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("flag", flag);
		setResult(Activity.RESULT_OK, resultIntent);
	}

	/**
	 * Does nothing when the current mode has no language spinner. A saved "lang" index takes
	 * priority over the locale default.
	 */
	private void setLangSpinner(Bundle savedInstanceState) {
		if (langSpinner!=null) {
			langAdapter = new ArrayAdapter<>(this, R.layout.spinner_row, this.getResources().getStringArray(R.array.language_values));
			langSpinner.setAdapter(langAdapter);
			if (savedInstanceState != null) {
				langSpinner.setSelection(savedInstanceState.getInt("lang"));
			} else {
				langSpinner.setSelection(langType - 1);
			}
			isLangSelected = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (langSpinner!=null) {
			// These "lang" and "country" keys are read back in setLangSpinner and onCreate.
			outState.putInt("lang", langSpinner.getSelectedItemPosition());
		}
		if (countrySpinner!=null) {
			outState.putInt("country", countrySpinner.getSelectedItemPosition());
		}
	}

	/**
	 * Chooses the initial country in this order: code matching "pref_country", an entry marked
	 * current when nothing is saved, a system-locale match in lists longer than two, a
	 * language-based pick, and finally position 0.
	 */
	private void setCountry(ArrayList<Country> countries) {
		int countryPos = -1;

		String country = settings.getString("pref_country", "");
		if (countries!=null && countries.size()!=0) {
			Logger.v(Tag, "Country list is not empty.", false);
			int pos = 0;
			for (Country item : countries) {
				// With a saved code only code matches count, and isCurrent is ignored. Both
				// branches stop at the first hit.
				if (country.length() !=0 ) {
					if (item.getCode().equalsIgnoreCase(country)) {
						countryPos = pos;
						break;
					}
				} else {
					if (item.isCurrent()) {
						countryPos = pos;
						break;
					}
				}
				pos++;
			}
		}
		// Обработка ошибок
		if (countries==null) {
			Logger.v(Tag, "Country list: list is null. Create new list", false);
			countries = new ArrayList<>();
		}
		// An empty or missing list is replaced by two entries, ru at index 0 and en at index 1,
		// which the language-based choice below depends on.
		if (countries.size()==0) {
			Logger.v(Tag, "Country list: add 2 countries.", false);
			countries.add(new Country("ru","Russia",null, null));
			countries.add(new Country("en","United Kingdom",null, null));
		}

		if (country.length() ==0 ) {
			// Uses the system's primary locale country in lower case, e.g. "GB" becomes "gb", so
			// it can be compared with country codes.
			country = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getCountry().toLowerCase();
		}
		Logger.v(Tag, "Locale: " + country, false);
		if (countryPos == -1) {
			// Страна не определена
			if (countries.size() > 2) {
				int pos = 0;
				for (Country item : countries) {
					if (item.getCode().equalsIgnoreCase(country)) {
						countryPos = pos;
					}
					pos++;
				}
			} else {
				if (langType == 1) {
					countryPos = 0;
				} else {
					countryPos = 1;
				}
			}
		}
		if (countryPos == -1) {
			countryPos = 0;
		}

		Logger.v(Tag, "Country list: set position to " + countryPos, false);
		// The application context is used for inflation, so rows are not themed by this activity.
		CountryAdapter countryAdapter = new CountryAdapter(getApplicationContext(), R.layout.spinner_row, countries);
		countrySpinner.setAdapter(countryAdapter);
		countrySpinner.setSelection(countryPos);
	}

	@Override
	public void onBackPressed() {
		// On the country screen, back opens a confirmation dialog instead of closing. Apply saves
		// language and country as the agree button does, edit just dismisses, and quit sets
		// "select_country_dialog" and finishes without saving.
		if (flag==FLAG_COUNTRY_SCREEN) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.warning_title)
					.setMessage(getString(R.string.setcountry_message,
									langSpinner!=null ?  (String)langSpinner.getSelectedItem() : "",
									countrySpinner!=null && countrySpinner.getSelectedItem()!=null ? ((Country)countrySpinner.getSelectedItem()).getCountry() : ""))
					.setPositiveButton(com.lorvito.sheduler.R.string.apply, (dialog1, id) -> {
						settings.edit()
								.putString("pref_language", String.valueOf(langSpinner.getSelectedItemPosition()+1))
								.commit();
						settings.edit()
								.putString("pref_country", countrySpinner.getAdapter()!=null ? ((Country) countrySpinner.getAdapter().getItem(countrySpinner.getSelectedItemPosition())).getCode() : "ru")
								.commit();
						finish();
					})
					.setNegativeButton(R.string.edit_button, null)
					.setNeutralButton(R.string.quit_button, (dialog13, id) -> {
						settings.edit().putBoolean("select_country_dialog", true).commit();
						finish();
					});
			dialog.show();
		} else {
			// On the policy page, back first steps through the WebView's history before leaving
			// the activity.
			if (webView!=null && webView.getVisibility() == View.VISIBLE &&
					webView.canGoBack()) {
				webView.goBack();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On API 23–28 the IMEI is read when READ_PHONE_STATE is granted, otherwise ANDROID_ID.
		// Outside that range nothing is stored, and the activity finishes in every case.
		if (requestCode == IMEI_REQUEST) {
			if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT <= 28) {
				String imei;
				if (CustomTools.check_permission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
					imei = Commons.getImei(this);
				} else {
					imei = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
				}
				if (imei != null && !imei.equals("")) {
					settings.edit()
							.putString("pref_imei", imei)
							.commit();
				}
			}
			finish();
		}
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this must run on a thread with a
	 * Looper, normally the main thread. The launcher then delivers the result to its registered
	 * callback.
	 */
	public static void launch(Context activity, int flag, ActivityResultLauncher<Intent> launcher) {
		new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
											Intent activityIntent = new Intent(activity, FirstRunActivity.class);
											activityIntent.putExtra("flag", flag);
											launcher.launch(activityIntent);
											}
										}, 100);
	}

	public static void startForResult(Activity activity, int flag, int request) {
		new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
											Intent activityIntent = new Intent(activity, FirstRunActivity.class);
											activityIntent.putExtra("flag", flag);
											// A fade-in and fade-out animation pair is passed as
											// the activity options.
											Bundle bndlanimation = ActivityOptions.makeCustomAnimation(activity, android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
											activity.startActivityForResult(activityIntent, request, bndlanimation);
											}
										}, 100);
	}

	/**
	 * This overload delivers the result to the fragment's own onActivityResult rather than to its
	 * host activity.
	 */
	public static void startForResult(Fragment activity, int flag, int request) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent activityIntent = new Intent(activity.getContext(), FirstRunActivity.class);
				activityIntent.putExtra("flag", flag);
				Bundle bndlanimation = ActivityOptions.makeCustomAnimation(activity.getContext(), android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
				activity.startActivityForResult(activityIntent, request, bndlanimation);
			}
		}, 100);
	}
}
