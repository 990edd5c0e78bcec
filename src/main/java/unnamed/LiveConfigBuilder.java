/*
 * Collects a target offset, a minimum offset and a playback speed for a LiveConfig, starting
 * either from fixed values or from a copy of an existing LiveConfig. Its setters return the same
 * builder so calls can be chained.
 */
package unnamed;

public final class LiveConfigBuilder {
    public long targetOffset;
    public float playbackSpeed;
    public long minOffset;

    public
    LiveConfigBuilder() {
        // These starting values are the same ones that setMinOffset and setPlaybackSpeed accept
        // outside their normal ranges, so an untouched value passes the checks if it is assigned
        // again.
        this.targetOffset = -9223372036854775807L;
        this.playbackSpeed = -3.4028235E38F;
        this.minOffset = -9223372036854775807L;
    }

    public final
    long getTargetOffset() {
        return this.targetOffset;
    }


    public final
    LiveConfigBuilder
    setPlaybackSpeed(
            final float f
    ) {
        // Accepts only speeds above zero or the constructor's starting value, so 0 or any other
        // negative speed fails the check.
        Assertions.checkArgument(f > 0.0F || f == -3.4028235E38F);
        this.playbackSpeed = f;
        return this;
    }

    public final
    LiveConfigBuilder
    setMinOffset(
            final long j
    ) {
        Assertions.checkArgument(j >= 0L || j == -9223372036854775807L);
        this.minOffset = j;
        return this;
    }

    public final
    LiveConfigBuilder
    setTargetOffset(
            final long j
    ) {
        this.targetOffset = j;
        return this;
    }

    public final
    LiveConfig
    build() {
        return new LiveConfig(this, null);
    }

    public final
    long getMinOffset() {
        return this.minOffset;
    }

    public final
    float getPlaybackSpeed() {
        return this.playbackSpeed;
    }

    public LiveConfigBuilder(LiveConfig config, byte[] ignored) {
        this.targetOffset = config.targetOffset;
        this.playbackSpeed = config.playbackSpeed;
        this.minOffset = config.minOffset;
    }
}
