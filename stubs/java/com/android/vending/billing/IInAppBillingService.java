// Stand-in for the Play Store billing service interface (com.android.vending.billing, AIDL, not
// served): only the purchase query the app makes.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

public interface IInAppBillingService {
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;
}
