/*
 * Holds app-wide constants: Intent and Bundle keys, ad settings, the default paint, emoji picker
 * and emoji view sizes, and navigation analytics names.
 */
package com.galderio.blackout;

import android.graphics.Color;

public class Constants {
    public static final String IMAGE_URI_KEY = "image_uri";

    public static final boolean ENABLE_ADS = true;
    public static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static final String GOOGLE_PLAY_APP_URI = "https://play.google.com/store/apps/details?id=com.galderio.blackout";
    /**
     * The Bundle key under which CanvasSettingsDialogFragment reads its PaintSettings.
     */
    public static final String ARGUMENT_KEY_PAINTSETTINGS = "selectedPaint";
    public static final int DEFAULT_STROKE_WIDTH = 30;
    public static final int DEFAULT_STROKE_COLOR = Color.YELLOW;
    public static final int EMOJI_SELECTOR_COLUMNS_COUNT = 5;
    public static final int EMOJI_SELECTOR_ICON_WIDTH = 200;
    /**
     * An emoji view starts 400 wide, which lies inside the 250 to 800 range.
     */
    public static final int EMOJI_VIEW_MIN_WIDTH = 250;
    public static final int EMOJI_VIEW_MAX_WIDTH = 800;
    public static final int EMOJI_VIEW_INIT_WIDTH = 400;


    public static class EventCategory {
        public static final String NAVIGATION = "Navigation";
    }

    public static class NavigationActions {
        public static final String ABOUT_CLICKED = "AboutClicked";
        public static final String SETTINGS_CLICKED = "SettingsClicked";
        public static final String RECOMMEND_CLICKED = "RecommendClicked";
        public static final String RATE_APP_CLICKED = "RateAppClicked";
    }
}
