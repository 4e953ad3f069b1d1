/*
 * Both overrides throw on every call, so instances cannot be compared or kept in hash-based
 * collections.
 */
package unnamed;

import androidx.annotation.Nullable;

public final class Key {
  // force NullPointerException
  @Override
  public final boolean equals(@Nullable Object obj) {
    throw null;
  }

  // force NullPointerException
  @Override
  public final int hashCode() {
    throw null;
  }
}
