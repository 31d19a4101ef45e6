/*
 * Resolves the app theme from a saved preference int, defaulting to auto, and in auto mode from
 * the night-mode bits of the current configuration. setTheme applies the matching style to the
 * context, and getWhichTheme returns the same decision as a light or dark code, so callers apply
 * the style first and query afterwards for colours. Both methods read the preference on every
 * call.
 */
package com.i.am.karnevale.subify.subscription.manager.themeChanger;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.preference.PreferenceManager;

import com.i.am.karnevale.subify.subscription.manager.R;

public class ThemeChangerHelper {
    private final Context myContext;
    /**
     * Saved values under the theme key are 0 for light, 1 for dark and 2 for auto. THEME_DARK is
     * static and the others are per instance, so callers reach dark through the class and light
     * through an instance.
     */
    public static int THEME_DARK=1;
    public int THEME_LIGHT =0;
    public int THEME_AUTO=2;

    public ThemeChangerHelper(Context context){
        this.myContext=context;

    }

    public void setTheme(){
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(myContext);
        int saved_theme_value=sharedPreferences.getInt("PREFERENCE_APP_THEME_KEY",THEME_AUTO);
        // The mask keeps only the night-mode bits, leaving UI_MODE_NIGHT_YES, NO or UNDEFINED.
        int nightModeFlags = myContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        if (saved_theme_value== THEME_LIGHT){
            myContext.setTheme(R.style.Theme_Light);
        } else if (saved_theme_value== THEME_DARK) {

            myContext.setTheme(R.style.Theme_Dark);
        }else if(saved_theme_value== THEME_AUTO){
            switch (nightModeFlags) {
                case Configuration.UI_MODE_NIGHT_YES:
                    myContext.setTheme(R.style.Theme_Dark);
                    break;

                case Configuration.UI_MODE_NIGHT_NO:
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    myContext.setTheme(R.style.Theme_Light);
                    break;
            }
        }

    }
    public int getWhichTheme(){
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(myContext);
        int saved_theme_value=sharedPreferences.getInt("PREFERENCE_APP_THEME_KEY",THEME_AUTO);
        int nightModeFlags = myContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Starting from light means an unknown saved value resolves to light, and the result is
        // only ever 0 or 1, never auto.
        int mTheme=THEME_LIGHT;


        if (saved_theme_value== THEME_LIGHT){
            mTheme=THEME_LIGHT;
        } else if (saved_theme_value== THEME_DARK) {
            mTheme=THEME_DARK;
        }else if(saved_theme_value== THEME_AUTO){
            switch (nightModeFlags) {
                case Configuration.UI_MODE_NIGHT_YES:
                    mTheme=THEME_DARK;
                    break;

                case Configuration.UI_MODE_NIGHT_NO:
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    mTheme=THEME_LIGHT;
                    break;
            }
        }
        return mTheme;
    }

}
