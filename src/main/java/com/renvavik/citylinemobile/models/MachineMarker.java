/*
 * Holds the report data of one machine, mostly as strings, together with its map coordinates and a
 * list of MarkerFlag entries, and derives display values from those flags. The private
 * getCriticalErrorFlag picks the highest error level among the flags, or -1 when there are none.
 * getMostCriticalErrorStatus, getErrorColorId, getColorOfErrorType and getIconIdByErrorType each
 * map levels 1, 2 and 3 to a label, color or drawable, and fall back to the running variant for
 * any other level. getAllErrorStatus and getErrorCodesOrText join flag texts with ", ". Report
 * values are filled in groups after construction through setMoneyCoinsFields, setTicketsFields and
 * setOtherFields, and stay null until then.
 */
package com.renvavik.citylinemobile.models;

import android.content.Context;
import android.text.TextUtils;

import com.renvavik.citylinemobile.R;

import java.util.ArrayList;
import java.util.Collections;

public class MachineMarker {
    // Fehlerstatus eines Automaten
    private String fullStatus;
    // Breiten- und Längengrade
    private double latitude;
    private double longitude;

    // Titel des Automaten
    private String title;
    private String city;
    private String street;
    // Seriennummer des Automaten
    private String serialNumber;
    // Datum und Zeit des Reports
    private String reportDateTime;
    // Geräte-GUID
    private String deviceGuid;

    // Münz- und Zahlungsdaten
    private String coinPayments;
    private String cardPayments;
    private String ticketsPrinted;
    private String ticketsSold;
    private String lastCoinExchange;
    private String coinsCapacity;

    // Sonstige Daten
    private String batteryLevel;
    private String networkDetails;
    private String software;
    private String workingTime;
    private String firmware;
    private String spareColumn8;

    // Fehlermeldungen
    private boolean hasError;
    private boolean hasWarning;
    private boolean hasOutOfOrder;
    /**
     * May be null; every method that derives values checks for null first. The list is stored by
     * reference, so outside changes to it affect later results.
     */
    private ArrayList<MarkerFlag> markerFlags;

    // Flag für Infofenster auf der Karte, ob Marker aufgeklappt ist.
    private boolean isMarkerOpenOnMap;

    public MachineMarker(String deviceGuid, String title, String serialNumber, String reportDateTime) {
        this.deviceGuid =deviceGuid;
        this.title = title;
        this.serialNumber = serialNumber;
        this.reportDateTime = reportDateTime;

        // Starts closed; fields not passed here keep their defaults, so coordinates are 0.0 and
        // markerFlags is null until set.
        this.isMarkerOpenOnMap = false;
    }

    /**
     * Values are stored as given without parsing; ticketsPrinted and ticketsSold are set
     * separately through setTicketsFields.
     */
    public void setMoneyCoinsFields(String coinPayments, String cardPayments,
                                String lastCoinExchange, String coinsCapacity) {
        this.coinPayments = coinPayments;
        this.cardPayments = cardPayments;
        this.lastCoinExchange = lastCoinExchange;
        this.coinsCapacity = coinsCapacity;
    }

    public void setTicketsFields(String ticketsPrinted, String ticketsSold) {
        this.ticketsPrinted = ticketsPrinted;
        this.ticketsSold = ticketsSold;
    }

    /**
     * Stores all six values as given, with no parsing or validation.
     */
    public void setOtherFields(String batteryLevel, String networkDetails,
                               String software, String workingTime,
                               String firmware, String spareColumn8) {
        this.batteryLevel = batteryLevel;
        this.networkDetails = networkDetails;
        this.software = software;
        this.workingTime = workingTime;
        this.firmware = firmware;
        this.spareColumn8 = spareColumn8;
    }

    // Normale Getter/Setter
    public String getFullStatus() { return fullStatus; }
    public void setFullStatus(String fullStatus) { this.fullStatus = fullStatus; }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getReportDateTime() {
        return reportDateTime;
    }

    public void setReportDateTime(String reportDateTime) {
        this.reportDateTime = reportDateTime;
    }

    public ArrayList<MarkerFlag> getMarkerFlags() {
        return markerFlags;
    }

    /**
     * Replaces the list reference; a null argument makes every flag-based method fall back to its
     * default.
     */
    public void setMarkerFlags(ArrayList<MarkerFlag> markerFlags) {
        this.markerFlags = markerFlags;
    }

    public String getCoinPayments() {
        return coinPayments;
    }

    public String getCardPayments() {
        return cardPayments;
    }

    public String getTicketsSold() {
        return ticketsSold;
    }

    public String getLastCoinExchange() {
        return lastCoinExchange;
    }

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public String getTicketsPrinted() {
        return ticketsPrinted;
    }

    public String getCoinsCapacity() {
        return coinsCapacity;
    }

    public String getNetworkDetails() {
        return networkDetails;
    }

    public String getSoftware() {
        return software;
    }

    public String getWorkingTime() {
        return workingTime;
    }

    public String getFirmware() {
        return firmware;
    }

    public String getSpareColumn8() {
        return spareColumn8;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    public boolean isHasWarning() {
        return hasWarning;
    }

    public void setHasWarning(boolean hasWarning) {
        this.hasWarning = hasWarning;
    }

    public boolean isHasOutOfOrder() {
        return hasOutOfOrder;
    }

    public void setHasOutOfOrder(boolean hasOutOfOrder) {
        this.hasOutOfOrder = hasOutOfOrder;
    }

    public boolean isMarkerOpenOnMap() {
        return isMarkerOpenOnMap;
    }

    public void setMarkerOpenOnMap(boolean markerOpenOnMap) {
        isMarkerOpenOnMap = markerOpenOnMap;
    }

    /**
     * Returns "" when context is null. Otherwise level 1 gives the warning label, 2 the error
     * label, 3 the out-of-order label, and any other level, including -1 for no flags and 0, gives
     * the running label.
     */
    public String getMostCriticalErrorStatus(Context context) {
        String status = "";

        if(context != null) {
            switch(getCriticalErrorFlag()) {
                case 1:
                    status = context.getString(R.string.warning_label);
                    break;
                case 2:
                    status = context.getString(R.string.error_label);
                    break;
                case 3:
                    status = context.getString(R.string.out_of_order_label);
                    break;
                default:
                    status = context.getString(R.string.running_label);
                    break;
            }
        }

        return status;
    }

    /**
     * Returns a resolved color value from Resources.getColor rather than a resource id; -1 is kept
     * only when context is null.
     */
    public int getErrorColorId(Context context) {
        int colorId = -1;

        if(context != null) {
            switch(getCriticalErrorFlag()) {
                case 1:
                    colorId = context.getResources().getColor(R.color.warningColor);
                    break;
                case 2:
                    colorId = context.getResources().getColor(R.color.errorColor);
                    break;
                case 3:
                    colorId = context.getResources().getColor(R.color.outOfOrderColor);
                    break;
                default:
                    colorId = context.getResources().getColor(R.color.runningColor);
                    break;
            }
        }

        return colorId;
    }

    /**
     * Needs no Context and returns a hex color string; any level other than 1 to 3 keeps the
     * initial value.
     */
    public String getColorOfErrorType() {
        String color = "#8ac149";

        switch(getCriticalErrorFlag()) {
            case 1:
                color = "#f1c320";
                break;
            case 2:
                color = "#ff7323";
                break;
            case 3:
                color = "#e21d3e";
                break;
        }

        return color;
    }

    private int getCriticalErrorFlag() {
        // Liefert das höchste Fehlerlevel aller Flags, oder -1 wenn keine Flags vorhanden sind.
        int errorFlag = -1;

        if (this.getMarkerFlags() != null) {
            // Sorts a copy so the order of the stored list is left untouched.
            ArrayList<MarkerFlag> markerFlags = new ArrayList<>(this.getMarkerFlags());

            // An empty list keeps the -1 result.
            if (markerFlags.size() != 0) {
                if (markerFlags.size() == 1) {
                    errorFlag = markerFlags.get(0).getErrorLevel();
                } else {
                    // compareTo sorts ascending by level, so the last element holds the highest;
                    // for example, levels [2, 0, 3] become [0, 2, 3] and give 3.
                    Collections.sort(markerFlags);
                    errorFlag = markerFlags.get(markerFlags.size() - 1).getErrorLevel();
                }
            }
        }

        return errorFlag;
    }

    public String getAllErrorStatus() {
        // Methode, um alle Status aufzugliedern / anzuzeigen.
        if (this.getMarkerFlags() != null) {
            ArrayList<MarkerFlag> markerFlags = this.getMarkerFlags();
            ArrayList<String> translation = new ArrayList<>();
            String allErrorStatus = "";

            // An empty list yields "".
            if (markerFlags.size() == 0) {
                return allErrorStatus;
            } else {
                // A single flag at level 0 or lower falls through to the loop, which adds nothing,
                // so the result is "". For example, levels [0, 2, 1] yield the second and third
                // translations joined.
                if(markerFlags.size() == 1 && markerFlags.get(0).getErrorLevel() > 0) {
                    allErrorStatus = markerFlags.get(0).getTranslation();
                } else {
                    for (int flagIndex = 0; flagIndex < markerFlags.size(); flagIndex++) {
                        if (markerFlags.get(flagIndex).getErrorLevel() > 0) {
                            translation.add(markerFlags.get(flagIndex).getTranslation());
                        }
                    }

                    // An empty translation list joins to "".
                    allErrorStatus = TextUtils.join(", ", translation);
                }
            }

            return allErrorStatus;
        }

        // A null flag list also yields "".
        return "";
    }

    /**
     * Returns a drawable resource id; level -1 (no flags), 0 and any level above 3 give the
     * running icon.
     */
    public int getIconIdByErrorType() {
        int iconResource = 0;

        switch(getCriticalErrorFlag()) {
            case 1:
                iconResource = R.drawable.ic_warning;
                break;
            case 2:
                iconResource = R.drawable.ic_error;
                break;
            case 3:
                iconResource = R.drawable.ic_out_of_order;
                break;
            default:
                iconResource = R.drawable.ic_running;
                break;
        }

        return iconResource;
    }

    public String getErrorCodesOrText(boolean asText) {
        // Methode, um alle Fehlercodes oder Texte aufzugliedern / anzuzeigen.

        if(this.getMarkerFlags() != null) {
            ArrayList<MarkerFlag> markerFlags = this.getMarkerFlags();
            ArrayList<String> errorFlags = new ArrayList<>();
            String errorCodesOrText = "";

            // Unlike getAllErrorStatus, every flag is included regardless of level: false joins
            // the errorFlag codes, true the translations, and an empty list gives "".
            if(!asText) {
                for (int i = 0; i < markerFlags.size(); i++) {
                    errorFlags.add(markerFlags.get(i).getErrorFlag());
                }
            } else {
                for (int i = 0; i < markerFlags.size(); i++) {
                    errorFlags.add(markerFlags.get(i).getTranslation());
                }
            }

            errorCodesOrText = TextUtils.join(", ", errorFlags);

            return errorCodesOrText;
        }

        // A null flag list yields "" for both modes.
        return "";
    }

}
