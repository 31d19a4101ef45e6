/*
 * Hosts the settings screen. It applies the saved or system-derived theme before inflating its
 * layout, colours the status bar and toolbar to match, and places a SettingsFragment in the
 * fragment container on first creation. When that fragment opens a nested preference screen, the
 * activity swaps in a new fragment rooted at the screen's key and pushes it on the back stack.
 * Back presses, including the toolbar's up arrow, go through onBackPressed, which also shows an
 * interstitial ad to non-premium users and applies a fade transition.
 */
package com.i.am.karnevale.subify.subscription.manager.settings;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.i.am.karnevale.subify.subscription.manager.MainActivity;
import com.i.am.karnevale.subify.subscription.manager.R;
import com.i.am.karnevale.subify.subscription.manager.helper.MyHelper;
import com.i.am.karnevale.subify.subscription.manager.themeChanger.ThemeChangerHelper;
import com.i.am.karnevale.subify.subscription.manager.unity.UnityAdsManager;

public class SettingActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback{
    Toolbar toolbar;
    int currentTheme=0;
    FrameLayout frameSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView so the inflated views
        // pick up its attributes. currentTheme keeps the resolved light or dark code for tinting
        // the up indicator further down.
        ThemeChangerHelper th = new ThemeChangerHelper(this);
        th.setTheme();
        currentTheme = th.getWhichTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        //UNITY ADS
        UnityAdsManager.initializeAds(this);

        toolbar = findViewById(R.id.toolbar);
        frameSettings=findViewById(R.id.fragment_container);
        frameSettings.setClickable(false);
        frameSettings.setFocusable(false);
        setSupportActionBar(toolbar);
        //StatusBar Color
        Window window = this.getWindow();
        // Drawing system bar backgrounds and clearing the translucent flag are both needed for
        // setStatusBarColor below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View decor = window.getDecorView();
        // The status bar colour follows the resolved theme, using the same background colours
        // SettingsFragment gives its list, so the bar and the content match.
        if(th.getWhichTheme()==ThemeChangerHelper.THEME_DARK) {
            MyHelper.clearLightStatusBar(this);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorBlueBackground));

        }else{
            MyHelper.setLightStatusBar(decor,this);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhiteBackground));
        }



        // The toolbar passed to setSupportActionBar above supplies this action bar; the null check
        // only guards the calls that follow.
        if(getSupportActionBar()!=null){
            getSupportActionBar().setTitle(R.string.str_settings);
            getSupportActionBar().setElevation(4.0f);


            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // The animated drawable becomes the up indicator and is started once here, so its
            // animation plays when the screen opens.
            AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) ContextCompat.getDrawable(SettingActivity.this, R.drawable.avd_hamburger_menu_to_back_arrow);

            if(drawable!=null) {
                // SRC_ATOP paints the chosen colour over the drawable's opaque pixels only, with
                // one colour for the light theme and another for any other result.
                drawable.clearColorFilter();
                if(currentTheme==th.THEME_LIGHT) {
                    drawable.setColorFilter(Color.parseColor("#282828"), PorterDuff.Mode.SRC_ATOP);
                }else{
                    drawable.setColorFilter(Color.parseColor("#C5C5C5"), PorterDuff.Mode.SRC_ATOP);
                }

                getSupportActionBar().setHomeAsUpIndicator(drawable);
                drawable.start();
            }
        }
        if (frameSettings != null) {
            // On recreation the fragment manager restores the existing fragment and back stack, so
            // adding another here would stack a second copy.
            if (savedInstanceState == null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, new SettingsFragment())
                        .commit();
            }
        }

    }


    /**
     * Called when a nested PreferenceScreen is tapped. Returning true tells the library the
     * navigation is handled, and addToBackStack lets Back return to the parent screen.
     */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {

        // The nested screen's key is the new fragment's root, so it shows that screen.
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, pref.getKey());
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();


        return true;
    }

    @Override
    public void onBackPressed() {
        // super pops a nested screen off the back stack or finishes the activity. The ad check
        // runs after either case, so leaving a nested screen can also show an interstitial.
        super.onBackPressed();
        if(!MainActivity.isPremium){
            UnityAdsManager.showInterstitialAd(this);
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The home item is the up arrow enabled in onCreate. Routing it to onBackPressed gives
            // it the same back-stack, ad and fade behaviour as the system Back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
