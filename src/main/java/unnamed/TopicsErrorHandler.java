/*
 * Recovers from a failed topics request: the throwable is reported unsampled or sampled depending
 * on the flag, each under its own tag. It then returns an already completed result holding an
 * empty topics list, so the caller continues instead of failing.
 */
package unnamed;

public final class TopicsErrorHandler implements AsyncErrorHandler {
    public static final TopicsErrorHandler INSTANCE = new TopicsErrorHandler();

    @Override
    public final PendingResult handleError(Object obj) {
        Throwable th = (Throwable) obj;
        TopicsFlag topicsFlag = Flags.TOPICS_UNSAMPLED_LOGGING;
        if (((Boolean) ConfigCache.getInstance().get(topicsFlag)).booleanValue()) {
            ErrorReporter.getReporter().reportUnsampled(th, "GetTopicsApiWithRecordObservationActionHandlerUnsampled");
        } else {
            ErrorReporter.getReporter().reportSampled(th, "GetTopicsApiWithRecordObservationActionHandler");
        }
        return FutureResults.immediate(new TopicsResult(ListValidator.empty()));
    }
}
