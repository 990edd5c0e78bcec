/*
 * Posts request outcomes to a Handler's thread by wrapping each one in a DeliveryRunnable.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Executor;

public final class ResponseDelivery {
    public final Executor executor;

    public ResponseDelivery(Handler handler) {
        this.executor = new HandlerExecutor(this, handler);
    }

    public final void postResponse(Request request, Response response, Runnable runnable) {
        // Marked delivered before posting, so the request counts as delivered even before the
        // runnable runs on the handler thread.
        request.markDelivered();
        request.addMarker("post-response");
        HandlerExecutor handlerExecutor = (HandlerExecutor) this.executor;
        handlerExecutor.handler.post(new DeliveryRunnable(request, response, runnable));
    }

    public final void postError(Request request, Failure failure) {
        request.addMarker("post-error");
        // Errors are not marked delivered and carry no follow-up runnable.
        Response error = Response.error(failure);
        HandlerExecutor handlerExecutor = (HandlerExecutor) this.executor;
        handlerExecutor.handler.post(new DeliveryRunnable(request, error, null));
    }
}
