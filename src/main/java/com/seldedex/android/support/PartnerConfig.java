/*
 * An immutable holder for one partner entry. The four strings are set once in the constructor, and
 * toString is its only behavior.
 */
package com.seldedex.android.support;

/**
 * A partner entry of the server's web response: the ocode to use on one device model.
 */
public class PartnerConfig {
    public final String partnerId;
    public final String ocode;
    public final String model;
    public final String manufacturer;

    public PartnerConfig(String partnerId, String ocode, String model, String manufacturer) {
        this.partnerId = partnerId;
        this.ocode = ocode;
        this.model = model;
        this.manufacturer = manufacturer;
    }

    @Override
    public String toString() {
        // A null field prints as the text "null", because string concatenation turns null into
        // that text.
        return "PartnerConfig{partnerId=" + partnerId + ", ocode=" + ocode + ", model=" + model
                + ", manufacturer=" + manufacturer + "}";
    }
}
