// Stand-in for the StartApp SDK ad handle (com.startapp.android.publish.adsCommon.Ad), which is not
// served; it carries nothing.
package com.startapp.android.publish.adsCommon;

public class Ad {
}
