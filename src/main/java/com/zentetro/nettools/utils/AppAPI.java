package com.zentetro.nettools.utils;

public class AppAPI {
    // Every caller appends a path such as "app/vpn/clientInfo", so this ends with "/".
    public static final String API = "https://api.vpnservice.example/";
}
