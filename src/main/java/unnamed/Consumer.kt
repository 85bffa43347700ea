package unnamed

/** A value or error handler; being RxJava's Consumer, Observable.subscribe takes it too. */
fun interface Consumer<T> : io.reactivex.functions.Consumer<T>
