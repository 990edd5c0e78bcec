/*
 * A ThreadFactory that names each thread with a fixed prefix and a counter. For example, the first
 * thread is "AdWorker(SCION_TASK_EXECUTOR) #1".
 */
package unnamed;

import java.util.Objects;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * {@link ThreadFactory} that names its threads with a running number.
 */
public final class WorkerThreadFactory implements ThreadFactory {
  public final AtomicInteger threadCount = new AtomicInteger(1);

  /**
   * The argument is only checked for null and is not kept.
   */
  public WorkerThreadFactory(ExecutorConfig executorType) {
    Objects.requireNonNull(executorType);
  }

  @Override
  public final Thread newThread(Runnable r) {

    // getAndIncrement gives concurrent callers distinct numbers, starting from 1.
    int threadNumber = threadCount.getAndIncrement();
    String threadName =
        new StringBuilder(31 + String.valueOf(threadNumber).length())
            .append("AdWorker(")
            .append("SCION_TASK_EXECUTOR")
            .append(") #")
            .append(threadNumber)
            .toString();
    return new Thread(r, threadName);
  }
}
