/*
 * Holds the app's custom maps-receive permission name as a constant.
 */
package it.performer.smartnetcard;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="it.performer.smartnetcard.permission.MAPS_RECEIVE";
  }
}
