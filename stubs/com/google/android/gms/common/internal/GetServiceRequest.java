/*
 * The constructor keeps none of its arguments.
 */
package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;

// Stand-in for the services SDK's GetServiceRequest (its constructor only).
public class GetServiceRequest {
    public GetServiceRequest(int version, int serviceId, int clientVersion, String callingPackage, IBinder accountAccessor,
                             Scope[] scopes, Bundle extras, Account account, Feature[] defaultFeatures, Feature[] apiFeatures,
                             boolean requestingTelemetry) {
    }
}
