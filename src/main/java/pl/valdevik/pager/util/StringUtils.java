package pl.valdevik.pager.util;

public class StringUtils {

    /**
     * Null, empty and whitespace-only texts are blank.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }
}
