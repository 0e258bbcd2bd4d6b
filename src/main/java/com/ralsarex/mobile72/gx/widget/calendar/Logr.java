/*
 * Debug logging entry points; both overloads have empty bodies, so calls produce no output.
 */
package com.ralsarex.mobile72.gx.widget.calendar;

final class Logr {

  public static void d(String message) {
  }

  public static void d(String message, Object... args) {
  }

}
