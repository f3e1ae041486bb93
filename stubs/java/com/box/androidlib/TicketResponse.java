/* Stand-in for the Box v1 SDK's answer to a ticket request (not served): the status and the ticket. */
package com.box.androidlib;

public class TicketResponse {
    private final String status;
    private final String result;

    TicketResponse(String status, String result) {
        this.status = status;
        this.result = result;
    }

    public String getStatus() {
        return status;
    }

    public String getTicket() {
        return result;
    }
}
