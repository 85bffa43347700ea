package unnamed

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Receives a backend answer on the main thread. Subclassed with a concrete type argument
 * (`object : HttpCallback<HttpResult<X>>()`), which tells HttpManager what to parse the answer into.
 */
abstract class HttpCallback<T> {
    val responseType: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]

    abstract fun onSuccess(response: T)
}
