/*
 * Pairs a disable flag with a country string, stored as given without parsing; the flag starts
 * false and the string null until set.
 */
package com.zentetro.nettools.dao;

public class DisableInfo {

    private boolean disable;
    private String disableCountries;

    public String getDisableCountries() {
        return disableCountries;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public void setDisableCountries(String disableCountries) {
        this.disableCountries = disableCountries;
    }
}
