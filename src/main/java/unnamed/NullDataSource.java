/*
 * StreamSeeker with no data: seek does nothing, every read returns -1, and each getPosition builds
 * a new FixedSeekTable from fixed values.
 */
package unnamed;

public final class NullDataSource implements StreamSeeker {
    public NullDataSource(byte[] bytes) {
    }

    @Override
    public final void seek(long j) {
    }

    @Override
    public final SeekTable getPosition() {
        return new FixedSeekTable(-9223372036854775807L, 0L);
    }

    @Override
    public final long read(StreamInput input) {
        return -1L;
    }
}
