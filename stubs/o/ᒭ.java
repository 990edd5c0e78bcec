package o;

/**
 * Stand-in for a class of the app's code protector, which is not in these sources.
 * JpMAXXSettingWnd calls its static boolean methods by reflection (as licence and feature checks).
 * The stand-in answers false to each of them and holds no text, so the window takes its "not
 * available" paths. One of the method names it asks for (U+FF65) is not a Java identifier: the
 * method is declared here as U+FF66, and pom.xml renames it to U+FF65 in the compiled class (one
 * byte of its name in the constant pool) during process-classes.
 */
public final class ᒭ {
    private ᒭ() {
    }

    public static boolean ˋ() {
        return false;
    }

    public static boolean ˏ() {
        return false;
    }

    public static boolean ˎ() {
        return false;
    }

    public static boolean ｦ() {
        return false;
    }
}
