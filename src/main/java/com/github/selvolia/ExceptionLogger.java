/*
 * Declares a single callback that receives a Throwable; implementations decide what to do with it.
 */
package com.github.selvolia;

public interface ExceptionLogger {

  void logException(Throwable throwable);
}
