package com.alveren.foodtrack;

/**
 * Holds the two cloud server bases. Declared final so it cannot be subclassed.
 */
public final class AppConstants {

    /**
     * Not final: the start and the tests point these at the server stand-in, and every reader sees the change.
     */
    public static String serverBaseUrl = "https://server.example/api/v1/";
    public static String syncServerBaseUrl = "https://foodserver.example/api/v1/";

}
