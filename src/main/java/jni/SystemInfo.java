package jni;

import android.os.Build;

/**
 * Names the device's CPU ABI, for the converter's encoder choice and its debug texts.
 */
public class SystemInfo {
    public String getAbi() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
    }
}
