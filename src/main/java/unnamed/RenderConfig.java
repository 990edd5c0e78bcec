/*
 * Holds a fixed set of rendering settings in public final fields, each set once by the
 * constructor. The float loadFactor argument is kept in scale.
 */
package unnamed;

public final class RenderConfig {
    public final int ins;
    public final RenderFormat format;
    public final int initialCapacity;
    public final int limit;
    public final int type;
    public final int index;
    public final float scale;
    public final int inverseMask;
    public final int bb;
    public final int transferThreshold;
    public final int deoptimizationThreshold;
    public final int output;
    public final int rewriting;

    /**
     * Parameter order differs from field order: output and rewriting come before loadFactor here.
     */
    public RenderConfig(RenderConfigBuilder builder, int ins, RenderFormat format, int input, int initialCapacity, int limit, int observers, int type, int index, int output, int rewriting, float loadFactor, int inverseMask, int bb, int transferThreshold, int deoptimizationThreshold) {
        this.ins = ins;
        this.format = format;
        this.initialCapacity = initialCapacity;
        this.limit = limit;
        this.type = type;
        this.index = index;
        this.scale = loadFactor;
        this.inverseMask = inverseMask;
        this.bb = bb;
        this.transferThreshold = transferThreshold;
        this.deoptimizationThreshold = deoptimizationThreshold;
        this.output = output;
        this.rewriting = rewriting;
    }
}
