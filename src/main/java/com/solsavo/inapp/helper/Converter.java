/*
 * Converts request objects to JSON text and parses JSON text into response or receipt objects.
 */
package com.solsavo.inapp.helper;

import com.solsavo.inapp.pdu.CommandRequest;
import com.solsavo.inapp.pdu.Response;
import com.solsavo.inapp.pdu.VerifyReceipt;

public interface Converter {
    public String toJson(CommandRequest request);
    public Response fromJson(String json);
    public VerifyReceipt fromJson2VerifyReceipt(String json);
}
