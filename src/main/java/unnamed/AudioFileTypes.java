/*
 * Classifies audio files by name and by the native player's tag type. getTypeByName maps a file
 * extension to a numeric type, with 0 for unknown, and the lossy, lossless and decodable checks
 * read that number. isPlayableAudio combines the name-based type with JFilePlayer.getTagType. The
 * file-type numbers and the tag-type numbers are separate scales, so the same value means
 * different things in getTypeByName and in isSupportedTagType.
 */
package unnamed;

import com.selneria.jetaudio.JFilePlayer;

import java.io.File;

public class AudioFileTypes {
    public static boolean isPlayableAudio(String path) {
        int typeByName = getTypeByName(path);
        boolean accepted = true;
        // Only the mp3 family (1), ogg/oga (2), the mp4 family (3) and flac (6) count here, so
        // ".wav" (type 5) does not; names whose extension starts with ".aif" are let in just
        // below.
        boolean knownType = typeByName == 3 || typeByName == 2 || typeByName == 1 || typeByName == 6;
        String extension = UrlUtils.getFileExtension(path, true).toLowerCase();
        if (extension.startsWith(".aif")) {
            knownType = true;
        }
        // A ".dsf" file skips the name check when extended formats are supported; every other
        // name, and ".dsf" without that support, keeps the result of the name check.
        if (!FeatureFlags.isExtendedFormatSupported() || !extension.equals(".dsf")) {
            accepted = knownType;
        }
        if (!accepted) {
            return false;
        }
        return isSupportedTagType(JFilePlayer.getTagType(path));
    }

    public static boolean isPlayableAudioSafe(String path) {
        try {
            // Any exception from the path checks or from the native tag lookup is reported as not
            // playable rather than thrown.
            return UrlUtils.isLocalPath(path) && isPlayableAudio(path);
        } catch (Exception unused) {
            return false;
        }
    }

    public static boolean isSupportedTagType(int tagType) {
        // Tag type 8 is accepted only when extended formats are supported, and 2 and 4 are never
        // accepted here, although the tag editor handles them.
        if (tagType == 1 || tagType == 3 || tagType == 5 || tagType == 6 || tagType == 7) {
            return true;
        }
        return FeatureFlags.isExtendedFormatSupported() && tagType == 8;
    }

    // The tag editor takes the files whose tags jaudiotagger or the engine's tag writer can write
    public static boolean isTagEditable(String path) {
        int type = JFilePlayer.getTagType(path);
        return isAudioTaggerType(type) || isNativeTagType(type);
    }

    /**
     * Tag types (JFilePlayer.getTagType) that the tag editor reads and writes with jaudiotagger:
     * 1 ID3, 2 ASF, 3 MP4, 5 RIFF/AIFF, 6 FLAC, 7 Ogg, 8 DSD.
     */
    public static boolean isAudioTaggerType(int type) {
        return type == 1 || type == 2 || type == 3 || type == 5 || type == 6 || type == 7 || type == 8;
    }

    /**
     * Tag type 4 (APE tags: ape, mpc, wv, tta) goes through the engine's tag reader and writer.
     */
    public static boolean isNativeTagType(int type) {
        return type == 4;
    }

    /**
     * Directories give -1, which no type check below accepts; files are classified by name alone,
     * so a file with a matching name gets a type even if it does not exist.
     */
    public static int getFileType(File file) {
        if (file.isDirectory()) {
            return -1;
        }
        return getTypeByName(file.getName());
    }

    public static int getTypeByName(String name) {
        if (name != null) {
            int dot = name.lastIndexOf(".");
            // Requiring the dot at index 1 or later makes a name with no dot, or a bare ".flac"
            // whose only dot is first, return 0; the substring runs to the end, so "a.b/c" yields
            // ".b/c", which matches nothing.
            if (dot >= 1) {
                // Example: "Song.MP3" gives ".mp3", so the key ".mp3;" is found in the mp3 list
                // and the result is 1.
                String extension = name.substring(dot).toLowerCase();
                // the extension followed by ';' is looked up in each type's pattern list
                String extensionKey = extension + ";";
                if ("*.wav;*.wave;*.w64;*.au;*.snd;*.aif;*.aiff;".indexOf(extensionKey) >= 0) {
                    return 5;
                }
                if ("*.mp3;*.mp2;*.mp1;".indexOf(extensionKey) >= 0) {
                    return 1;
                }
                if ("*.wma;".indexOf(extensionKey) >= 0) {
                    return 4;
                }
                if ("*.ogg;*.oga;".indexOf(extensionKey) >= 0) {
                    return 2;
                }
                if ("*.opus;".indexOf(extensionKey) >= 0) {
                    return 15;
                }
                if ("*.webm;".indexOf(extensionKey) >= 0) {
                    return 16;
                }
                if ("*.flac;".indexOf(extensionKey) >= 0) {
                    return 6;
                }
                if ("*.m4a;*.m4r;*.m4b;*.mp4;".indexOf(extensionKey) >= 0) {
                    return 3;
                }
                if ("*.ape;".indexOf(extensionKey) >= 0) {
                    return 7;
                }
                if ("*.mpc;*.mpp;*.mp+;".indexOf(extensionKey) >= 0) {
                    return 8;
                }
                if ("*.tta;".indexOf(extensionKey) >= 0) {
                    return 9;
                }
                if ("*.wv;".indexOf(extensionKey) >= 0) {
                    return 10;
                }
                if ("*.amf;*.ams;*.dbm;*.dmf;*.dsm;*.far;*.mdl;*.med;*.mod;*.mt2;*.mtm;*.okt;*.ptm;*.s3m;*.stm;*.ult;*.umx;*.xm;*.669;*.it;".indexOf(extensionKey) >= 0) {
                    return 11;
                }
                if ("*.mid;*.rmi;*.kar;*.midi;".indexOf(extensionKey) >= 0) {
                    return 14;
                }
                if ("*.spx;".indexOf(extensionKey) >= 0) {
                    return 13;
                }
                if ("*.aac;*.amr;*.awb;".indexOf(extensionKey) >= 0) {
                    return 12;
                }
                if ("*.dsf;*.dff;".indexOf(extensionKey) >= 0) {
                    return 17;
                }
            }
        }
        return 0;
    }

    /**
     * Types 1 to 4 (mp3, ogg, mp4, wma) count as lossy and 5 to 17 as lossless; 0 and -1 are
     * neither, so isKnownType is false for them.
     */
    public static boolean isLossyType(int type) {
        return type >= 1 && type <= 4;
    }

    public static boolean isLosslessType(int type) {
        return type >= 5 && type <= 17;
    }

    public static boolean isKnownType(int type) {
        return isLossyType(type) || isLosslessType(type);
    }

    public static boolean isDecodable(String path) {
        if (path == null) {
            return false;
        }
        int typeByName = getTypeByName(path);
        // Only aac/amr/awb (12), module (11) and MIDI (14) names are rejected; an unknown name
        // (type 0) is still reported as decodable.
        return (typeByName == 12 || typeByName == 11 || typeByName == 14) ? false : true;
    }
}
