package async.core.chain.base;

/**
 * A value passed through steps on the caller's thread. The first exception a step throws skips
 * the later steps and goes to subscribe's error handler.
 */
public class Chain<T> {
	public interface Step<A, B> {
		B apply(A value) throws Exception;
	}

	public interface Handler<A> {
		void handle(A value);
	}

	private final T value;
	private final Throwable error;

	private Chain(T value, Throwable error) {
		this.value = value;
		this.error = error;
	}

	public static <T> Chain<T> of(T value) {
		return new Chain<T>(value, null);
	}

	public <R> Chain<R> map(Step<? super T, ? extends R> step) {
		if (error != null) {
			return new Chain<R>(null, error);
		}
		try {
			return new Chain<R>(step.apply(value), null);
		} catch (Exception e) {
			return new Chain<R>(null, e);
		}
	}

	public void subscribe(Handler<? super T> onResult, Handler<? super Throwable> onError) {
		if (error != null) {
			onError.handle(error);
		} else {
			onResult.handle(value);
		}
	}
}
