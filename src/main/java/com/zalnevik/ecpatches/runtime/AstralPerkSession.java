/*
 * Keeps one current client connection, whether it should receive a curve, and the curve once
 * received, all under the object's lock. observe switches to a new connection, clearing the curve
 * and retiring the old one; accept stores at most one curve per connection; waiting reports an
 * expected but missing curve; end retires a connection for good. Retired connections are held
 * weakly and never become current again.
 */
package com.zalnevik.ecpatches.runtime;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Tracks the current client connection and the Astral curve it received. Connections that were
 * replaced or ended are retired and ignored afterwards.
 */
public final class AstralPerkSession {

  /**
   * Compared by identity, not equals.
   */
  private Object connection;
  private AstralPerkCurve curve;
  private boolean expected;
  private final Set<Object> retired =
      Collections.newSetFromMap(new WeakHashMap<>());

  public synchronized void begin(Object connection) {
    observe(connection, true);
  }

  public synchronized void observe(Object connection, boolean supported) {
    if (connection == null) {
      throw new IllegalArgumentException("Missing connection");
    }
    // A retired connection cannot become current again, even if observed with support.
    if (retired.contains(connection)) {
      return;
    }
    if (this.connection != connection) {
      if (this.connection != null) {
        retired.add(this.connection);
      }
      this.connection = connection;
      this.curve = null;
      this.expected = supported;
    } else if (supported) {
      this.expected = true;
    }
  }

  public synchronized boolean accept(Object connection, AstralPerkCurve curve) {
    if (this.connection != connection || !expected) {
      return false;
    }
    if (curve == null) {
      throw new IllegalArgumentException("Missing curve");
    }
    // A second curve on one connection is an error rather than a replacement.
    if (this.curve != null) {
      throw new IllegalArgumentException("Duplicate Astral curve packet; live changes require a restart");
    }
    this.curve = curve;
    return true;
  }

  public synchronized void end(Object connection) {
    // An ended connection stays ignored even if it is observed again later.
    if (connection != null) {
      retired.add(connection);
    }
    // Only the current connection clears state; ending another one just retires it.
    if (this.connection == connection) {
      this.connection = null;
      this.curve = null;
      this.expected = false;
    }
  }

  public synchronized boolean waiting(Object connection) {
    return this.connection == connection && expected && curve == null;
  }

  public synchronized AstralPerkCurve curve() {
    return curve;
  }
}
