// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: a query-string request option.
package com.onedrive.sdk.options;

public class QueryOption extends Option {
    public QueryOption(String name, String value) {
        super(name, value);
    }
}
