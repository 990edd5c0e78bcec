/*
 * Implements Converter by delegating every call to a single u4ea0 instance made in the constructor
 * and reused across calls.
 */
package com.solsavo.inapp.helper;

import com.solsavo.inapp.pdu.CommandRequest;
import com.solsavo.inapp.pdu.Response;
import com.solsavo.inapp.pdu.VerifyReceipt;

import o.u4ea0;

public class GsonConverter implements Converter {

    private final u4ea0 mGson;

    public GsonConverter(){
        mGson = new u4ea0();
    }

    @Override
    public String toJson(CommandRequest request) {
        return mGson.___11(request);
    }


    @Override
    public Response fromJson(String json) {
        // Passing the target class makes the parse produce a typed Response.
        return mGson.___19(json, Response.class);
    }


    @Override
    public VerifyReceipt fromJson2VerifyReceipt(String json) {
        return mGson.___19(json,VerifyReceipt.class);
    }

}
