/*
 * Wraps billing events in LogEvent messages that carry a shared ClientInfo header and passes each
 * one to an EventLogClient. The public sink methods feed into two send paths: account events go
 * through sendLog and purchase events go through sendEvent. Some calls also store a response code
 * into the clientInfo field, and that code stays on every later event. An account id override is
 * applied only to a one-off copy for that single call. Every public method catches any Throwable
 * and reports it to ErrorLogger, so a logging failure never reaches the caller.
 */
package unnamed;

import android.content.Context;

public final class BillingEventLogger implements BillingEventSink {

    /**
     * Client that every built LogEvent is handed to. It is created once from the constructor's
     * Context.
     */
    public final EventLogClient eventLogger;
    /**
     * Header attached to every event. It is replaced with a rebuilt copy whenever a response code
     * is supplied, and an account id is never stored here.
     */
    public ClientInfo clientInfo;


    public BillingEventLogger(Context context, ClientInfo clientInfo) {
        this.eventLogger = new EventLogClient(context);
        this.clientInfo = clientInfo;
    }

    /**
     * Builds the event with clientInfo as it stands at call time. Any Throwable from building or
     * logging is reported rather than rethrown.
     */
    @Override
    public void logFlowEvent(FlowEvent flowEvent) {
        try {
            LogEventBuilder newBuilder = LogEvent.newBuilder();
            newBuilder.setClientInfo(this.clientInfo);
            newBuilder.setFlowEvent(flowEvent);
            this.eventLogger.log((LogEvent) newBuilder.build());
        } catch (Throwable e) {
            ErrorLogger.error("BillingLogger", "Unable to log.", e);
        }
    }

    /**
     * Follows the same shape as logFlowEvent, but carries a status payload.
     */
    @Override
    public void logStatus(StatusEvent statusEvent) {
        try {
            LogEventBuilder newBuilder = LogEvent.newBuilder();
            newBuilder.setClientInfo(this.clientInfo);
            newBuilder.setStatus(statusEvent);
            this.eventLogger.log((LogEvent) newBuilder.build());
        } catch (Throwable e) {
            ErrorLogger.error("BillingLogger", "Unable to log.", e);
        }
    }
    /**
     * Stores the response code first, so logDefault sends it. For example, after
     * logResponseCode(e, 7), every later event from any method also carries code 7 until another
     * code replaces it.
     */
    @Override
    public void logResponseCode(AccountEvent accountEvent, int responseCode) {
        try {
            ClientInfoBuilder builder = (ClientInfoBuilder) this.clientInfo.toBuilder();
            builder.setResponseCode(responseCode);
            this.clientInfo = (ClientInfo) builder.build();
            logDefault(accountEvent);
        } catch (Throwable e) {
            ErrorLogger.error("BillingLogger", "Unable to log.", e);
        }
    }

    @Override
    public void logCustom(CustomEvent customEvent) {
        // A null custom event is dropped silently and nothing is built or logged.
        if (customEvent != null) {
            try {
                LogEventBuilder newBuilder = LogEvent.newBuilder();
                newBuilder.setClientInfo(this.clientInfo);
                newBuilder.setCustom(customEvent);
                this.eventLogger.log((LogEvent) newBuilder.build());
            } catch (Throwable e) {
                ErrorLogger.error("BillingLogger", "Unable to log.", e);
            }
        }
    }

    /**
     * Purchase counterpart of logResponseCode: the stored code persists, and the event goes
     * through logEvent and then sendEvent.
     */
    @Override
    public void logCodeWithPurchase(PurchaseEvent purchaseEvent, int responseCode)
    {
        try {
            ClientInfoBuilder builder = (ClientInfoBuilder) this.clientInfo.toBuilder();
            builder.setResponseCode(responseCode);
            this.clientInfo = (ClientInfo) builder.build();
            logEvent(purchaseEvent);
        } catch (Throwable e) {
            ErrorLogger.error("BillingLogger", "Unable to log.", e);
        }
    }

    @Override
    public void logWithAccountId(AccountEvent accountEvent, long accountId, boolean flag) {
        //Log a copy of the account event with the given flag, under the given accountId when it is non-zero
        try {
            // The flag is set on the flags builder, which is then set back into the event builder.
            // The accountId only affects the ClientInfo used for this one send.
            AccountEventBuilder builder = (AccountEventBuilder) accountEvent.toBuilder();
            AccountFlagsBuilder flags = (AccountFlagsBuilder) accountEvent.getFlags().toBuilder();
            flags.setFlag(flag);
            builder.setFlags(flags);

            AccountEvent event = (AccountEvent) builder.build();

            ClientInfo info;

            // An accountId of 0 means no override, so the stored header is sent unchanged.
            if (accountId == 0L) info = this.clientInfo;
            else {
                ClientInfoBuilder clientInfoBuilder = (ClientInfoBuilder) this.clientInfo.toBuilder();
                clientInfoBuilder.setAccountId(accountId);
                info = (ClientInfo) clientInfoBuilder.build();
            }

            this.sendLog(event, info);
        } catch (Throwable e) {
            ErrorLogger.error("BillingLogger", "Unable to log.", e);
        }
    }

    /**
     * sendEvent has its own catch and null check, so this outer catch only covers failures outside
     * them.
     */
    @Override
    public void logEvent(PurchaseEvent purchaseEvent) {
        try {
            this.sendEvent(purchaseEvent, this.clientInfo);
        } catch (Throwable th) {
            ErrorLogger.error("BillingLogger", "Unable to log.", th);
        }
    }

    @Override
    public void logWithAccountAndFlag(AccountEvent accountEvent, int responseCode, long accountId, boolean flag) {
        //Store the responseCode, then log a copy of the account event with the given flag, under the given accountId when it is non-zero
        try {
            // The code is stored before the account copy is built from clientInfo, so the sent
            // header carries both values. With code 7 and id 42, this event has code 7 and account
            // 42, while later events keep code 7 but not account 42.
            ClientInfoBuilder builder = (ClientInfoBuilder) this.clientInfo.toBuilder();
            builder.setResponseCode(responseCode);
            this.clientInfo = (ClientInfo) builder.build();

            AccountEventBuilder eventBuilder = (AccountEventBuilder) accountEvent.toBuilder();
            AccountFlagsBuilder flags = (AccountFlagsBuilder) accountEvent.getFlags().toBuilder();
            flags.setFlag(flag);
            eventBuilder.setFlags(flags);

            AccountEvent event = (AccountEvent) eventBuilder.build();

            ClientInfo info;

            if (accountId == 0L) info = this.clientInfo;
            else {
                ClientInfoBuilder builder2 = (ClientInfoBuilder) this.clientInfo.toBuilder();
                builder2.setAccountId(accountId);
                info = (ClientInfo) builder2.build();
            }

            this.sendLog(event, info);
        } catch (Throwable th) {
            ErrorLogger.error("BillingLogger", "Unable to log.", th);
        }
    }

    /**
     * Purchase counterpart of logWithAccountId. The stored response code is left unchanged.
     */
    @Override
    public void logEventWithAccount(PurchaseEvent purchaseEvent, long accountId, boolean flag) {
        try {
            PurchaseEventBuilder builder = (PurchaseEventBuilder) purchaseEvent.toBuilder();
            AccountFlagsBuilder flags = (AccountFlagsBuilder) purchaseEvent.getFlags().toBuilder();
            flags.setFlag(flag);
            builder.setFlags(flags);
            PurchaseEvent event = (PurchaseEvent) builder.build();
            ClientInfo info;
            if (accountId == 0) {
                info = this.clientInfo;
            } else {
                ClientInfoBuilder clientInfoBuilder = (ClientInfoBuilder) this.clientInfo.toBuilder();
                clientInfoBuilder.setAccountId(accountId);
                info = (ClientInfo) clientInfoBuilder.build();
            }
            sendEvent(event, info);
        } catch (Throwable th) {
            ErrorLogger.error("BillingLogger", "Unable to log.", th);
        }
    }

    /**
     * Unlike logWithAccountAndFlag, this method leaves the event's flags untouched and sends the
     * event as given.
     */
    @Override
    public void logWithAccountIdAndCode(AccountEvent accountEvent, int responseCode, long accountId) {
        try {
            ClientInfoBuilder clientInfoBuilder = (ClientInfoBuilder) this.clientInfo.toBuilder();
            clientInfoBuilder.setResponseCode(responseCode);
            ClientInfo info = (ClientInfo) clientInfoBuilder.build();
            // The stored header is saved before the account id is added, so the account override
            // does not persist into later events.
            this.clientInfo = info;
            if (accountId != 0) {
                clientInfoBuilder = (ClientInfoBuilder) info.toBuilder();
                clientInfoBuilder.setAccountId(accountId);
                info = (ClientInfo) clientInfoBuilder.build();
            }
            sendLog(accountEvent, info);
        } catch (Throwable th) {
            ErrorLogger.error("BillingLogger", "Unable to log.", th);
        }
    }

    @Override
    public void logDefault(AccountEvent accountEvent) {
        try {
            sendLog(accountEvent, clientInfo);
        } catch (Throwable e) {
            ErrorLogger.error("BillingLogger", "Unable to log.", e);
        }
    }

    /**
     * The clientInfo parameter shadows the field, so a caller's per-call header, such as one with
     * an account id, is what gets sent. A null event is skipped.
     */
    public final void sendLog(AccountEvent accountEvent, ClientInfo clientInfo) {
       if (accountEvent != null) {
           try {
               LogEventBuilder builder = LogEvent.newBuilder();
               builder.setClientInfo(clientInfo);
               builder.setAccountEvent(accountEvent);
               this.eventLogger.log((LogEvent) builder.build());
        } catch (Throwable th) {
            ErrorLogger.error("BillingLogger", "Unable to log.", th);
        }
       }
    }
    /**
     * Purchase counterpart of sendLog: a null event is skipped, and the given header is used
     * instead of the field.
     */
    public final void sendEvent(PurchaseEvent purchaseEvent, ClientInfo clientInfo) {
        if (purchaseEvent != null) {
            try {
                LogEventBuilder builder = LogEvent.newBuilder();
                builder.setClientInfo(clientInfo);
                builder.setPurchase(purchaseEvent);
                this.eventLogger.log((LogEvent) builder.build());
            } catch (Throwable th) {
                ErrorLogger.error("BillingLogger", "Unable to log.", th);
            }
        }
    }
}
