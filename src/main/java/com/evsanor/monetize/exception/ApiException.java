/*
 * Exception that carries a numeric code beside its message; the wrapping constructor sets the code
 * to 0.
 */
package com.evsanor.monetize.exception;

public final class ApiException extends Exception {

  public int code;

  public ApiException(int code, String msg) {
    super(msg);
    this.code = code;
  }

  public ApiException(String msg, Throwable e) {
    super(msg, e);
    code = 0;
  }
}
