package com.ralrolor.mobihelp.service.request;

/** Sends every ticket still waiting in the queue. */
public class ResendRequestAction extends ServiceRequest {
  public ResendRequestAction() {
    // -1 because a resend names no row: every pending row goes.
    super(RESEND, -1);
  }
}
