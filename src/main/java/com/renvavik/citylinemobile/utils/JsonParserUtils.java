/*
 * Turns server JSON into app models: cluster lists, the cluster GUIDs the user's roles allow, and
 * machine markers with their flags. parseClustersGuidByRole returns nothing and adds to the
 * ClustersGuidAllowLocalize singleton instead, so its effect outlasts the call and builds up
 * across calls. Keys are read with strict getters, so one missing key throws JSONException and the
 * list built so far is lost; GUIDs already added to the singleton stay. Only coordinates and flag
 * integers fall back to 0.
 */
package com.renvavik.citylinemobile.utils;

import android.content.Context;
import android.util.Log;

import com.renvavik.citylinemobile.models.Cluster;
import com.renvavik.citylinemobile.models.MachineMarker;
import com.renvavik.citylinemobile.models.MarkerFlag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParserUtils {

    /**
     * @return list of clusters
     */
    public static ArrayList<Cluster> parseClustersData(JSONArray jsonArray) throws JSONException {
        ArrayList<Cluster> clusters = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonClusterObj = jsonArray.getJSONObject(i);

            String guid = jsonClusterObj.getString("ClusterGuid");
            String shortName = jsonClusterObj.getString("ClusterShortName");
            String longName = jsonClusterObj.getString("ClusterLongName");

            // Cluster takes the long name before the short one, the reverse of the order they are
            // read above.
            clusters.add(new Cluster(guid, longName, shortName));
        }
        return clusters;
    }

    /**
     * A GUID is added only when the entry's role name exactly matches one of the given roles; a
     * repeated GUID is stored once, and an empty roles list adds nothing.
     */
    public static void parseClustersGuidByRole(JSONArray jsonArray, List<String> roles) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonClusterObj = jsonArray.getJSONObject(i);
            String clusterRole = jsonClusterObj.getString("ApplicationRoleName");

            if (roles.contains(clusterRole)) {
                ClustersGuidAllowLocalize.getInstance().addGuidCluster(jsonClusterObj.getString("ClusterGuid"));
            }
        }
    }

    public static ArrayList<MachineMarker> parseClusterMakersData(Context context, JSONObject response) throws JSONException {
        ArrayList<MachineMarker> machineMarkers = new ArrayList<>();

        // A missing markers array throws, and an empty one returns an empty list.
        JSONArray jsonMarkers = response.getJSONArray("markers");

        for (int index = 0; index < jsonMarkers.length(); index++) {
            JSONObject jsonMarker = jsonMarkers.getJSONObject(index);

            Log.e("ERROR", "JSON MARKER: " + jsonMarker.toString());

            //Read marker fields values from JSON
            String markerGuid = jsonMarker.getString("deviceGuid");

            double latitude = 0;
            double longitude = 0;

            // Coordinates count only when both parse: if lat parses but lng fails, the catch
            // resets latitude to 0 and neither is set on the marker, and a latitude of exactly 0
            // is handled the same way.
            try {
                latitude = jsonMarker.getDouble("lat");
                longitude = jsonMarker.getDouble("lng");
            } catch (Exception e) {
                //Without valid coordinates the marker position is not set
                latitude = 0;
            }

            String markerTitle = jsonMarker.getString("title");
            String city = jsonMarker.getString("city");
            String street = jsonMarker.getString("street");
            String pmSerialNumber = jsonMarker.getString("serialNumber");
            String reportDateTime = jsonMarker.getString("reportDateTime");

            String cash = jsonMarker.getString("cash");
            String lastCoinBeanExchange = jsonMarker.getString("lastCoinboxExchange");
            // The SpareColumn keys map by argument position: 1 is the first argument of
            // setOtherFields, 2 the first of setTicketsFields, 3 the fourth of
            // setMoneyCoinsFields, and 4 to 8 the second to sixth of setOtherFields.
            String currencyCoinBoxValue = jsonMarker.getString("SpareColumn1");
            String totalCashOfNotesIssued = jsonMarker.getString("SpareColumn2");
            String soldTicketsDisplay = jsonMarker.getString("ticketsSold");
            String freeProductsAmountSession = jsonMarker.getString("SpareColumn3");
            String totalFreeProductsAmount = jsonMarker.getString("cashless");
            String totalFreeProductsOperations = jsonMarker.getString("SpareColumn4");
            String nextServiceSession = jsonMarker.getString("SpareColumn5");
            String nextServiceTicket = jsonMarker.getString("SpareColumn6");
            String vendItemLevels = jsonMarker.getString("SpareColumn7");
            String vendItemNumberNotEmpty = jsonMarker.getString("SpareColumn8");

            //Read marker flags from JSON
            JSONArray jsonFlagArray = jsonMarker.getJSONArray("flags");

            ArrayList<MarkerFlag> flags = new ArrayList<>();
            for (int flagIndex = 0; flagIndex < jsonFlagArray.length(); flagIndex++) {
                JSONObject jsonFlag = jsonFlagArray.getJSONObject(flagIndex);

                // ErrorLevel and BitPosition go through getIntValueOfObject, so a non-integer
                // value becomes 0 instead of failing, while a missing key still throws from get.
                int errorLevel = getIntValueOfObject(jsonFlag.get("ErrorLevel"));
                String errorFlag = jsonFlag.getString("ErrorFlag");
                String translation = jsonFlag.getString("Translation");
                int bitPosition = getIntValueOfObject(jsonFlag.get("BitPosition"));

                MarkerFlag markerFlag = new MarkerFlag(errorLevel, errorFlag, translation, bitPosition);
                flags.add(markerFlag);
            }

            //Build machine marker based on JSON fields
            MachineMarker machineMarker = new MachineMarker(markerGuid, markerTitle, pmSerialNumber, reportDateTime);
            machineMarker.setMarkerFlags(flags);

            if (latitude != 0) {
                machineMarker.setLatitude(latitude);
                machineMarker.setLongitude(longitude);
            }
            machineMarker.setCity(city);
            machineMarker.setStreet(street);
            // The full status is the most critical status, one space, then all statuses, and it is
            // built only after the flags are attached above.
            machineMarker.setFullStatus(machineMarker.getMostCriticalErrorStatus(context) + " " + machineMarker.getAllErrorStatus());
            machineMarker.setMoneyCoinsFields(cash, totalFreeProductsAmount, lastCoinBeanExchange, freeProductsAmountSession);
            machineMarker.setTicketsFields(totalCashOfNotesIssued, soldTicketsDisplay);
            machineMarker.setOtherFields(currencyCoinBoxValue, totalFreeProductsOperations, nextServiceSession, nextServiceTicket, vendItemLevels, vendItemNumberNotEmpty);


            //Add result machine marker to the list
            machineMarkers.add(machineMarker);
        }
        return machineMarkers;
    }

    /**
     * Converts through toString and Integer.parseInt: the integer 3 or the string "3" gives 3,
     * while a double such as 3.0, the text "high" or JSONObject.NULL, whose text is "null", gives
     * 0.
     */
    private static int getIntValueOfObject(Object value) {
        try {
            return Integer.parseInt(value.toString());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

}
