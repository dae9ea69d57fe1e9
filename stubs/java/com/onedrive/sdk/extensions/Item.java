// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: a drive item.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.generated.BaseItem;

public class Item extends BaseItem {
}
