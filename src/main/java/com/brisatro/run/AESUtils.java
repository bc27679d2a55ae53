package com.brisatro.run;

/**
 * Stand-in for the app's hidden-string decoder: it decodes nothing. It answers the config
 * server's address from the system property server.url, so that runs and tests point
 * SurvivalHelper.fetchData at a server on this machine.
 */
public class AESUtils {
    public static String decrypt(String encrypted) {
        return System.getProperty("server.url", "http://localhost:8080/");
    }
}
