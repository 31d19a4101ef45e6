/*
 * Builds the preference list from the preference XML, rooted at the key the host activity passes
 * for nested screens, and attaches click handlers to known keys. These handlers open the privacy
 * page, compose bug-report, suggestion or service-request emails, open the store listing, and
 * close the host activity. The host activity is captured in onAttach, and onViewCreated loads the
 * default shared preferences and theme, then paints the list background to match. The change
 * listener is registered only between onResume and onPause.
 */
package com.i.am.karnevale.subify.subscription.manager.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.i.am.karnevale.subify.subscription.manager.R;
import com.i.am.karnevale.subify.subscription.manager.themeChanger.ThemeChangerHelper;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Captured in onAttach. Click handlers use it as the Context for colours and package info, and
     * to start and finish activities.
     */
    private Activity myActivity;
    private SharedPreferences myPrefs;
    ThemeChangerHelper themeChangerHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        myActivity=getActivity();

    }

    /**
     * myPrefs is assigned in onViewCreated, which runs before onResume. Registering here and
     * unregistering in onPause ties the listener to visibility.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Set up a listener whenever a key changes
        myPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister the listener
        myPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loaded here rather than in onAttach, so it is ready before onResume registers the
        // listener on it.
        myPrefs = PreferenceManager.getDefaultSharedPreferences(myActivity);
        themeChangerHelper= new ThemeChangerHelper(myActivity);
        // getListView returns the list that PreferenceFragmentCompat builds for the preferences,
        // and it only exists once the view does.
        if(getView() != null) {
            getListView().setVerticalScrollBarEnabled(false);
            getListView().setBackgroundColor(Color.TRANSPARENT);
            // Same background colours SettingActivity uses for the status bar, chosen by the same
            // resolved theme code.
            if(themeChangerHelper.getWhichTheme()==ThemeChangerHelper.THEME_DARK) {
                getListView().setBackgroundColor(ContextCompat.getColor(myActivity,R.color.colorBlueBackground));

            }else{
                getListView().setBackgroundColor(ContextCompat.getColor(myActivity,R.color.colorWhiteBackground));
            }
        }
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // A null rootKey shows the top-level screen; a key set by
        // SettingActivity.onPreferenceStartScreen shows only that nested screen. findPreference
        // returns null for keys outside the shown screen, so each null check below attaches a
        // handler only where its preference is present.
        setPreferencesFromResource(R.xml.preference, rootKey);

        Preference legalPref= findPreference("pref_legal_key");
        if(legalPref!=null) {
            legalPref.setOnPreferenceClickListener(preference -> {

                // Returning true from a click listener marks the click as handled.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/subify/privacy.html")));
                return true;
            });
        }

        Preference bugReportPref= findPreference("KEY_BUG_REPORT");
        if(bugReportPref!=null) { bugReportPref.setOnPreferenceClickListener(preference -> {
            // Starts empty so the email can still be sent when the version lookup fails.
            String crashMail="";
            // If the package info lookup fails, crashMail stays empty and the email still opens,
            // with a blank body.
            try {
                // Flags of 0 request the basic package info, which is enough to read versionName.
                String versionName = myActivity.getPackageManager().getPackageInfo(myActivity.getPackageName(), 0).versionName;
                // The body leaves blank lines for the user's description, then appends the Android
                // release, app version, device brand and model for debugging.
                crashMail = "Hey there Sam,\n\nI would like to report the following issue/issues:-\n\n\n\n\n\n\n"+"Device & Build Version - Used For Debugging\n" +
                        "Device OS: Android("+ Build.VERSION.RELEASE+")\n"+" App Version "+versionName+"\n Device: "+ Build.BRAND +", " + Build.MODEL ;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type asks for apps that handle email messages.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mailbox.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Bug Report - Subify - Subscription Manager ");
            intent.putExtra(Intent.EXTRA_TEXT,   crashMail);


            // createChooser shows a picker titled with the given text, even if a default email app
            // is set.
            myActivity.startActivity(Intent.createChooser(intent, "Send Bug Report"));
            return true;
        });}

        Preference suggestionPref= findPreference("KEY_SUGGESTIONS");
        if(suggestionPref!=null) { suggestionPref.setOnPreferenceClickListener(preference -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mailbox.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Suggestions - Subify - Subscription Manager");
            // The prefilled body ends with a bullet so the user can continue the list.
            intent.putExtra(Intent.EXTRA_TEXT, "Hey Sam,\n\nThese are some of my suggestions to help improve\nSubify - Subscription Manager:-\n\n\n• " );

            myActivity.startActivity(Intent.createChooser(intent, "Send Suggestions"));
            return true;
        });}

        Preference serviceRequestPref= findPreference("KEY_SERVICE_REQUEST");
        if(serviceRequestPref!=null) { serviceRequestPref.setOnPreferenceClickListener(preference -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mailbox.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Service Request - Subify - Subscription Manager");
            intent.putExtra(Intent.EXTRA_TEXT, "Hey Sam,\n\nI would like to request the following Services be added to \nSubify - Subscription Manager:-\n\n\n• " );

            myActivity.startActivity(Intent.createChooser(intent, "Send Request"));
            return true;
        });}

        Preference ratePref= findPreference("KEY_REVIEW");
        if(ratePref!=null) { ratePref.setOnPreferenceClickListener(preference -> {
            String appPackageName = myActivity.getPackageName();
            try {
                // A market URI opens the store app for the running package. If no app can handle
                // it, ActivityNotFoundException falls back to the web listing with the same
                // package id.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            return true;
        });}

        Preference exitPref= findPreference("PREF_KEY_EXIT");
        if(exitPref!=null) { exitPref.setOnPreferenceClickListener(preference -> {
            // overridePendingTransition must follow finish to apply to it. Finishing here skips
            // SettingActivity.onBackPressed, so no interstitial is shown.
            myActivity.finish();
            myActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        });}
    }
}
