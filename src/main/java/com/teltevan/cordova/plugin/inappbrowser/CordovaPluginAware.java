/*
 * Lets a component receive the CordovaInterfaceBridge it should report through.
 */
package com.teltevan.cordova.plugin.inappbrowser;

public interface CordovaPluginAware {
    public void setCordova(CordovaInterfaceBridge cordova);
}
