/*
 * Keeps the purchase state of each plugin in static flags for the life of the process.
 * loadPurchases must run first: it opens an encrypted preference store once, reads every flag from
 * it once, and picks the store SKU names for this build. The is... getters combine a flag with the
 * premium bundle flag and FeatureFlags switches. The set... methods change a flag and write it
 * back through savePurchase.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.HashSet;
import java.util.Set;

public class AdsUtils {
    /**
     * Each plugin id is also the preference key under which that plugin's purchase is stored.
     */
    public static String xtalSoundPluginId = "plugin_XTALSound";
    public static String am3dEnhancerPluginId = "plugin_Am3DEnhancer";
    public static String maxxEnhancerPluginId = "plugin_MaxxEnhancer";
    public static String visualizationPluginId = "plugin_Visualization_1";
    public static String cloudPluginId = "plugin_Cloud";
    public static String premiumPluginId = "plugin_Premium";
    public static String adUnlockerPluginId = "plugin_AdUnlocker";
    public static String uiUnlockerPluginId = "plugin_UIUnlocker";
    public static String soundUnlockerPluginId = "plugin_SoundUnlocker";
    public static String widgetUnlockerPluginId = "plugin_WidgetUnlocker";
    public static String pebbleUnlockerPluginId = "plugin_PebbleUnlocker";
    /**
     * A stored value is purchaseInfoPrefix followed by one of these two; isPurchased accepts only
     * purchasedValue.
     */
    public static String purchasedValue = "ok_purchased_plugin_yes";
    public static String notPurchasedValue = "no_not_purchased_plugin";
    public static boolean purchaseEnabled = true;
    /**
     * Defaults for the full version; loadPurchases replaces them with the _basic names otherwise.
     */
    public static String bgvSku = "bgv_plugin_v1";
    public static String xtalSku = "xtal_plugin_v1";
    public static String am3dSku = "am3d_plugin_v1";
    public static String maxxSku = "maxx_plugin_v1";
    public static String visSku = "vis_plugin_v1";
    public static String cloudSku = "cloud_plugin_v1";
    public static String premiumSku = "premium_bundle_v1";
    public static String pebbleSku = "pebble_unlocker_plugin_v1";
    /**
     * False until loadPurchases reads the store or a setter changes them; the getters below read
     * these flags, never the store.
     */
    public static boolean bongioviPurchased = false;
    public static boolean xtalPurchased = false;
    public static boolean am3dPurchased = false;
    public static boolean maxxPurchased = false;
    public static boolean visPurchased = false;
    public static boolean cloudPurchased = false;
    public static boolean premiumPurchased = false;
    public static boolean adPurchased = false;
    public static boolean uiPurchased = false;
    public static boolean soundPurchased = false;
    public static boolean widgetPurchased = false;
    public static boolean pebblePurchased = false;

	/**
	 * Null until the first loadPurchases; isPurchased and savePurchase both go through it.
	 */
	public static SecurePreferences store;
    public static SharedPreferences sharedPrefs;
    /**
     * Once true, loadPurchases no longer re-reads the store, so for the rest of the process the
     * flags change only through the setters.
     */
    public static boolean loaded = false;


    // Placeholder salt for the preference cipher
    public static final byte[] encryptionSalt = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Built once, and only when FeatureFlags.limitsSkus() holds; later SKU or flag changes do not
     * rebuild it.
     */
    public static Set<String> availableSkus = null;

    public static String bongioviDpsPluginId = "plugin_BongioviDPS";


    public static String purchaseInfoPrefix = "JAD_INAPP_PURCHASE_INFO:";


    /**
     * Takes the stored string (empty when the key is missing), requires the prefix, and compares
     * the rest to verOkValue ignoring case. For example, prefix + "OK_PURCHASED_PLUGIN_YES"
     * matches purchasedValue, prefix + notPurchasedValue does not, and a missing key gives false.
     * Any exception, including a null store before loadPurchases, also yields false.
     */
    public static boolean isPurchased(String pluginId, String verOkValue) {
        try {
            String key = pluginId;
            String val = AdsUtils.store.getString(key, "");

            if (!val.startsWith(purchaseInfoPrefix))
                return false;

            String verStr = val.substring(purchaseInfoPrefix.length());
            if (verStr.equalsIgnoreCase(verOkValue))
                return true;

        } catch (Exception exc) {
        }
        return false;
    }

    /**
     * Can be called repeatedly: the store is created and the flags are read only once, while the
     * SKU renaming below runs on every call and sets the same values each time.
     */
    public static void loadPurchases(Context context) {
        if (store == null) {
            // The store is encrypted with a key bound to this device and package
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + Build.SERIAL;
            // Android's default shared preferences use this same file name for the package.
            sharedPrefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
            store = new SecurePreferences(sharedPrefs, new PreferenceCipher(encryptionSalt, context.getPackageName(), deviceId));
        }
        if (store != null && !loaded) {
            // Each flag is read from the key equal to its plugin id.
            bongioviPurchased = isPurchased(bongioviDpsPluginId, purchasedValue);
            xtalPurchased = isPurchased(xtalSoundPluginId, purchasedValue);
            am3dPurchased = isPurchased(am3dEnhancerPluginId, purchasedValue);
            maxxPurchased = isPurchased(maxxEnhancerPluginId, purchasedValue);
            visPurchased = isPurchased(visualizationPluginId, purchasedValue);
            cloudPurchased = isPurchased(cloudPluginId, purchasedValue);
            premiumPurchased = isPurchased(premiumPluginId, purchasedValue);
            adPurchased = isPurchased(adUnlockerPluginId, purchasedValue);
            uiPurchased = isPurchased(uiUnlockerPluginId, purchasedValue);
            soundPurchased = isPurchased(soundUnlockerPluginId, purchasedValue);
            widgetPurchased = isPurchased(widgetUnlockerPluginId, purchasedValue);
            pebblePurchased = isPurchased(pebbleUnlockerPluginId, purchasedValue);

            // Logged after every flag is read, since logInventory reports the getters built on
            // them.
            logInventory(context);
            loaded = true;
        }
        // Only bgv, xtal and am3d have v2 names; the other SKUs keep their v1 _basic names in both
        // cases.
        if (!FeatureFlags.isFullVersion()) {
            if (FeatureFlags.usesV2Skus()) {
                bgvSku = "bgv_plugin_v2_basic";
                xtalSku = "xtal_plugin_v2_basic";
                am3dSku = "am3d_plugin_v2_basic";
            } else {
                bgvSku = "bgv_plugin_v1_basic";
                xtalSku = "xtal_plugin_v1_basic";
                am3dSku = "am3d_plugin_v1_basic";
            }
            maxxSku = "maxx_plugin_v1_basic";
            visSku = "vis_plugin_v1_basic";
            cloudSku = "cloud_plugin_v1_basic";
            premiumSku = "premium_bundle_v1_basic";
            pebbleSku = "pebble_unlocker_plugin_v1_basic";
        }
        // Filled after the renaming above, so outside the full version the set holds the _basic
        // names. The ad and UI unlocker SKUs are added as fixed names.
        if (FeatureFlags.limitsSkus()) {
            if (availableSkus == null) {
                availableSkus = new HashSet<String>();
                if (FeatureFlags.isAm3dAvailable())
                    availableSkus.add(am3dSku);

                if (FeatureFlags.isMaxxAvailable())
                    availableSkus.add(maxxSku);

                if (FeatureFlags.isBgvAvailable())
                    availableSkus.add(bgvSku);

                if (FeatureFlags.isXtalAvailable())
                    availableSkus.add(xtalSku);

                if (FeatureFlags.isVisualizationAvailable())
                    availableSkus.add(visSku);

                if (FeatureFlags.isCloudAvailable())
                    availableSkus.add(cloudSku);

                if (FeatureFlags.isAdUnlockerAvailable(context))
                    availableSkus.add("adunlocker_plugin_v1_basic");
                if (FeatureFlags.isUiUnlockerAvailable(context))
                    availableSkus.add("ui_unlocker_plugin_v1_basic");
            }
        }
    }

    /**
     * The premium bundle unlocks am3d, bgv, xtal, visualization and cloud; it does not count for
     * maxx or the unlockers.
     */
    public static boolean isAm3dPurchased() {
        return am3dPurchased || premiumPurchased;
    }

    /**
     * disablesAdUnlocker wins over everything else, including isAllUnlocked.
     */
    public static boolean isAdUnlockerPurchased(Context context) {
        if (FeatureFlags.disablesAdUnlocker()) {
            return false;
        }
        if (isAllUnlocked(context))
            return true;
        return adPurchased;
    }

    public static boolean isBgvPurchased() {
        return bongioviPurchased || premiumPurchased;
    }

    /**
     * With includesPremiumPlugins, cloud, visualization and xtal report purchased whatever the
     * flags hold.
     */
    public static boolean isCloudPurchased()
    {
        if (FeatureFlags.includesPremiumPlugins())
            return true;
        return cloudPurchased || premiumPurchased;
    }

    /**
     * Only the maxx flag counts here; premium does not.
     */
    public static boolean isMaxxAvailable() {
        return maxxPurchased;
    }

    /**
     * Pebble and the sound, UI and widget unlockers are true whenever isAllUnlocked is, and so is
     * the ad unlocker unless it is disabled.
     */
    public static boolean isPebbleAvailable(Context context) {
        if (isAllUnlocked(context))
            return true;
        return pebblePurchased;
    }

    /**
     * True if either the ad or the UI unlocker counts as owned under the rules of their getters.
     */
    public static boolean isAdOrUiAvailable(Context context) {
        return isAdUnlockerPurchased(context) || isUiUnlockerPurchased(context);
    }

    public static boolean isSoundUnlockerPurchased(Context context) {
        if (isAllUnlocked(context))
            return true;
        return soundPurchased;
    }

    public static boolean isUiUnlockerPurchased(Context context) {
        if (isAllUnlocked(context))
            return true;
        return uiPurchased;
    }

    public static boolean isVisualizationPurchased() {
        if (FeatureFlags.includesPremiumPlugins())
            return true;
        return visPurchased || premiumPurchased;
    }

    public static boolean isWidgetUnlockerPurchased(Context context) {
        if (isAllUnlocked(context))
            return true;
        return widgetPurchased;
    }

    public static boolean isXtalPurchased() {
        if (FeatureFlags.includesPremiumPlugins())
            return true;
        return xtalPurchased || premiumPurchased;
    }

    /**
     * Basic tier means none of the five premium-covered plugins is owned. When
     * includesPremiumPlugins holds, xtal, visualization and cloud already report true, so the
     * result is false unless forcesBasicTier holds.
     */
    public static boolean isBasicTier(Context context) {
        if (FeatureFlags.forcesBasicTier())
            return true;

        return !isAm3dPurchased() &&
                !isBgvPurchased() &&
                !isXtalPurchased() &&
                !isVisualizationPurchased() &&
                !isCloudPurchased();
    }

    // No external plugin app is known to this build, so none is ever found installed.
    public static boolean isPluginInstalled(Context context) {
        return false;
    }

    /**
     * Without billing every unlocker counts as unlocked; with billing, only the full version does.
     */
    public static boolean isAllUnlocked(Context context) {
        if (FeatureFlags.usesBilling(context))
            return FeatureFlags.isFullVersion();
        return true;
    }

    /**
     * Calls loadPurchases first so the store exists, then writes prefix + verOkValue under the
     * plugin id and commits. Exceptions are swallowed, so a failed write goes unreported.
     */
    public static void savePurchase(Context context, String pluginId, String verOkValue) {
        try {
            String key = pluginId;

            loadPurchases(context);

            String val = purchaseInfoPrefix + verOkValue;

            AdsUtils.store.putString(key, val);
            AdsUtils.store.commit();

        } catch (Exception exc) {
        }
    }

    /**
     * The in-memory flag is set first. A false value is stored as notPurchasedValue rather than by
     * removing the key, and isPurchased reads it back as false. The setters below follow the same
     * pattern.
     */
    public static void setBgvPurchased(Context context, boolean unlocked) {
        bongioviPurchased = unlocked;
        if (unlocked)
            savePurchase(context, bongioviDpsPluginId, purchasedValue);
        else
            savePurchase(context, bongioviDpsPluginId, notPurchasedValue);
    }

    public static void setXtalPurchased(Context context, boolean unlocked)
    {
        xtalPurchased = unlocked;
        if (unlocked)
            savePurchase(context, xtalSoundPluginId, purchasedValue);
        else
            savePurchase(context, xtalSoundPluginId, notPurchasedValue);
    }

    public static void setAm3dPurchased(Context context, boolean unlocked) {
        am3dPurchased = unlocked;
        if (unlocked)
            savePurchase(context, am3dEnhancerPluginId, purchasedValue);
        else
            savePurchase(context, am3dEnhancerPluginId, notPurchasedValue);
    }

    public static void setUiUnlockerPurchased(Context context, boolean unlocked) {
        uiPurchased = unlocked;
        if (unlocked)
            savePurchase(context, uiUnlockerPluginId, purchasedValue);
        else
            savePurchase(context, uiUnlockerPluginId, notPurchasedValue);
    }

    public static void setMaxxPurchased(Context context, boolean unlocked) {
        maxxPurchased = unlocked;
        if (unlocked)
            savePurchase(context, maxxEnhancerPluginId, purchasedValue);
        else
            savePurchase(context, maxxEnhancerPluginId, notPurchasedValue);
    }

    public static void setVisualizationPurchased(Context context, boolean unlocked) {
        visPurchased = unlocked;
        if (unlocked)
            savePurchase(context, visualizationPluginId, purchasedValue);
        else
            savePurchase(context, visualizationPluginId, notPurchasedValue);
    }

    public static void setSoundUnlockerPurchased(Context context, boolean unlocked) {
        soundPurchased = unlocked;
        if (unlocked)
            savePurchase(context, soundUnlockerPluginId, purchasedValue);
        else
            savePurchase(context, soundUnlockerPluginId, notPurchasedValue);
    }

    public static void setWidgetUnlockerPurchased(Context context, boolean unlocked) {
        widgetPurchased = unlocked;
        if (unlocked)
            savePurchase(context, widgetUnlockerPluginId, purchasedValue);
        else
            savePurchase(context, widgetUnlockerPluginId, notPurchasedValue);
    }

    public static void setCloudPurchased(Context context, boolean unlocked) {
        cloudPurchased = unlocked;
        if (unlocked)
            savePurchase(context, cloudPluginId, purchasedValue);
        else
            savePurchase(context, cloudPluginId, notPurchasedValue);

    }

    public static void setPremiumPurchased(Context context, boolean unlocked) {
        premiumPurchased = unlocked;
        if (unlocked)
            savePurchase(context, premiumPluginId, purchasedValue);
        else
            savePurchase(context, premiumPluginId, notPurchasedValue);

    }

    public static void setAdUnlockerPurchased(Context context, boolean unlocked) {
        adPurchased = unlocked;
        if (unlocked)
            savePurchase(context, adUnlockerPluginId, purchasedValue);
        else
            savePurchase(context, adUnlockerPluginId, notPurchasedValue);
    }

    public static void setPebbleUnlockerPurchased(Context context, boolean unlocked) {
        pebblePurchased = unlocked;
        if (unlocked)
            savePurchase(context, pebbleUnlockerPluginId, purchasedValue);
        else
            savePurchase(context, pebbleUnlockerPluginId, notPurchasedValue);
    }

    /**
     * Reports the effective getters as 1 or 0, so premium, includesPremiumPlugins and
     * isAllUnlocked are reflected, not just the raw stored flags.
     */
    public static void logInventory(Context context) {
        String log = String.format("IAB: QueryInventory info: BGV(%d), XTAL(%d), AM3D(%d), MAXX(%d), " +
                        "VIS(%d), CLOUD(%d), AD(%d), UI(%d), Pebble(%d)",
                isBgvPurchased() ? 1 : 0,
                isXtalPurchased() ? 1 : 0,
                isAm3dPurchased() ? 1 : 0,
                isMaxxAvailable() ? 1 : 0,
                isVisualizationPurchased() ? 1 : 0,
                isCloudPurchased() ? 1 : 0,
                isAdUnlockerPurchased(context) ? 1 : 0,
                isUiUnlockerPurchased(context) ? 1 : 0,
                isPebbleAvailable(context) ? 1 : 0);
        Logger.log(log);
    }
}
