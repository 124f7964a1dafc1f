/*
 * Holds the user-service and privacy-policy page addresses as public, mutable static strings.
 */
package com.solravik.activity.config;

public class ServiceUrls {

    public static String userServiceUrl = "http://www.hotelapp.example/html/service/userservice.html";
    public static String privacyPolicyUrl = "http://www.hotelapp.example/html/service/privacypolicy.html";
}
