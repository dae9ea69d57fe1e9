// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: a request option.
package com.onedrive.sdk.options;

public class Option {
    public final String name;
    public final String value;

    public Option(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
