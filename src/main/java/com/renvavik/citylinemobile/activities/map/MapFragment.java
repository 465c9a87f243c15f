package com.renvavik.citylinemobile.activities.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvavik.citylinemobile.R;
import com.renvavik.citylinemobile.adapters.MarkerAdapterRv;
import com.renvavik.citylinemobile.models.MachineMarker;
import com.renvavik.citylinemobile.utils.SharedPrefsUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link Fragment} used for showing interactive map & its content buildup.
 * It contains set of map settings & used as a standalone block by other components.
 * Implementing the {@link iMapListener} because used in map type activities.
 */
public class MapFragment extends Fragment implements iMapListener {

    /**
     * Static, so it is shared by every MapFragment instance. It is reset in onViewCreated, so the
     * first non-empty marker update after each view creation frames the camera, and later updates
     * leave the camera where the user put it.
     */
    public static boolean mapInitialized = false;
    private GoogleMap mGoogleMap;
    private AlertDialog.Builder mBuilder;
    private ArrayList<MachineMarker> mMarkersList;
    private MapView mMapView;
    private View mView;
    AlertDialog infoDialog;
    private MachineMarker currentMarkerOpened;
    FrameLayout progress_bar_container;

    public MapFragment() {
    }

    /**
     * Overriden {@link Fragment} lifecycle method used to initialize all UI Components
     * used in this Fragment & call their necesarry callbacks
     * @return a {@link View} of this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        mBuilder = new AlertDialog.Builder(getActivity());
        mView = getLayoutInflater().inflate(R.layout.info_window_dialog, null);
        mMapView = rootView.findViewById(R.id.map_view);
        progress_bar_container = rootView.findViewById(R.id.progress_bar_container);


        // The MapView needs onCreate before any use. onResume is forwarded here as well, so the
        // map starts drawing before the fragment's own onResume.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        if (getActivity() != null) {
            try {
                // A failure is only printed, and getMapAsync still runs.
                MapsInitializer.initialize(getActivity().getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMapView.getMapAsync(googleMap -> {
                mGoogleMap = googleMap;
                // Offsets the target north by 90 / 2^20 ≈ 0.0000858 degrees of latitude at zoom
                // 20, so the marker sits slightly below the screen centre.
                mGoogleMap.setOnMarkerClickListener(marker -> {
                    //on marker click - move camera to new location - 90 is the max latitude
                    CameraUpdate center =
                            CameraUpdateFactory.newLatLngZoom(new LatLng(marker.getPosition().latitude
                                            + (90 / Math.pow(2, 20)), marker.getPosition().longitude),
                                    20);
                    progress_bar_container.setVisibility(View.VISIBLE);

                    // onFinish hides the progress container and opens the dialog. onCancel, when
                    // another camera move interrupts, hides the progress container too and
                    // dismisses a dialog that is already showing.
                    mGoogleMap.animateCamera(center, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            progress_bar_container.setVisibility(View.GONE);
                            openDialog(marker);
                        }

                        @Override
                        public void onCancel() {
                            progress_bar_container.setVisibility(View.GONE);
                            if (infoDialog != null && infoDialog.isShowing()) {
                                infoDialog.dismiss();
                            }
                        }
                    });
                    // Returning true consumes the click, which suppresses the map's default
                    // centering and info window.
                    return true;
                });

                //load data from saved string
                String markersString =
                        SharedPrefsUtils.getStringValue(getContext(), "markers_data");
                // Runs inside the map callback because updateMarkersData does nothing while
                // mGoogleMap is null. A null or empty stored string leaves the map empty.
                if (markersString != null && !markersString.equals("")) {
                    setMarkersDataFromString(markersString);
                }
            });
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapInitialized = false;
    }

    /**
     * A list already pushed through updateMap takes priority, and the parsed list is then
     * discarded. Otherwise the parsed list becomes mMarkersList.
     */
    private void setMarkersDataFromString(String markersString) {
        Gson gson = new Gson();
        ArrayList<MachineMarker> listFromString;
        Type listType = new TypeToken<List<MachineMarker>>() {}.getType();
        listFromString = gson.fromJson(markersString, listType);

        if (mMarkersList != null) {
            updateMarkersData(mMarkersList);
        } else {
            updateMarkersData(listFromString);
            mMarkersList = listFromString;
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();

        String myJson = gson.toJson(mMarkersList);
        outState.putString("markers", myJson);
    }

    /**
     * Overriden {@link Fragment} lifecycle methods forwarding the lifecycle states
     * to the {@link MapView}
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        if (infoDialog != null) {
            infoDialog.dismiss();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }


    /**
     * This method clears markers from map & then pass each {@link MachineMarker} from the list
     * and add the to the map as a new marker. Added has {@link MarkerOptions} which are built
     * {@link LatLng} & marker title - {@link Marker#getTitle()}
     * It also checks if the marker data has the flag which indicates that the marker
     * being added needs to have its info dialog opened
     * @param listOfMarkers - list of {@link MachineMarker} objects to be added
     */
    public void updateMarkersData(List<MachineMarker> listOfMarkers) {
        // No-op until the map is ready. updateMap keeps the list in mMarkersList, so the map
        // callback can draw it later.
        if (mGoogleMap != null) {
            // Clearing happens before the empty check, so a null or empty list removes every
            // marker.
            mGoogleMap.clear(); //clear old markers

            if (listOfMarkers == null || listOfMarkers.isEmpty()) {
                return;
            }
            // Every marker is added to the builder, and the list is non-empty here, so build()
            // always has at least one point.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            LatLng openMarkerPosition = null;
            boolean openMarkerFound = false;

            for (MachineMarker item : listOfMarkers) {
                //creating new marker
                final LatLng latLng = new LatLng(item.getLatitude(), item.getLongitude());
                MarkerOptions mMarkerOpt = new MarkerOptions()
                        .position(latLng)
                        .title(getMarkerTitle(item));
                // The icon resource must be a BitmapDrawable or the cast fails. It is scaled to
                // 60x60 raw pixels whatever the screen density.
                Bitmap markerImage = ((BitmapDrawable) getResources().getDrawable(item.getIconIdByErrorType())).getBitmap();
                mMarkerOpt.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(markerImage, 60, 60, false)));
                Marker mMarker = mGoogleMap.addMarker(mMarkerOpt);

                mMarker.setPosition(latLng);

                // Same northward offset at zoom 18: 90 / 2^18 ≈ 0.000343 degrees.
                if (item.isMarkerOpenOnMap()) {
                    setDialogData(item);
                    CameraUpdate center =
                            CameraUpdateFactory.newLatLngZoom(new LatLng(mMarker.getPosition().latitude
                                            + (90 / Math.pow(2, 18)), mMarker.getPosition().longitude),
                                    18);
                    mGoogleMap.animateCamera(center);
                    openMarkerPosition = new LatLng(item.getLatitude(), item.getLongitude());
                    // The flag is cleared before openDialog because openDialog leads through
                    // runInBackground back into updateMarkersData. A flag still set would reopen
                    // the dialog on every refresh.
                    item.setMarkerOpenOnMap(false);
                    openDialog(mMarker);
                    openMarkerFound = true;
                }

                builder.include(mMarker.getPosition());
            }
            // Framing runs only once per reset of mapInitialized.
            if (!mapInitialized) {
                mapInitialized = true;
                // create bounds
                LatLngBounds bounds = builder.build();

                CameraUpdate cu;
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                // adjust bounds
                int padding = (int) (width * 0.2); // offset from edges of the map 20% of screen width
                // update map camera
                if (openMarkerFound) {
                    // This animateCamera call replaces the zoom-18 animation started in the loop,
                    // moving the target to the opened marker without a zoom change.
                    cu = CameraUpdateFactory.newLatLng(openMarkerPosition);
                } else {
                    cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);

                }
                mGoogleMap.animateCamera(cu);
            }
        }
    }

    /**
     * @return {@link MarkerOptions} title for this marker
     * @param item - machine marker to take data from
     */
    private String getMarkerTitle(MachineMarker item) {
        return item.getTitle();
    }


    @Override
    public boolean isFragmentAdded() {
        return isAdded();
    }

    @Override
    public void updateMap(ArrayList<MachineMarker> newList) {
        mMarkersList = newList;
        updateMarkersData(mMarkersList);
    }

    /**
     * If {@link MarkerAdapterRv#SELECTED_MARKER_POSITION} value is not null
     * this method sets a flag in marker object that it should be opened.
     * Also calls {@link #updateMarkersData(List)} to handle that flag
     */
    @Override
    public void openMarkerInfo() {
        // Items are matched on both title and serial number. Only the first match is flagged.
        if (MarkerAdapterRv.SELECTED_MARKER_POSITION == null || mMarkersList == null) {
            updateMarkersData(mMarkersList);
        } else {
            for (int i = 0; i < mMarkersList.size(); i++) {
                MachineMarker machineMarker = mMarkersList.get(i);
                if (machineMarker.getTitle().equals(MarkerAdapterRv.SELECTED_MARKER_POSITION.getTitle()) &&
                        machineMarker.getSerialNumber().equals(MarkerAdapterRv.SELECTED_MARKER_POSITION.getSerialNumber())) {
                    // Kept so onStop can clear the flag if it is still set.
                    currentMarkerOpened = machineMarker;
                    machineMarker.setMarkerOpenOnMap(true);
                    updateMarkersData(mMarkersList);
                    break;
                }
            }
        }
    }

    /**
     * Create {@link AlertDialog} for {@link #mBuilder}
     * @param mark {@link Marker} clicked
     */
    public void openDialog(final Marker mark) {

        // The same inflated view is reused for every dialog, so its fields keep the previous
        // marker's data until setDialogData runs again.
        mBuilder.setView(mView);
        infoDialog = mBuilder.create();
        mBuilder.setCancelable(true);

        TextView title = mView.findViewById(R.id.title_label_tv);

        //show infoWindow content in dialog & set it default until data loading
        title.setText(mark.getTitle());
        title.setTextSize(16);
        title.setTypeface(null, Typeface.BOLD);

        //handle data loading from updated rv response
        runInBackground(mark);
        Button closeButton = mView.findViewById(R.id.close_info_button);
        // The shared view may still be attached to the previous dialog's layout. A view can have
        // only one parent, so it is detached before show() adds it again.
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        infoDialog.show();
        closeButton.setOnClickListener(v -> infoDialog.dismiss());

    }

    /**
     * Fills the info dialog views with the data of the given marker.
     * @param item - machine marker to take data from
     */
    public void setDialogData(MachineMarker item) {
        TextView serialNumber = mView.findViewById(R.id.device_serial_number_tv);
        TextView street = mView.findViewById(R.id.street_tv);
        TextView reportDate = mView.findViewById(R.id.report_date_tv);
        TextView errorDetails = mView.findViewById(R.id.error_status_tv);
        TextView errorDetails2 = mView.findViewById(R.id.error_status_complete_tv);
        TextView coinPayments = mView.findViewById(R.id.coin_payments_tv);
        TextView cardPayments = mView.findViewById(R.id.card_payments_tv);
        TextView ticketsSold = mView.findViewById(R.id.tickets_sold_tv);
        TextView coinBoxExchange = mView.findViewById(R.id.last_coinbox_exchange_tv);
        TextView station = mView.findViewById(R.id.station_tv);
        TextView batteryLevel = mView.findViewById(R.id.battery_level_tv);
        TextView ticketsPrinted = mView.findViewById(R.id.tickets_printed_left_tv);
        TextView coinboxCapacity = mView.findViewById(R.id.coinbox_capacity_left_tv);
        TextView networkDetails = mView.findViewById(R.id.network_details_tv);
        TextView software = mView.findViewById(R.id.software_tv);
        TextView workingTime = mView.findViewById(R.id.working_time_tv);
        TextView cardreaderFirmware = mView.findViewById(R.id.cardreader_firmware_tv);


        serialNumber.setText(item.getSerialNumber());
        street.setText(item.getStreet());
        reportDate.setText(item.getReportDateTime());
        errorDetails.setText(item.getMostCriticalErrorStatus(getContext()));
        errorDetails.setTextColor(item.getErrorColorId(getContext()));
        errorDetails2.setTextColor(item.getErrorColorId(getContext()));
        errorDetails2.setText(item.getAllErrorStatus());
        coinPayments.setText(item.getCoinPayments());
        cardPayments.setText(item.getCardPayments());
        ticketsSold.setText(item.getTicketsSold());
        coinBoxExchange.setText(item.getLastCoinExchange());
        station.setText(item.getCity());
        batteryLevel.setText(item.getBatteryLevel());
        ticketsPrinted.setText(item.getTicketsPrinted());
        coinboxCapacity.setText(item.getCoinsCapacity());
        networkDetails.setText(item.getNetworkDetails());
        software.setText(item.getSoftware() + System.getProperty("line.separator"));
        workingTime.setText(item.getWorkingTime());
        cardreaderFirmware.setText(item.getFirmware() + System.getProperty("line.separator"));
    }

    /**
     * Background thread which looks up the clicked {@link Marker} in the current list
     * {@link #mMarkersList}, then refreshes the map and the dialog data on the UI thread
     * @param mark - {@link Marker} clicked by user on map
     */
    void runInBackground(Marker mark) {
        // Read on the calling thread, the list too, as updateMap may replace it meanwhile. The
        // loop below keeps the item whose title and position match, so machines that share a
        // title are told apart.
        String title = mark.getTitle();
        LatLng position = mark.getPosition();
        List<MachineMarker> markersList = mMarkersList;
        new Thread(() -> {
            MachineMarker findMarker = null;
            if (markersList != null) {
                for (int i = 0; i < markersList.size(); i++) {
                    if (title.equals(markersList.get(i).getTitle())
                            && position.latitude == markersList.get(i).getLatitude()
                            && position.longitude == markersList.get(i).getLongitude()) {
                        findMarker = markersList.get(i);
                    }
                }
            }
            final MachineMarker machineMarker = findMarker;
            // Nothing is posted once the fragment has no activity any more.
            Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(() -> {
                // Redraws all markers on every dialog open. Any open flag was already cleared, so
                // this does not reopen the dialog.
                updateMarkersData(mMarkersList);
                if (machineMarker != null) {
                    setDialogData(machineMarker);
                }

            });
        }).start();
    }

    @Override
    public void onStop() {
        super.onStop();
        //reset list after fragment rotation
        if (currentMarkerOpened != null && currentMarkerOpened.isMarkerOpenOnMap()) {
            currentMarkerOpened.setMarkerOpenOnMap(false);
        }
    }
}
