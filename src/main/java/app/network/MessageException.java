/*
 * Checked exception whose constructor rejects a null message after passing it on.
 */
package app.network;

import kotlin.jvm.internal.Intrinsics;

public final class MessageException extends Exception {

  public MessageException(String message) {
    super(message);
    Intrinsics.checkNotNullParameter(message, "message");
  }
}
