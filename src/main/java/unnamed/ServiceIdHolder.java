/*
 * Fetches an id from a RemoteIdService once, at construction, and exposes it through toString.
 */
package unnamed;

import android.os.RemoteException;

public final class ServiceIdHolder {
   public final RemoteIdService service;
   public final String id;

   public ServiceIdHolder(RemoteIdService service) {
      this.service = service;
      String id = null;

      try {
         // Keeps the RemoteException handler below legal.
         if (false) {
            throw (RemoteException) null;
         }
         // On a RemoteException the error is logged and id stays null, so toString can return
         // null.
         id = service.getId();
      } catch (RemoteException e) {
         ErrorLog.log("", e);
      }

      this.id = id;
   }

   @Override
   public final String toString() {
      return this.id;
   }
}
