/*
 * Wraps one private SharedPreferences file with typed getters and setters for the caller-screen
 * and flash switches, the applied and selected theme values, a data-loaded flag and a GIF name.
 * Each setter writes with apply(), so readers see the new value at once while the disk write
 * happens in the background.
 */
package com.daldenix.screencallerid.themecaller;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPre {

    /**
     * File name and keys; changing any of them makes stored values unreachable, and reads then
     * fall back to the defaults.
     */
    private final String PRIVATE = "PRIVATE";
    private final String CALLER = "CALLER";
    private final String FLASH = "FLASH";
    private final String APPLY_THEME = "APPLY_THEME";
    private final String SELECTED_THEME = "SELECTED_THEME";
    private final String DATA_LOADED = "DATA_LOADED";
    private final String GIF_NAME = "GIF_NAME";

    private SharedPreferences sharedPreferences;
    private Context context;


    public SharedPre(Context context){
        this.context = context;
        sharedPreferences = context.getSharedPreferences(PRIVATE,Context.MODE_PRIVATE);
    }

    /**
     * Defaults to true, so the caller screen counts as on until it is switched off.
     */
    public boolean getCallerScreen(){
        return sharedPreferences.getBoolean(CALLER,true);
    }

    public void setCallerScreen(boolean status){
        // Logs each new status at error level before storing it.
        Log.e("Call"," "+status);
        sharedPreferences.edit().putBoolean(CALLER,status).apply();
    }

    public boolean getFlashScreen(){
        return sharedPreferences.getBoolean(FLASH,false);
    }

    public void setFlashScreen(boolean status){
        sharedPreferences.edit().putBoolean(FLASH,status).apply();
    }

    public int getThemeValue(){
        return sharedPreferences.getInt(APPLY_THEME,0);
    }

    public void setThemeValue(int value){
        sharedPreferences.edit().putInt(APPLY_THEME,value).apply();
    }

    /**
     * Defaults to -3 when no theme index has been stored.
     */
    public int getSelectedThemeIndex(){
        return sharedPreferences.getInt(SELECTED_THEME,-3);
    }

    public void setSelectedThemeIndex(int value){
        sharedPreferences.edit().putInt(SELECTED_THEME,value).apply();
    }

    public boolean getLoadedValue(){
        return sharedPreferences.getBoolean(DATA_LOADED,false);
    }

    public void setLoadedValue(boolean status){
        sharedPreferences.edit().putBoolean(DATA_LOADED,status).apply();
    }

    public String getGifName(){
        return sharedPreferences.getString(GIF_NAME,"");
    }

    public void setGifName(String value){
        sharedPreferences.edit().putString(GIF_NAME,value).apply();
    }

}
