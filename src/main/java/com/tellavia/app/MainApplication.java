/*
 * Application object holding the single Volley request queue, starting the JPush service at
 * launch, and storing two user settings in private SharedPreferences files. One setting is a font
 * size level and the other a night-mode value. The getters turn the font level into concrete sizes
 * for news detail text and for H5 pages.
 */
package com.tellavia.app;

import android.app.Application;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import cn.jpush.android.api.JPushInterface;

public class MainApplication extends Application
{

    static boolean isLoadingData;
    static final String FONT_SIZE = "FONT_SIZE";
    static final String NIGHT_MODEL = "night_model";
    private RequestQueue requestQueue;

    /**
     * The one request queue of the app, so its dispatcher threads start once and serve every
     * request.
     */
    public RequestQueue getRequestQueue()
    {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public void setFontSize(int size)
    {
        // The commit below writes synchronously before returning.
        SharedPreferences sp = getSharedPreferences(FONT_SIZE, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("size", size);
        editor.commit();
    }

    public int getFontSize()
    {
        SharedPreferences sp = getSharedPreferences(FONT_SIZE, MODE_PRIVATE);
        // With nothing stored the level is 1, the middle size.
        return sp.getInt("size", 1);
    }

    public void setNightModel(int model)
    {
        SharedPreferences sp = getSharedPreferences(NIGHT_MODEL, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("model", model);
        editor.commit();
    }

    public int getNightModel()
    {
        SharedPreferences sp = getSharedPreferences(NIGHT_MODEL, MODE_PRIVATE);
        // With nothing stored the value is 0, which MainBaseActivity treats as day mode.
        return sp.getInt("model", 0);
    }

    public int getNewsDetailFontSize()
    {
        int fontSize = getFontSize();
        // Example: the default level 1 gives 38; any level outside 0 to 2 gives 0.
        switch (fontSize) {
            case 0:
                return 21;
            case 1:
                return 38;
            case 2:
                return 55;
            default:
                return 0;
        }
    }

    public int getH5FontSize()
    {
        int fontSize = getFontSize();
        // Level 1 gives 17, and unknown levels give 0.
        switch (fontSize) {
            case 0:
                return 12;
            case 1:
                return 17;
            case 2:
                return 22;
            default:
                return 0;
        }
    }

    @Override public void onCreate()
    {
        super.onCreate();
        // Debug mode is set before init, so the push SDK logs from the start.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }
}
