package unnamed;

/**
 * Media ids of the Android Auto browse tree. A category id is the category name, '/' and a value,
 * e.g. "__BY_ALBUM__/12" or "__BY_FOLDER__//storage/Music"; the bare name ("__BY_ALBUM__") stands
 * for the whole category. A playable item appends '|' and its item id: "__BY_ALBUM__/12|345",
 * "__BY_PLAYLIST__/-4|$3", "__BY_FOLDER__//storage/Music|__FOLDER_PLAY_ALL__".
 * Category names hold no '/', so the value is everything after the first '/', slashes included;
 * the item id is everything after the first '|'.
 */
public class MediaIdHelper {
    private static final char CATEGORY_SEPARATOR = '/';
    private static final char LEAF_SEPARATOR = '|';

    public static String createCategoryId(String category, String value) {
        return category + CATEGORY_SEPARATOR + value;
    }

    public static String createMediaId(String itemId, String parentMediaId) {
        return parentMediaId + LEAF_SEPARATOR + itemId;
    }

    /**
     * The category value of a category or item id, or null for a bare category name.
     */
    public static String getCategoryValue(String mediaId) {
        int leaf = mediaId.indexOf(LEAF_SEPARATOR);
        String categoryId = leaf < 0 ? mediaId : mediaId.substring(0, leaf);
        int separator = categoryId.indexOf(CATEGORY_SEPARATOR);
        return separator < 0 ? null : categoryId.substring(separator + 1);
    }

    /**
     * The item id of a playable item's id, or null for a category id.
     */
    public static String getItemId(String mediaId) {
        int leaf = mediaId.indexOf(LEAF_SEPARATOR);
        return leaf < 0 ? null : mediaId.substring(leaf + 1);
    }
}
