package rx.schedulers;

import java.util.concurrent.Executor;

import rx.Scheduler;
import rx.internal.schedulers.EventLoopsScheduler;
import rx.internal.schedulers.GenericScheduledExecutorService;
import rx.internal.schedulers.SchedulerLifecycle;
import rx.internal.util.RxRingBuffer;
import rx.plugins.RxJavaPlugins;

/**
 * Static factory methods for creating Scheduler instances.
 */
public final class Schedulers {
    /**
     * This is built once when the class loads, and the three schedulers are final. A plugin hook
     * must therefore be registered before Schedulers is first used.
     */
    private static final Schedulers INSTANCE = new Schedulers();
    private final Scheduler computationScheduler;
    private final Scheduler ioScheduler;
    private final Scheduler newThreadScheduler;

    private Schedulers() {
        // A non-null scheduler from the plugin hook replaces the default, and null falls back to
        // the built-in one. The io and new-thread fields follow the same rule.
        Scheduler c = RxJavaPlugins.getInstance().getSchedulersHook().getComputationScheduler();
        if (c != null) {
            computationScheduler = c;
        } else {
            computationScheduler = new EventLoopsScheduler();
        }

        Scheduler io = RxJavaPlugins.getInstance().getSchedulersHook().getIOScheduler();
        if (io != null) {
            ioScheduler = io;
        } else {
            ioScheduler = new IoScheduler();
        }

        Scheduler tt = RxJavaPlugins.getInstance().getSchedulersHook().getNewThreadScheduler();
        if (tt != null) {
            newThreadScheduler = tt;
        } else {
            newThreadScheduler = NewThreadScheduler.instance();
        }
    }

    /**
     * This restarts the lifecycle-aware schedulers and the shared pools after shutdown(). Locking
     * on the singleton keeps reset and shutdown from interleaving.
     */
    static void reset() {
        Schedulers s = INSTANCE;
        synchronized (s) {
            // Hook-supplied schedulers that do not implement SchedulerLifecycle are left as they
            // are.
            if (s.computationScheduler instanceof SchedulerLifecycle) {
                ((SchedulerLifecycle)s.computationScheduler).start();
            }
            if (s.ioScheduler instanceof SchedulerLifecycle) {
                ((SchedulerLifecycle)s.ioScheduler).start();
            }
            if (s.newThreadScheduler instanceof SchedulerLifecycle) {
                ((SchedulerLifecycle)s.newThreadScheduler).start();
            }
            GenericScheduledExecutorService.INSTANCE.start();
            RxRingBuffer.SPSC_POOL.start();
            RxRingBuffer.SPMC_POOL.start();
        }
    }

    /**
     * Returns the {@link Scheduler} intended for computational work.
     *
     * @return a {@link Scheduler}
     */
    public static Scheduler computation() {
        return INSTANCE.computationScheduler;
    }

    /**
     * Converts an {@link Executor} into a new Scheduler instance.
     *
     * @param executor
     *            the executor to wrap
     * @return the new Scheduler instance that wraps {@code executor}
     */
    public static Scheduler from(Executor executor) {
        // Each call returns a new instance, and it is not covered by shutdown() or reset().
        return new ExecutorScheduler(executor);
    }

    /**
     * Returns the immediate {@link Scheduler}.
     *
     * @return the immediate Scheduler
     */
    public static Scheduler immediate() {
        // Neither immediate() nor trampoline() is touched by shutdown() or reset().
        return ImmediateScheduler.getInstance();
    }

    /**
     * Returns the {@link Scheduler} intended for IO-bound work.
     *
     * @return a {@link Scheduler}
     */
    public static Scheduler io() {
        return INSTANCE.ioScheduler;
    }

    /**
     * Returns the new-thread {@link Scheduler}.
     *
     * @return the new-thread Scheduler
     */
    public static Scheduler newThread() {
        return INSTANCE.newThreadScheduler;
    }

    /**
     * Shuts down the schedulers and shared pools that support a lifecycle.
     */
    public static void shutdown() {
        // This mirrors reset() in the same order, under the same lock.
        Schedulers s = INSTANCE;
        synchronized (s) {
            if (s.computationScheduler instanceof SchedulerLifecycle) {
                ((SchedulerLifecycle)s.computationScheduler).shutdown();
            }
            if (s.ioScheduler instanceof SchedulerLifecycle) {
                ((SchedulerLifecycle)s.ioScheduler).shutdown();
            }
            if (s.newThreadScheduler instanceof SchedulerLifecycle) {
                ((SchedulerLifecycle)s.newThreadScheduler).shutdown();
            }
            GenericScheduledExecutorService.INSTANCE.shutdown();
            RxRingBuffer.SPSC_POOL.shutdown();
            RxRingBuffer.SPMC_POOL.shutdown();
        }
    }

    /**
     * Creates and returns a {@code TestScheduler}, whose clock is advanced manually.
     *
     * @return a {@code TestScheduler}
     */
    public static TestScheduler test() {
        // Each call returns a new, independent virtual clock starting at zero.
        return new TestScheduler();
    }

    /**
     * Returns the trampoline {@link Scheduler}.
     *
     * @return the trampoline Scheduler
     */
    public static Scheduler trampoline() {
        return TrampolineScheduler.instance();
    }
}
