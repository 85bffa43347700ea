package unnamed;

/**
 * Holds a value that may be null and runs an action only when it is not. of and ofNullable are
 * the same: neither throws on null.
 */
public final class NullableWrapper<T> {

    public interface Action<T> {
        void accept(T value);
    }

    private final T value;

    private NullableWrapper(T value) {
        this.value = value;
    }

    public static <T> NullableWrapper<T> of(T value) {
        return new NullableWrapper<>(value);
    }

    public static <T> NullableWrapper<T> ofNullable(T value) {
        return of(value);
    }

    public void ifPresent(Action<? super T> action) {
        if (value != null) {
            action.accept(value);
        }
    }

    public void executeIfPresent(Action<? super T> action) {
        ifPresent(action);
    }
}
