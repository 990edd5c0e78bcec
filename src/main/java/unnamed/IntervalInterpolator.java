/*
 * Keeps a set of long bounds and a cached result. The constructor and each setter store new bounds
 * and recompute value through the static interpolate, and getValue returns the cache without
 * recomputing. The fields are passed to interpolate by position, so outputStart, outputEnd and
 * outputSpan fill its start, end and inputStart parameters.
 */
package unnamed;

public final class IntervalInterpolator {
   public final long start;
   public final long end;
   public final long span;
   public long inputStart;
   public long outputStart;
   public long outputEnd;
   public long outputSpan;
   public long value;

   public IntervalInterpolator(long start, long end, long inputStart, long outputStart, long outputEnd, long outputSpan, long minDuration) {
      this.start = start;
      this.end = end;
      this.inputStart = 0L;
      this.outputStart = outputStart;
      this.outputEnd = outputEnd;
      this.outputSpan = outputSpan;
      this.span = minDuration;
      // The initial value passes end as the current time and 0 as the lower bound of the source
      // range.
      this.value = interpolate(end, 0L, outputStart, outputEnd, outputSpan, minDuration);
   }

   // Scales nowMs from the range [scheduledMs, start) into [end, inputStart) and clamps the result.
   public static long interpolate(long nowMs, long scheduledMs, long start, long end, long inputStart, long minDuration) {
      // If the source or target range is narrower than two units, end is returned unchanged, which
      // also avoids dividing by zero.
      if (end + 1L >= inputStart || scheduledMs + 1L >= start) {
         return end;
      }

      long value = (long)((float)(nowMs - scheduledMs) * ((float)(inputStart - end) / (float)(start - scheduledMs)));
      String text = SharedConstants.text;
      // Example: interpolate(50, 0, 100, 1000, 2000, 10) scales by 10 to give 500, then
      // 1000+500-10-25 = 1465, which lies inside [1000, 1999].
      return Math.max(end, Math.min(end + value - minDuration - value / 20L, inputStart - 1L));
   }

   public final void setInput(long inputStart, long outputEnd) {
      this.inputStart = inputStart;
      this.outputEnd = outputEnd;
      this.recalculate();
   }

   public final void setOutput(long outputStart, long outputEnd) {
      this.outputStart = outputStart;
      this.outputSpan = outputEnd;
      this.recalculate();
   }

   public final long getValue() {
      return this.value;
   }

   public final void recalculate() {
      long end = this.end;
      long inputStart = this.inputStart;
      long outputStart = this.outputStart;
      long outputEnd = this.outputEnd;
      long outputSpan = this.outputSpan;
      long span = this.span;
      this.value = interpolate(end, inputStart, outputStart, outputEnd, outputSpan, span);
   }

   public final long getOutputSpan() {
      return this.outputSpan;
   }

   public final long getOutputEnd() {
      return this.outputEnd;
   }

   public final long getStart() {
      return this.start;
   }

   public final long getEnd() {
      return this.end;
   }
}
