/*
 * Checks the device location against restricted zones once the location task finishes:
 * onPostExecute hands the integer result to showResult, which stops updates and either reports
 * failure or compares the position with each zone in RestrictedGPSZones. Outside all zones the
 * fragment's credit top-up runs; inside one, registration restarts with a GeoFenceRefused event
 * and a refusal alert is shown.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.location.Location;

import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.call.LocationTask;
import com.peltadex.android.horizoncalllibrary.call.PushRegistrationTask;
import com.peltadex.android.horizoncalllibrary.dialog.AlertDialogOK;
import com.peltadex.android.horizoncalllibrary.messages.ClientEvent;

public class GeoFenceCheckTask extends LocationTask {
    final SettingsFragment owner;

    public GeoFenceCheckTask(SettingsFragment owner, Activity activity) {
        super(activity);
        this.owner = owner;
    }

    @Override
    protected void showResult(Integer result) {
        stopUpdates();
        // Results -1 and 0 both end with the same location-failed dialog; only 1 goes on to the
        // zone check.
        if (result == -1) {
            MainActivity.showErrorDialog(getActivity(), StringResources.locationCheckFailed);
        } else if (result == 0) {
            MainActivity.showErrorDialog(getActivity(), StringResources.locationCheckFailed);
        } else if (result == 1) {
            double originLat = latitude;
            double originLon = longitude;
            boolean gpsOk = false;
            //parse the geofence coordinates
            String geofenceItems = SettingsStore.getString(Setting.RestrictedGPSZones);
            // Zones are bracketed triples joined by "],[": "[1.5,2.5,3],[4,5,6]" splits into
            // "[1.5,2.5,3" and "4,5,6]", and the leftover brackets are stripped below.
            String[] split = geofenceItems.split("\\],\\[");
            //check whether the current gps coordinates lie inside a restricted zone
            for (int i = 0; i < split.length; i++) {
                // Reset on each pass, so a zone that fails to parse leaves false; if that is the
                // last zone, the check ends refused.
                gpsOk = false;
                String item = split[i].replace("[", "").replace("]", "");
                String[] coords = item.split(",");
                try {
                    double destLat = Double.valueOf(coords[0]);
                    double destLon = Double.valueOf(coords[1]);
                    double destRadius = Double.valueOf(coords[2]);
                    double distance = 0.0;
                    float[] results = new float[5];
                    Location.distanceBetween(originLat, originLon,
                            destLat, destLon, results);
                    // distanceBetween puts metres in results[0]; dividing by 1000 gives
                    // kilometres, so 2500 m becomes 2.5 and passes a radius of 2.
                    distance = results[0] / 1000.0F;
                    if (distance > destRadius) {
                        gpsOk = true;
                    } else {
                        gpsOk = false;
                        // Being inside any zone stops the loop at once with false, so later zones
                        // cannot turn the result back to true.
                        break;
                    }
                } catch (NumberFormatException nfe) {
                }
            }
            if (gpsOk) {
                owner.CreditTopUp();
            } else {
                PushRegistrationTask.setRegistrationType(ClientEvent.GeoFenceRefused);
                MainActivity.restartRegistration();
                AlertDialogOK alert = new AlertDialogOK(owner.getActivity(), "", StringResources.geoFenceRefusedMessage);
                alert.show();
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((Integer) result);
    }
}
