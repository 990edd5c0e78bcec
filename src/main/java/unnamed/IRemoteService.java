/*
 * Binder interface for a billing service in which every call passes an API version and the
 * caller's package name and returns either an int code or a Bundle of results. Each method can
 * throw RemoteException when the cross-process call fails.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteService extends IInterface {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;
    
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getBuyIntentExtra(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extras) throws RemoteException;
    
    Bundle getPurchases(int apiVersion, String packageName, String type, Bundle extras) throws RemoteException;
    
    /**
     * Takes the same arguments as getPurchases plus a continuation token.
     */
    Bundle getPurchasesExtra(int apiVersion, String packageName, String type, String continuationToken, Bundle extras) throws RemoteException;
    
    Bundle getSkuDetails(int apiVersion, String packageName, String type, String skuType, String extra) throws RemoteException;
    
    int consumePurchase(int apiVersion, String packageName, String purchaseToken, Bundle extras) throws RemoteException;
    
    Bundle getPurchaseHistory(int apiVersion, String packageName, String type, Bundle extras, Bundle historyExtras) throws RemoteException;
}
