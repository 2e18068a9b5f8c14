/*
 * Immutable pair of a value and an error, built through the shared FACTORY as either a success
 * with no error or a failure with no value.
 */
package app.network.callback;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Result<T> {

  public static final Factory FACTORY;

  private final Throwable error;

  private final T value;

  public final Throwable getError() {
    return this.error;
  }

  public final T getValue() {
    return this.value;
  }

  public Result(T value, Throwable error) {
    this.value = value;
    this.error = error;
  }

  static {
    FACTORY = new Result.Factory(null);
  }

  public static final class Factory {

    /**
     * Passing null gives a result with both fields null, so callers should test getError rather
     * than getValue.
     */
    public final <T> Result<T> success(T value) {
      return new Result<>(value, null);
    }

    public final <T> Result<T> failure(Exception error) {
      return new Result<>(null, error);
    }

    private Factory() {
    }

    public Factory(DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }
}
