/*
 * Maps the theme name held by Config to Android style resource IDs for activities and alert
 * dialogs. getStyleNumber finds that name's position in THEMES_DARK. getStyle and getAlertSyle
 * then use the position to index two parallel style arrays, falling back to the default app or
 * dialog style.
 */
package org.syrovan.utils;

import android.app.Activity;

import org.syrovan.camera.R;
import org.syrovan.config.Config;

public class StyleUtils {
    private static final String TAG = StyleUtils.class.getSimpleName();
    public static final String THEME_DEVICE_DEFAULT_LIGHT = "Device Default Light Theme";
    public static final String THEME_DEVICE_DEFAULT_DARK = "Device Default Dark Theme";
    public static final String THEME_HOLO_LIGHT = "Holo Light Theme";
    public static final String THEME_HOLO_DARK = "Holo Dark Theme";
    public static final String THEME_MATERIAL_LIGHT = "Material Light Theme";
    public static final String THEME_MATERIAL_DARK = "Material Dark Theme";
    public static final String DEFAULT = "Default Theme";

    /**
     * Position in this array is the style number, and entry i pairs with entry i of
     * applicationStyles and dialogStyles; for example, THEME_HOLO_DARK is 2 and selects
     * AppHoloDarkTheme and AlertHoloDarkDialog.
     */
    public static final String THEMES_DARK[] = {
            DEFAULT,
            THEME_DEVICE_DEFAULT_DARK,
            THEME_HOLO_DARK,
            THEME_MATERIAL_DARK};

    public static final String THEMES_LIGHT[] = {
            THEME_DEVICE_DEFAULT_LIGHT,
            THEME_HOLO_LIGHT,
            THEME_MATERIAL_LIGHT};

    /**
     * Parallel to dialogStyles by index, so reordering one array without the other pairs an
     * activity theme with a different dialog style.
     */
    private static int applicationStyles[] = {
            R.style.AppTheme,
            R.style.AppDeviceDarkTheme,
            R.style.AppHoloDarkTheme,
            R.style.AppMaterialDarkTheme,
            R.style.AppDeviceLiteTheme,
            R.style.AppHoloLiteTheme,
            R.style.AppMaterialLiteTheme,
    };

    private static int dialogStyles[] = {
            R.style.AlertAppDialog,
            R.style.AlertDeviceDarkDialog,
            R.style.AlertHoloDarkDialog,
            R.style.AlertMaterialDarkDialog,
            R.style.AlertDeviceLiteDialog,
            R.style.AlertHoloLiteDialog,
            R.style.AlertMaterialLiteDialog,
    };

    public static int getAlertSyle(Activity activity) {
        int style = R.style.AlertAppDialog;

        // The range check keeps any index outside dialogStyles on the default AlertAppDialog
        // instead of throwing.
        int styleNumber = getStyleNumber();
        if ((styleNumber >= 0) && (styleNumber < dialogStyles.length))
            style = dialogStyles[styleNumber];

        return style;
    }

    public static int getStyle(Activity activity) {
        int style = R.style.AppTheme;

        int styleNumber = getStyleNumber();
        if ((styleNumber >= 0) && (styleNumber < applicationStyles.length))
            style = applicationStyles[styleNumber];

        return style;
    }

    /**
     * Searches only THEMES_DARK, so the result is 0 to 3; an unknown or null theme name fails
     * every equals test and gives 0, the DEFAULT position.
     */
    public static int getStyleNumber() {

        String currentTheme = getCurrentThemeName();

        for (int styleNumber = 0; styleNumber < THEMES_DARK.length; styleNumber++) {
            if (THEMES_DARK[styleNumber].equals(currentTheme))
                return styleNumber;
        }
        return 0;
    }

    public static String getThemeName(int theme) {

        if ((theme >= 0) && (theme < THEMES_DARK.length))
            return THEMES_DARK[theme];

        // Out-of-range numbers such as -1 or 4 map to the DEFAULT name.
        return THEMES_DARK[0];
    }

    public static String getCurrentThemeName() {
        return Config.getInstanceThemeName();
    }
}
