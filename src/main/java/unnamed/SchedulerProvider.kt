/*
 * Supplies RxJava schedulers: the shared I/O pool, and one main-thread scheduler that posts each
 * task to the main Looper's queue.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executor

/** The schedulers the app's RxJava chains run on. */
object SchedulerProvider {
    private val mainThread = Schedulers.from(Executor { Handler(Looper.getMainLooper()).post(it) })

    @JvmStatic
    fun io(): Scheduler = Schedulers.io()

    @JvmStatic
    fun mainThread(): Scheduler = mainThread
}
