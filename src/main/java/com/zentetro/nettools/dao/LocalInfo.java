/*
 * A plain holder with one nested object carrying the lookup's fields. Every value is a String,
 * mutable through its setter, and null until something sets it. LocalInfo itself only wraps
 * LocalInfoFromMain, so callers reach the place data through getLocalInfoFromMain.
 */
package com.zentetro.nettools.dao;

/**
 * Where this device appears to be, as a geo-ip lookup reports it.
 */
public class LocalInfo {

    /**
     * Null until set, so callers must check it before reading the nested fields.
     */
    private LocalInfoFromMain localInfoFromMain;

    public LocalInfoFromMain getLocalInfoFromMain() {
        return localInfoFromMain;
    }

    public void setLocalInfoFromMain(LocalInfoFromMain localInfoFromMain) {
        this.localInfoFromMain = localInfoFromMain;
    }

    /**
     * Property names equal the JSON keys of the geo-ip reply; numbers (latitude, longitude) are
     * kept as strings for display.
     */
    public static class LocalInfoFromMain {
        private String ip;
        /**
         * Keep the underscore name as it stands; a renamed field would no longer equal its key.
         */
        private String country_code;
        private String country;
        private String region;
        private String city;
        /**
         * Any numeric use has to parse this field and the longitude first, and a null or
         * non-numeric value fails that parse.
         */
        private String latitude;
        private String longitude;

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getCountry_code() {
            return country_code;
        }

        public void setCountry_code(String country_code) {
            this.country_code = country_code;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }
    }
}
