package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Background work in the manner of AsyncTask: doInBackground runs on a worker thread of a shared
 * pool, onProgressUpdate and onPostExecute (or onCancelled) run on the main Looper. onPreExecute
 * runs on the thread that calls execute.
 *
 * The static execute methods run a Task: its doInBackground on a worker thread, then its
 * onPostExecute on the main Looper with the result. With a Context, a progress dialog is shown
 * until the result is reported.
 */
public abstract class AsyncRunner<Params, Progress, Result> {

    /** A job for the static execute methods. */
    public interface Task {
        /** Runs on a worker thread. */
        boolean doInBackground();

        /** Runs on the main thread with the value doInBackground returned. */
        void onPostExecute(boolean result);
    }

    // A pool rather than one serial thread: some tasks start other tasks and wait for them
    // with get() from inside doInBackground.
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private volatile boolean cancelled = false;
    private volatile Future<Result> future;

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params... params);

    public void onProgressUpdate(Progress... values) {
    }

    public void onPostExecute(Result result) {
    }

    public void onCancelled() {
    }

    public void onCancelled(Result result) {
        onCancelled();
    }

    /** Hook that some subclasses call at the end of doInBackground; the base has nothing to do. */
    public void finishBackground() {
    }

    /** Hook that some subclasses override; the base has nothing to do. */
    public void citrus() {
    }

    public final AsyncRunner<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        FutureTask<Result> task = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                return doInBackground(params);
            }
        }) {
            @Override
            protected void done() {
                Result result = null;
                try {
                    result = get();
                } catch (Exception ex) {
                    // cancelled before or while running, or doInBackground threw: no result
                }
                final Result value = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled) {
                            onCancelled(value);
                        } else {
                            onPostExecute(value);
                        }
                    }
                });
            }
        };
        future = task;
        executor.execute(task);
        return this;
    }

    public final void publishProgress(final Progress... values) {
        if (cancelled) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    onProgressUpdate(values);
                }
            }
        });
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        return future == null || future.cancel(mayInterruptIfRunning);
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    /**
     * Runs task without a dialog. flag is passed by the callers, but its meaning is unknown; it
     * has no effect.
     */
    public static void execute(boolean flag, final Task task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                try {
                    result = task.doInBackground();
                } finally {
                    final boolean value = result;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            task.onPostExecute(value);
                        }
                    });
                }
            }
        });
    }

    /** Runs task with a progress dialog on context, dismissed before task.onPostExecute. */
    public static void execute(Context context, boolean flag, final Task task) {
        final SaveProgressDialog dialog = new SaveProgressDialog(context);
        dialog.setMessage("");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.showDialog();
        execute(flag, new Task() {
            @Override
            public boolean doInBackground() {
                return task.doInBackground();
            }

            @Override
            public void onPostExecute(boolean result) {
                dialog.dismissSafely();
                task.onPostExecute(result);
            }
        });
    }
}
