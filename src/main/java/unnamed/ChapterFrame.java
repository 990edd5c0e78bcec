/*
 * Holds one CHAP entry: an element id, start and end times, start and end offsets, and nested
 * sub-frames. Equality and hashing are value-based, so two frames built from the same data compare
 * equal and hash alike.
 */
package unnamed;

import java.util.Arrays;
import java.util.Objects;

public final class ChapterFrame extends MetadataFrame {

    public final String elementId;
    public final int startTimeMs;
    public final int endTimeMs;
    public final long startOffset;
    public final long endOffset;
    public final MetadataFrame[] subFrames;

    public ChapterFrame(String elementId, int startTimeMs, int endTimeMs, long startOffset, long endOffset, MetadataFrame[] subFrames) {
        super("CHAP");
        this.elementId = elementId;
        this.startTimeMs = startTimeMs;
        this.endTimeMs = endTimeMs;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.subFrames = subFrames;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null) {
            Class cls = obj.getClass();
            Class cls2 = ChapterFrame.class;
            // This is an exact class match rather than instanceof, so an instance of any subclass
            // is never equal to a ChapterFrame.
            if (cls2 == cls) {
                ChapterFrame chapterFrame = (ChapterFrame) obj;
                // Sub-frames are compared element by element with Arrays.equals, and
                // Objects.equals lets two null element ids match.
                if (this.startTimeMs == chapterFrame.startTimeMs && this.endTimeMs == chapterFrame.endTimeMs && this.startOffset == chapterFrame.startOffset && this.endOffset == chapterFrame.endOffset && Objects.equals(this.elementId, chapterFrame.elementId) && Arrays.equals(this.subFrames, chapterFrame.subFrames)) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        String str = this.elementId;
        // 527 is 17 * 31, the usual seed-times-multiplier start for a 31-based hash chain.
        int i = this.startTimeMs + 527;
        long j = this.startOffset;
        long j2 = this.endOffset;
        // Offsets contribute only their low 32 bits, and sub-frames are left out of the hash.
        // Frames that are equal still hash alike.
        return ((((((i * 31) + this.endTimeMs) * 31) + ((int) j)) * 31) + ((int) j2)) * 31 + str.hashCode();
    }
}
