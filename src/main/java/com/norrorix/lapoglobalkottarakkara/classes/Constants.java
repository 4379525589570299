package com.norrorix.lapoglobalkottarakkara.classes;

/**
 * The web service's address, this app's id there, and the id of the MLA last tapped in MlaList.
 */
public class Constants {
    public static String URL = "http://localhost:8089/";
    public static String APP_ID = "1";
    private static String mlaid;

    public Constants() {
    }

    /**
     * This instance setter writes the shared static. getMlaid returns null until it has been
     * called.
     */
    public void setMlaid(String mlaid) {
        Constants.mlaid = mlaid;
    }

    public static String getMlaid() {
        return mlaid;
    }
}
