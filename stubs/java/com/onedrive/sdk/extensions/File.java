// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: File (a facet / descriptor with no data here).
package com.onedrive.sdk.extensions;

public class File {
}
