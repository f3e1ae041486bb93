package com.ralrolor.mobihelp.service.request;

import android.os.Parcel;
import android.os.Parcelable;

/** A request for MobihelpService: its type and, for a new ticket, the ticket's row. */
public class ServiceRequest implements Parcelable {
  public static final int CREATE_TICKET = 1;
  public static final int FETCH_TICKETS = 2;
  public static final int RESEND = 3;

  public final int type;
  public final long ticketId;

  public ServiceRequest(int type, long ticketId) {
    this.type = type;
    this.ticketId = ticketId;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The write order must match the read order in createFromParcel: type, then ticketId.
    out.writeInt(type);
    out.writeLong(ticketId);
  }

  public static final Parcelable.Creator<ServiceRequest> CREATOR = new Parcelable.Creator<ServiceRequest>() {
    @Override
    public ServiceRequest createFromParcel(Parcel in) {
      int type = in.readInt();
      long ticketId = in.readLong();
      // RESEND comes back as ResendRequestAction, so the subclass survives the parcel.
      return type == RESEND ? new ResendRequestAction() : new ServiceRequest(type, ticketId);
    }

    @Override
    public ServiceRequest[] newArray(int size) {
      return new ServiceRequest[size];
    }
  };
}
