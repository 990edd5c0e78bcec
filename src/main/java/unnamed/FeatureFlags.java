/*
 * Answers build questions with fixed values: every method here returns a literal, except
 * getPendingIntentFlags, which ORs two PendingIntent flags, getPluginUrl, which reads
 * AdsUtils.cloudPluginId, isPremiumTrackEnabled, which hands back its argument, and prepareMenu,
 * which does nothing. The class keeps no fields, so no state is shared and the methods can be
 * called in any order and from any thread. Several flags come in pairs that state one fact from
 * both sides, so changing one of a pair without its partner leaves callers with contradictory
 * answers.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.view.Menu;

/**
 * Build flags of this edition: the free Google Play build with ads. Every purchase, licence and
 * edition check stays in force (the paid-edition flags are false), and parts that lead into
 * outside services this build cannot reach (Spotify, Kakao, Naver, Dropbox, Box, Google Drive,
 * OneDrive) are off. Context arguments are not needed by any flag and are ignored.
 */
public class FeatureFlags {

    // ---- debug, broadcasts, intents ----

    public static boolean isDebugMode() {
        // Returns false, so branches gated on debug mode are skipped; isTestMode below is false as
        // well, so test paths are skipped too.
        return false;
    }

    public static boolean isTestMode() {
        return false;
    }

    /** App-internal broadcasts go through LocalBroadcastManager. */
    public static boolean useLocalBroadcasts() {
        return true;
    }

    public static int getPendingIntentFlags() {
        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its extras
        // with those of the new intent, and FLAG_IMMUTABLE stops the receiver from filling in the
        // intent; Android 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE from apps that
        // target it, so dropping the second flag makes creating the PendingIntent throw there.
        return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    }

    public static boolean isEnabled() {
        return true;
    }

    // ---- edition, store, ads ----

    /** The paid full edition; this is the free one. */
    public static boolean isFullVersion() {
        // Paired with isFreeVersion below, which returns the opposite; the two must be changed
        // together.
        return false;
    }

    public static boolean isFreeVersion() {
        return true;
    }

    public static boolean isProAvailable(Context context) {
        return false;
    }

    public static boolean usesBilling(Context context) {
        return true;
    }

    public static boolean includesPremiumPlugins() {
        return false;
    }

    public static boolean forcesBasicTier() {
        return false;
    }

    public static boolean usesV2Skus() {
        return false;
    }

    public static boolean limitsSkus() {
        return false;
    }

    public static boolean disablesAdUnlocker() {
        return false;
    }

    public static boolean hasUnlockerPlugin(Context context) {
        return false;
    }

    public static boolean hasFullVisualization() {
        return false;
    }

    /**
     * shouldOfferPurchase, isPurchaseWarningEnabled and isPremiumPromptEnabled below all return
     * true, matching isFullVersion being false.
     */
    public static boolean shouldOfferPurchase(Context context) {
        return true;
    }

    public static boolean isPurchaseWarningEnabled(Context context) {
        return true;
    }

    public static boolean isPremiumPromptEnabled() {
        return true;
    }

    /**
     * Exactly one of isGoogleStore, isAmazonStore and isHuaweiStore returns true; moving to
     * another store means flipping this one and setting that store's flag.
     */
    public static boolean isGoogleStore() {
        return true;
    }

    public static boolean isAmazonStore() {
        return false;
    }

    public static boolean isHuaweiStore() {
        return false;
    }

    /**
     * isAdSupported true and isAdDisabled false state the same fact from both sides;
     * disablesAdUnlocker above is false, so the ad unlocker stays in the offer.
     */
    public static boolean isAdSupported() {
        return true;
    }

    public static boolean isAdDisabled() {
        return false;
    }

    // Plugins this build offers for sale. Whether one was bought is asked of AdsUtils.

    public static boolean isAm3dAvailable() {
        // These say only that a plugin can be bought here; isAm3dEnabled, isBgvEnabled and
        // isXtalEnabled further down are separate flags, which also return true.
        return true;
    }

    public static boolean isBgvAvailable() {
        return true;
    }

    public static boolean isXtalAvailable() {
        return true;
    }

    public static boolean isMaxxAvailable() {
        return true;
    }

    public static boolean isVisualizationAvailable() {
        return true;
    }

    /**
     * True while isCloudEnabled and the four service flags at the end return false; the two are
     * separate answers and neither follows from the other.
     */
    public static boolean isCloudAvailable() {
        return true;
    }

    public static boolean isAdUnlockerAvailable(Context context) {
        return true;
    }

    public static boolean isUiUnlockerAvailable(Context context) {
        return true;
    }

    public static boolean isSoundUnlockerAvailable(Context context) {
        return true;
    }

    public static boolean isWidgetUnlockerAvailable(Context context) {
        return true;
    }

    /** Names the cloud plugin in the dialog that offers it. */
    public static String getPluginUrl() {
        // Returns the AdsUtils.cloudPluginId field itself, read at each call, so it follows
        // whatever that field holds at the time.
        return AdsUtils.cloudPluginId;
    }

    // ---- library browsers ----

    /** Rows are redrawn on a track change only, not on every playback broadcast. */
    public static boolean invalidateOnMetaChangeOnly() {
        return true;
    }

    public static boolean useContentObserver() {
        return true;
    }

    public static boolean shouldNotifyMediaStore() {
        return true;
    }

    public static boolean hasAlbumArtistMenu() {
        return true;
    }

    public static boolean hasComposerMenu() {
        return true;
    }

    public static boolean hasCompilationMenu() {
        return true;
    }

    public static boolean hasArtistAlbumsOption() {
        return true;
    }

    public static boolean isArtistAlbumLinkEnabled() {
        return true;
    }

    public static boolean isGotoHighlight() {
        return true;
    }

    public static boolean isBoldNowPlaying() {
        return true;
    }

    public static boolean isStyledTitleEnabled() {
        return true;
    }

    public static boolean isStyledTitleSelectedEnabled() {
        return true;
    }

    public static boolean supportsNetworkPlaylist() {
        return true;
    }

    public static boolean usePlaylistChooser() {
        return true;
    }

    public static boolean confirmBeforePlayAll() {
        return true;
    }

    public static boolean useBackgroundStart() {
        return true;
    }

    public static boolean isShareEnabled() {
        return true;
    }

    /**
     * isShareEnabled true, this false and isAttachmentBlocked false all state that sharing is
     * allowed; changing one alone leaves them contradicting each other.
     */
    public static boolean isSharingBlocked() {
        return false;
    }

    public static boolean isAttachmentBlocked() {
        return false;
    }

    public static boolean isCopyEnabled() {
        return true;
    }

    /**
     * Paired with isCopyEnabled above: copying is on and copy writes are not disabled.
     */
    public static boolean isCopyWriteDisabled() {
        return false;
    }

    public static boolean isFavoritesEnabled() {
        return true;
    }

    public static boolean isFavoritesForAllEnabled() {
        return true;
    }

    public static boolean isGridLayout() {
        return true;
    }

    public static boolean isNewLayout() {
        return true;
    }

    public static boolean isAlbumHeaderEnabled() {
        return true;
    }

    public static boolean isFilterSupported() {
        return true;
    }

    public static boolean isFeatureEnabled() {
        return true;
    }

    public static boolean isMultiPlayEnabled() {
        return true;
    }

    public static boolean isFastScrollBySpeed() {
        return true;
    }

    public static boolean isAnimationEnabled() {
        return true;
    }

    public static boolean isMergedPlaylistMode() {
        return true;
    }

    public static boolean isPlaylistFileEnabled() {
        return true;
    }

    public static boolean isRenameSheetEnabled() {
        return true;
    }

    public static boolean isDateAddedSupported() {
        return true;
    }

    public static boolean useThemedToolbar() {
        return true;
    }

    public static boolean supportsActionSheet() {
        return true;
    }

    public static boolean isHeaderIconEnabled() {
        return true;
    }

    /** Premium rows show the extra track info only in the full row mode. */
    public static boolean isPremiumTrackEnabled(boolean fullMode) {
        // The only flag whose answer depends on its input.
        return fullMode;
    }

    /**
     * Leaves the menu as given: no items are added, removed or hidden, whatever menu the caller
     * passes.
     */
    public static void prepareMenu(Menu menu) {
    }

    // ---- album art and images ----

    public static boolean canDownloadAlbumArt(Context context) {
        return true;
    }

    public static boolean isAlbumArtDownloadDisabled(Context context) {
        // The inverse of canDownloadAlbumArt above; together with isDownloadRestricted false
        // below, the flags agree that album art may be downloaded.
        return false;
    }

    public static boolean isDownloadRestricted(Context context) {
        return false;
    }

    public static boolean isAlbumArtDownloadEnabled() {
        return true;
    }

    public static boolean isArtistArtDownloadEnabled() {
        return true;
    }

    public static boolean isImageSearchEnabled() {
        return true;
    }

    public static boolean supportsArtistImageSearch() {
        return true;
    }

    public static boolean isAlbumArtPickerEnabled() {
        return true;
    }

    public static boolean useItunesFallback() {
        return true;
    }

    /**
     * False, like isKakaoEnabled and isNaverEnabled below, so of the artwork sources named among
     * these flags only useItunesFallback is on.
     */
    public static boolean useSpotify() {
        return false;
    }

    public static boolean isKakaoEnabled() {
        return false;
    }

    public static boolean isNaverEnabled() {
        return false;
    }

    public static boolean isWebpPreferred() {
        return true;
    }

    public static boolean isBitmapComparisonEnabled() {
        return true;
    }

    public static boolean isStorageAvailable() {
        return true;
    }

    // ---- player ----

    public static boolean isVisualizationSupported() {
        return true;
    }

    /**
     * Paired with isLyricsSupported below, which returns true without reading its Context.
     */
    public static boolean isLyricsDisabled() {
        return false;
    }

    public static boolean isLyricsSupported(Context context) {
        return true;
    }

    public static boolean isBlurEnabled() {
        return true;
    }

    public static boolean isEffectsPanelV2() {
        return true;
    }

    public static boolean isFormatInfoSupported() {
        return true;
    }

    public static boolean isWifiTransferEnabled() {
        return true;
    }

    public static boolean useWhiteBottomPanel() {
        return true;
    }

    public static boolean useRoundedAlbumArt() {
        return true;
    }

    // ---- playback service, notification, widgets ----

    public static boolean supportsShortcuts() {
        return true;
    }

    public static boolean allowsNotificationStyle() {
        return true;
    }

    public static boolean broadcastsProgress() {
        return true;
    }

    public static boolean hidesNotificationClose(Context context) {
        return false;
    }

    public static boolean isStreamingEnabled() {
        return true;
    }

    public static boolean useAsyncPrevious() {
        return true;
    }

    public static boolean useBackgroundCommands() {
        return true;
    }

    public static boolean isAm3dEnabled() {
        return true;
    }

    public static boolean isBgvEnabled() {
        return true;
    }

    public static boolean isXtalEnabled() {
        return true;
    }

    public static boolean usePlayerLaunchActivity() {
        return true;
    }

    /** The widget title gets no "prefix:" in front. */
    public static boolean showTitlePrefix() {
        return false;
    }

    public static boolean useAlbumArtBackground() {
        return true;
    }

    public static boolean useProgressTint() {
        return true;
    }

    public static boolean supportsHideProgress() {
        return true;
    }

    public static boolean supportsIconEntries() {
        return true;
    }

    public static boolean useAlbumArtForTracks() {
        return true;
    }

    public static boolean supportsAutoNetwork() {
        return true;
    }

    // ---- sound effects, formats, text ----

    public static boolean isAdvancedSfxSupported() {
        return true;
    }

    public static boolean isCompanderSupported() {
        return true;
    }

    public static boolean isChromecastSupported() {
        return true;
    }

    public static boolean supportsDop() {
        return true;
    }

    public static boolean isExtendedFormatSupported() {
        return true;
    }

    public static boolean isRemoteTagReadingEnabled() {
        return true;
    }

    public static boolean isRowCacheEnabled() {
        return true;
    }

    public static boolean useAlternateCollation() {
        // False, so LatencyKeyUtil.compareWithCollator does not use CollationCompare, and runs of
        // digits in names are not compared by their number.
        return false;
    }

    // ---- network ----

    public static boolean isNetworkBrowserEnabled() {
        return true;
    }

    public static boolean isServerBrowserEnabled() {
        return true;
    }

    public static boolean isSmbEnabled() {
        return true;
    }

    public static boolean isSmb2Enabled() {
        return true;
    }

    public static boolean useNewSmb1Client() {
        return true;
    }

    public static boolean isWebDavEnabled() {
        // True keeps WebDAV among the network sources; DavServer handles those sessions.
        return true;
    }

    public static boolean isHttpEnabled() {
        return true;
    }

    public static boolean isPcEnabled() {
        return true;
    }

    public static boolean isTpShareEnabled() {
        return true;
    }

    public static boolean isNetworkCacheEnabled() {
        return true;
    }

    public static boolean isServerCacheEnabled() {
        return true;
    }

    /** The user's network cache size setting is used. */
    public static boolean useFixedCacheCount() {
        return false;
    }

    public static boolean isLowMemoryDevice() {
        return false;
    }

    public static boolean isCloudEnabled() {
        // Returns false, and so do isDropboxEnabled, isBoxEnabled, isGdEnabled and isMsEnabled
        // after it, while isCloudAvailable above stays true.
        return false;
    }

    public static boolean isDropboxEnabled() {
        return false;
    }

    public static boolean isBoxEnabled() {
        return false;
    }

    public static boolean isGdEnabled() {
        return false;
    }

    public static boolean isMsEnabled() {
        return false;
    }
}
