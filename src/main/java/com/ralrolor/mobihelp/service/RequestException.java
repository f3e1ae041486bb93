package com.ralrolor.mobihelp.service;

/** A request that could not be carried out now (no network, no desk, a failed call); it stays queued. */
public class RequestException extends Exception {
  public RequestException(String message) {
    // Only a message is kept; no cause is chained.
    super(message);
  }
}
