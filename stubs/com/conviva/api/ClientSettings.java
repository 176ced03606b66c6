// Stand-in for Conviva 2.x SDK com.conviva.api.ClientSettings (not served by any registry).
package com.conviva.api;

public class ClientSettings {

    public String customerKey;
    public String gatewayUrl;

    public ClientSettings(String customerKey) {
        this.customerKey = customerKey;
    }
}
