// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: the transport; the local stand-in needs none.
package com.onedrive.sdk.http;

public class IHttpProvider {
}
