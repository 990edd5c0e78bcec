/*
 * Recognizes WebP input by peeking at its leading tags, then hands init, read and seek to a
 * SingleTrackExtractor set up for image/webp, which does the extraction. release does nothing, and
 * the two default methods go through StreamExtractorDefaults.
 */
package unnamed;

import java.util.List;

public final class WebpExtractor implements StreamExtractor
{
    /**
     * Four-byte scratch buffer reused for both tag checks.
     */
    public final ByteReader scratch;
    public final SingleTrackExtractor delegate;
    
    public WebpExtractor() {
        this.scratch = new ByteReader(4);
        this.delegate = new SingleTrackExtractor(-1, -1, "image/webp");
    }
    
    @Override
    public List getSniffFailureDetails() {
        return StreamExtractorDefaults.sniffFailureDetails(this);
    }
    
    @Override
    public StreamExtractor getUnderlyingImplementation() {
        return StreamExtractorDefaults.underlyingImplementation(this);
    }
    
    // Expects the "RIFF" tag followed, after the size field, by the "WEBP" tag.
    @Override
    public final boolean sniff(final InputSource input) {
        // Reset before each peek, so readUnsignedInt reads the four freshly peeked bytes from the
        // start of the buffer.
        this.scratch.reset(4);
        final PeekableInputSource source = (PeekableInputSource)input;
        source.peekFully(this.scratch.getData(), 0, 4, false);
        // A mismatch in the first tag returns false without looking further.
        if (this.scratch.readUnsignedInt() != 1380533830L) {
            return false;
        }
        // The four bytes between the tags are skipped without being checked, so any value there is
        // accepted.
        source.advancePeekPosition(4, false);
        this.scratch.reset(4);
        source.peekFully(this.scratch.getData(), 0, 4, false);
        // True only when both tags match, in that order.
        return this.scratch.readUnsignedInt() == 1464156752L;
    }
    
    @Override
    public final void init(final OutputSink output) {
        this.delegate.init(output);
    }
    
    @Override
    public final int read(final InputSource input, final SeekTarget seekTarget) {
        return this.delegate.read(input, seekTarget);
    }
    
    @Override
    public final void seek(final long position, final long timeUs) {
        this.delegate.seek(position, timeUs);
    }
    
    @Override
    public final void release() {
    }
}
