package com.ixlera.sdk.beacon;

public class BeaconRegion {
    public static int REGION_CLOSE = 1;
    public static int REGION_AVERAGE = 2;
    public static int REGION_FAR = 3;
    public static int REGION_OUTSIDE = 0;

    private static double MAX_DISTANCE_REGION_CLOSE = 1.5;
    private static double MAX_DISTANCE_REGION_AVERAGE = 15;
    private static double MAX_DISTANCE_REGION_FAR = 100;

    /**
     * Bands are 0–1.5 close, above 1.5–15 average, above 15–100 far, and outside beyond 100 or for
     * a negative distance. For example, 1.5 gives CLOSE and 1.6 gives AVERAGE.
     */
    public static int gerUserRegion(double distance) {
        if(distance >= 0 && distance <= MAX_DISTANCE_REGION_CLOSE) {
            return REGION_CLOSE;
        } else if(distance > MAX_DISTANCE_REGION_CLOSE && distance <= MAX_DISTANCE_REGION_AVERAGE) {
            return REGION_AVERAGE;
        } else if(distance > MAX_DISTANCE_REGION_AVERAGE && distance <= MAX_DISTANCE_REGION_FAR) {
            return REGION_FAR;
        }
        return REGION_OUTSIDE;
    }
}
