package com.google.android.gms.dynamite.descriptors.com.google.android.gms.auth.api.fallback;

/**
 * The host's part for Google sign-in: the device has no Google Play services but does have the
 * sign-in fallback module, so play-services-auth signs the local account in and out on the device
 * (GoogleSignInClient then needs no connection to Play services, which Robolectric's device lacks).
 * The library finds a module by this descriptor class and its two fields.
 */
public class ModuleDescriptor {
    public static final String MODULE_ID = "com.google.android.gms.auth.api.fallback";
    public static final int MODULE_VERSION = 1;
}
