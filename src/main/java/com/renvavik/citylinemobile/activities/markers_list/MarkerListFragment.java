package com.renvavik.citylinemobile.activities.markers_list;

import android.Manifest;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvavik.citylinemobile.R;
import com.renvavik.citylinemobile.activities.iLoadingAnimationControl;
import com.renvavik.citylinemobile.activities.iMainActivityControl;
import com.renvavik.citylinemobile.adapters.MarkerAdapterRv;
import com.renvavik.citylinemobile.models.MachineMarker;
import com.renvavik.citylinemobile.services.volley.UpdateMarkerLocationService;
import com.renvavik.citylinemobile.utils.ConnectivityUtils;
import com.renvavik.citylinemobile.utils.DialogUtils;
import com.renvavik.citylinemobile.utils.SharedPrefsUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragmento de lista de máquinas
 */
public class MarkerListFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener,
        iMarkersListListener, androidx.appcompat.widget.SearchView.OnQueryTextListener, androidx.appcompat.widget.
        SearchView.OnCloseListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    //Constantes
    public static final String BROADCAST_MARKER_LOCALIZE_TAG = "MarkerListBroadcast";
    private static final int PERMISSION_LOCATION_SERVICES = 141; //Identificador de la petición
    /**
     * Static, so the count is shared by every instance and survives recreation of the fragment. It
     * is reset to 0 whenever a search ends through the accuracy or maximum checks below.
     */
    private static int locationUpdates = 0; //Contador de actualizaciones de localización en el tiempo
    /**
     * Static as well. onPause reads it to decide whether the toolbar animation must be stopped, so
     * every path that ends a search clears it.
     */
    private static boolean isLocalizationInProgress = false; //Indica si hay una localización en progreso
    //Variables globales
    private ArrayList<MachineMarker> mMarkersList;
    private SearchView mSearchView; //Buscador de la barra de usuario
    private MarkerAdapterRv mMarkersAdapter;
    private HidingScrollListener mHidingScroll; //Listener para "esconder barras" al hacer scroll
    private String mQuery; //Provisional para mantener el texto de búsqueda entre cambios de vista
    /**
     * Built once in onCreate with the application context, and set to null in onDestroy.
     */
    private GoogleApiClient mGoogleApiClient = null; //API de Google de localización
    //Diálogos
    private AlertDialog alertDialogNoConnectionToAPI, alertDialogChangeLocationResponse, alertDialogServerError,
            alertDialogNoGpsSignal, alertDialogCurrentLocation, alertDialogNoInternet, alertDialogNoGPSConnection;
    //Broadcast para actualizar el elemento expandido del adapter
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Refreshes only the expanded row, using the index the adapter reports.
        @Override
        public void onReceive(Context context, Intent intent) {
            //Notificamos al adapter del cambio en el elemento expandido
            mMarkersAdapter.notifyItemChanged(mMarkersAdapter.getExpanded());
        }
    };

    //region Overrides
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The client is only built here. It connects on demand in setMarkerLocation.
        super.onCreate(savedInstanceState);

        //Configuramos API de Google
        if (getActivity() != null) {
            //Para obtener el contexto de la aplicación
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflamos layout del fragmento
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        //Inicializamos variables
        mSearchView = view.findViewById(R.id.search_bar);

        //Configuramos buscador
        if (getActivity() != null && mSearchView != null) {
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

            if (searchManager != null) {
                mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                // Keeps the search field expanded instead of collapsing it to an icon.
                mSearchView.setIconifiedByDefault(false);
                mSearchView.setOnQueryTextListener(this);
                mSearchView.setOnCloseListener(this);

                //Eliminamos la línea inferior asociada al SearchView
                int searchPlateId = mSearchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
                View searchPlate = mSearchView.findViewById(searchPlateId);
                if (searchPlate != null)
                    searchPlate.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        //Cargamos la lista de máquinas y le añadimos un adapter

        RecyclerView recyclerView = view.findViewById(R.id.expandable_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        //Al hacer scroll en el RecyclerView se retira el teclado
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (getActivity() != null)
                    ((iMainActivityControl) getActivity()).hideSoftKeyboard();

                // Returns false so the touch is not consumed and the list still scrolls.
                return false;
            }
        });

        mMarkersAdapter = new MarkerAdapterRv(getActivity(), getContext(), this);
        recyclerView.setAdapter(mMarkersAdapter);

        mMarkersAdapter.notifyDataSetChanged();

        //Listener para esconder el buscador al hacer scroll
        if (getContext() != null) {
            mHidingScroll = new HidingScrollListener(getContext()) {
                @Override
                void onMoved(int distance) {
                    // The bar follows the scroll distance upward. For example, distance 40 sets
                    // translationY to -40.
                    if (mSearchView != null)
                        mSearchView.setTranslationY(-distance);
                }

                @Override
                void onShow() {
                    if (mSearchView != null)
                        mSearchView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                }

                @Override
                void onHide() {
                    // Hides the bar by moving it up by exactly the toolbar height.
                    if (mSearchView != null)
                        mSearchView.animate().translationY(-getResources().getDimensionPixelOffset(R.dimen.toolbar_height)).setInterpolator(new AccelerateInterpolator(2)).start();
                }
            };
        }
        recyclerView.addOnScrollListener(mHidingScroll);

        //Obtenemos el JSON almacenado y creamos una lista con el convertido
        String jsonFromPrefs = SharedPrefsUtils.getStringValue(getContext(), "markers_data");

        // The stored list is only parsed when non-empty. Otherwise mMarkersList stays null until
        // updateMarkersList supplies data.
        if (jsonFromPrefs != null && !jsonFromPrefs.equals("")) {
            // The TypeToken keeps the generic element type, so Gson builds MachineMarker objects
            // and not generic maps.
            mMarkersList = new Gson().fromJson(jsonFromPrefs, new TypeToken<List<MachineMarker>>() {
            }.getType());
            mMarkersAdapter.setMarkerData(mMarkersList);
        }


        //Comprobamos si se indica un número de serie por el que filtrar
        if (getArguments() != null && getArguments().getString("machine_serial_number") != null) {
            // Submitting the query runs onQueryTextSubmit, which stores mQuery and filters at any
            // length. It runs after the stored data has been loaded so the filter applies to it.
            setMarkersListFilter(getArguments().getString("machine_serial_number"));
        }

        //Registramos el broadcast receiver
        if (getContext() != null)
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                    broadcastReceiver, new IntentFilter(BROADCAST_MARKER_LOCALIZE_TAG));

        return view;
    }

    /**
     * Unregisters the callbacks so the client can no longer call into this fragment after it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        //Eliminamos las conexiones del API
        mGoogleApiClient.unregisterConnectionCallbacks(this);
        mGoogleApiClient.unregisterConnectionFailedListener(this);
        mGoogleApiClient = null;

        //Eliminamos el broadcast receiver añadido
        if (getContext() != null)
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Restores the data and re-applies the last query, then brings the search bar fully back
        // so its position and the scroll listener's state agree.
        mMarkersAdapter.setMarkerData(mMarkersList); //Actualizamos la lista ya que en cambios de configuración se pierde
        mMarkersAdapter.filterData(mQuery);
        mSearchView.setTranslationY(0);
        mHidingScroll.resetHidingEvent();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public boolean onClose() {
        // Clears the filter. Returning false lets the SearchView apply its own close handling.
        mMarkersAdapter.filterData("");
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mQuery = newText;

        // Fewer than three characters shows the full list. For example, "ab" shows every marker,
        // while "abc" filters.
        if (newText.length() >= 3) {
            mMarkersAdapter.filterData(newText);
        } else
            mMarkersAdapter.filterData("");

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        mQuery = query;
        // Submitting filters at any length, so a one or two character query can still be applied.
        mMarkersAdapter.filterData(query);
        return false;
    }
    //endregion

    //region Métodos de la interface iMarkerListListener
    @Override
    public boolean isFragmentAdded() {
        return this.isAdded();
    }

    @Override
    public void updateMarkersList(ArrayList<MachineMarker> markerData) {
        mMarkersList = markerData;

        if (mMarkersAdapter != null) {
            mMarkersAdapter.setMarkerData(mMarkersList);

            // Re-runs the current search text through onQueryTextChange, so new data keeps both
            // the active filter and the three-character rule.
            if (mSearchView != null)
                onQueryTextChange(mSearchView.getQuery().toString());
        }
    }

    @Override
    public void setMarkersListFilter(String filterText) {
        if (mSearchView != null)
            mSearchView.setQuery(filterText, true);
    }

    @Override
    public void resetHidingEffect() {
        if (mSearchView != null)
            mSearchView.setTranslationY(0);

        if (mHidingScroll != null)
            mHidingScroll.resetHidingEvent();
    }

    /**
     * Connecting is the first step of the chain onConnected, then searchCurrentLocation, then the
     * permission check, then location updates.
     */
    @Override
    public void setMarkerLocation(String markerSerialNumber) {
        mGoogleApiClient.connect();
    }

    /**
     * Only the exact string "position_saved" counts as success. Any other response shows the error
     * dialog.
     */
    @Override
    public void updateMarkerLocationSuccessResponse(String response) {
        if (getContext() != null) {
            final String title;
            final String message;

            //Creamos el diálogo de retorno del servidor
            if (response.equals("position_saved")) {
                title = getResources().getString(R.string.change_position_success_title);
                message = getResources().getString(R.string.change_position_success_message);
            } else {
                title = getResources().getString(R.string.change_position_error_title);
                message = getResources().getString(R.string.change_position_error_message);
            }

            // The dialog field is assigned before show(), so the click listener can dismiss it
            // through that field.
            alertDialogChangeLocationResponse = DialogUtils.createCustomAlertDialog(getContext(), title, message, getResources().getString(R.string.ok_text_button), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialogChangeLocationResponse.dismiss();
                }
            }, null, null);

            alertDialogChangeLocationResponse.show();
        }
    }

    @Override
    public void updateMarkerLocationServerError() {
        if (getContext() != null) {
            alertDialogServerError = DialogUtils.createCustomAlertDialog(getContext(), getResources().getString(R.string.server_error_title), getResources().getString(R.string.server_error_body), getResources().getString(R.string.ok_text_button), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialogServerError.dismiss();
                }
            }, null, null);

            alertDialogServerError.show();
        }
    }
    //endregion

    /**
     * Método llamado cuando el usuario abandona la actividad
     */
    @Override
    public void onPause() {
        // Pausing always ends any search and disconnects the client. A new search only starts
        // through setMarkerLocation, or when the location permission is granted.
        super.onPause();

        //Si el botón de animación del toolbar está girando... (antes de que se reinicialice el valor de isLocalizationInProgress)
        if (isLocalizationInProgress && getActivity() != null)
            ((iLoadingAnimationControl) getActivity()).stopAnim();

        //Cancelamos el resto de actualizaciones si la hay
        cancelLocationUpdates();
    }

    /**
     * Método para cancelar las actualizaciones de localización del GPS y finalizar las mismos
     */
    private void cancelLocationUpdates() {
        //Solo se ejecuta si el GoogleApiClient está conectado
        if (mGoogleApiClient.isConnected()) {
            // Updates are removed before disconnecting, because removal needs a connected client.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        // Cleared even when the client was not connected, so the dialogs' cancel paths can call
        // this at any time.
        isLocalizationInProgress = false;
    }

    //region Métodos de los listener del GoogleAPI para obtener la localización del usuario y cuando se conecta y desconecta

    /**
     * Método que se ejecuta al conectarnos al API de Google
     *
     * @param bundle Variable sin uso
     */
    @Override
    public void onConnected(Bundle bundle) {
        // A connection completed while the fragment is hidden starts no search, and the client
        // stays connected until paused or cancelled.
        if (isVisible()) { //Solo si el fragmento está visible
            searchCurrentLocation();
            isLocalizationInProgress = true;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects only while visible. Otherwise the search is left to end in onPause.
        if (isVisible()) { //Solo si el fragmento está visible
            mGoogleApiClient.connect();
        }
    }

    /**
     * Método usado para la desconexión de la API al obtener un fallo irrecuperable
     *
     * @param connectionResult Variable sin uso
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // OK on this dialog also runs cancelLocationUpdates, which disconnects the client.
        if (getContext() != null) {
            alertDialogNoConnectionToAPI = DialogUtils.createCustomAlertDialog(getContext(), getResources().getString(R.string.location_failed_title), getResources().getString(R.string.location_failed_body), getResources().getString(R.string.ok_text_button), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialogNoConnectionToAPI.dismiss();
                    cancelLocationUpdates();
                }
            }, null, null);

            alertDialogNoConnectionToAPI.show();
        }
        isLocalizationInProgress = false;
    }

    /**
     * Método que obtiene la dirección recibida por el API de Google
     *
     * @param location Información de dirección recibida
     */
    @Override
    public void onLocationChanged(Location location) {
        // Location accuracy is a radius in metres. With 20, only a fix whose reported radius is 20
        // m or less is accepted. A fix without accuracy is never accepted.
        int radioAccuracy = getResources().getInteger(R.integer.location_accuracy);
        // The search gives up on the update that pushes the counter past this value. With 10, the
        // 11th update without the required accuracy cancels it. At the 1 to 3 second intervals
        // requested, that is roughly 11 to 33 seconds.
        int maxLocationUpdates = getResources().getInteger(R.integer.max_location_updates);

        //Esperamos a que el radio de precisión sea menor o igual al configurado para obtener la posición
        if (location.hasAccuracy() && location.getAccuracy() <= radioAccuracy) {
            //Reseteamos contador de actualizaciones para la búsqueda
            locationUpdates = 0;
            // cancelLocationUpdates below removes the updates again and disconnects, so the next
            // search must reconnect through setMarkerLocation.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this); //Finalizamos la peticion de la ubicación
            cancelLocationUpdates(); //Cancelamos las actualizaciones de localización (aunque el listener ya lo desconectará)
            isLocalizationInProgress = false; //Indicamos que ya no hay búsqueda de localización en progreso
            displayCurrentCoordinatesAlert(location);

            if (getActivity() != null)
                ((iLoadingAnimationControl) getActivity()).stopAnim();
        }

        //Se aumenta el contador de las peticiones por el listener
        locationUpdates++;

        //Si se supera el máximo de actualizaciones sin la precisión esperada se cancela la búsqueda
        if (locationUpdates > maxLocationUpdates) {
            //Reseteamos contador de actualizaciones para la búsqueda
            locationUpdates = 0;
            cancelLocationUpdates(); //Cancelamos las actualizaciones de localización (aunque el listener ya lo desconectará)

            //Paramos animación
            if (getActivity() != null)
                ((iLoadingAnimationControl) getActivity()).stopAnim();

            //Mostramos dialogo
            if (getContext() != null && isAdded()) {
                // Also requires isAdded, because the dialog needs the fragment's resources and
                // context.
                alertDialogNoGpsSignal = DialogUtils.createCustomAlertDialog(getContext(), getResources().getString(R.string.no_gps_signal_title), getResources().getString(R.string.no_gps_signal_body), getResources().getString(R.string.ok_text_button), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialogNoGpsSignal.dismiss();
                    }
                }, null, null);

                alertDialogNoGpsSignal.show();
            }
            isLocalizationInProgress = false; //Indicamos que ya no hay búsqueda de ubicación en curso
        }
    }

    /**
     * Método para mostrar el alerta con las coordenadas de localización del punto en concreto
     *
     * @param currentLocation Localización actual
     */
    private void displayCurrentCoordinatesAlert(Location currentLocation) {
        if (getContext() != null) {
            //Indicamos que el separador de decimal sea el punto.
            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            // Forces a dot as the decimal separator whatever the device locale, so the coordinates
            // shown and sent are "41.38879" and never "41,38879".
            dfs.setDecimalSeparator('.');
            // Up to five decimals, with trailing zeros dropped. For example, 41.3887912 becomes
            // "41.38879" and 2.17 stays "2.17". Five decimals of latitude is about 1.1 m.
            DecimalFormat df = new DecimalFormat("#.#####", dfs);
            final String latitude = df.format(currentLocation.getLatitude());
            final String longitude = df.format(currentLocation.getLongitude());
            // The format string takes the serial number, latitude and longitude, in that order.
            String alertMessage = String.format(getResources().getString(R.string.localization_alert_success_message), mMarkersAdapter.getExpandedSerialNumber(), latitude, longitude);

            alertDialogCurrentLocation = DialogUtils.createCustomAlertDialog(getContext(), getResources().getString(R.string.localization_alert_success_title), alertMessage, getResources().getString(R.string.localization_alert_confirm_label), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialogCurrentLocation.dismiss();
                    // The serial number is read again on confirm, so it is the row expanded at
                    // that moment that gets the coordinates, not necessarily the one shown in the
                    // message.
                    UpdateMarkerLocationService.changeMarkerLocation(getContext(), MarkerListFragment.this, mMarkersAdapter.getExpandedSerialNumber(), latitude, longitude);
                }
            }, getResources().getString(R.string.localization_alert_cancel_label), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialogCurrentLocation.dismiss();
                }
            });

            alertDialogCurrentLocation.show();
        }
    }
    //endregion

    /**
     * Método para obtener la localización del dispositivo
     */
    private void searchCurrentLocation() {
        // Checks run in this order: data connection, GPS state, permission. Only passing all of
        // them requests location updates.
        if (getActivity() != null) {
            //Mostraremos ventanas si el GPS no está conectado o si no hay conexiones de datos disponibles. Si si están disponibles...
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            if (!ConnectivityUtils.checkInternetConnection(getActivity())) { //Si no hay conexión de datos...
                // General settings screen, because both mobile data and Wi-Fi can restore the
                // connection from there.
                final Intent callGPSInternetSettingsIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);

                if (getActivity() != null && getContext() != null && isAdded()) {
                    alertDialogNoInternet = DialogUtils.createCustomAlertDialog(getContext(), getResources().
                            getString(R.string.no_internet_connection_title), getResources().getString(R.string.no_internet_connection_alert_message),
                            getResources().getString(R.string.settings_text), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialogNoInternet.dismiss();
                                    getActivity().startActivity(callGPSInternetSettingsIntent);
                                }
                            }, getResources().getString(R.string.cancel_text_button), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialogNoInternet.dismiss();
                                    cancelLocationUpdates();
                                    isLocalizationInProgress = false;
                                }
                            });

                    alertDialogNoInternet.show(); //Mostramos el dialogo de no conexión de datos
                }
            } else { //Si es válida la conexión...
                //Obtenemos el ajuste de proveedores de localización permitidos
                String providerSettings = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

                //Mostramos el dialogo si el GPS no está habilitado o es el único proveedor permitido
                if (locationManager != null && (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || providerSettings.toLowerCase().equals(LocationManager.GPS_PROVIDER))) {
                    // Reached when GPS is off, or when the allowed-providers setting is exactly
                    // "gps", meaning GPS is the only provider. Either way the user is sent to the
                    // location settings, and no search starts.
                    final Intent callGPSSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                    if (getActivity() != null && getContext() != null && isAdded()) {
                        alertDialogNoGPSConnection = DialogUtils.createCustomAlertDialog(getContext(), //Obligatorio tener habilitado el GPS
                                getResources().getString(R.string.no_gps_connection_title),
                                getResources().getString(R.string.no_GPS_connection_alert_message),
                                getResources().getString(R.string.settings_text),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialogNoGPSConnection.dismiss();
                                        getActivity().startActivity(callGPSSettingsIntent); //Abrimos el panel de ajustes de localización
                                    }
                                },
                                getResources().getString(R.string.cancel_text_button), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialogNoGPSConnection.dismiss();
                                        cancelLocationUpdates();
                                        isLocalizationInProgress = false;
                                    }
                                });

                        alertDialogNoGPSConnection.show(); //Mostramos el dialogo de GPS no disponible
                    }
                } else //Si todo está ok, comprobamos los permisos de localización
                    if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) //Obligatorio tener habilitado el GPS
                        askForUserPermissionIfNeeded();
            }
        }
    }

    /**
     * Método para solicitar la concesión de permisos al usuario si no la hubiera
     */
    private void askForUserPermissionIfNeeded() {
        //Desde el SDK 23 es necesario configurar los permisos en tiempo de ejecución
        if (getActivity() != null) {
            //Si no hubiera ya permisos, solicitamos al usuario la concesión de nuevos permisos
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives in onRequestPermissionsResult with this same request code.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION_SERVICES);
            } else { //Si hay permisos correctos se localiza al usuario directamente
                searchForUserLocation();
            }
        }
    }

    /**
     * Callback del usuario tras su solicitud de permisos para detectar la localización
     *
     * @param requestCode  Código de petición a saber (en este caso la localización por GPS)
     * @param permissions  Variable sin uso
     * @param grantResults Resultado de la concesión de permisos
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_LOCATION_SERVICES: {
                // An empty result, as when the request is interrupted, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    searchForUserLocation();
                else {
                    cancelLocationUpdates();
                    isLocalizationInProgress = false;
                    Toast.makeText(getContext(), getResources().getString(R.string.location_denied_title), Toast.LENGTH_LONG).show(); //Indicamos localización denegada por permisos
                }
            }
        }
    }

    /**
     * Método que se encarga de obtener la localización una vez concedidos los permisos y empezar a animar la imagen de
     * búsqueda en el toolbar
     */
    private void searchForUserLocation() {
        //Si el usuario no ha concedido los permisos se cancelan todas las acciones de localización
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Before Android M, permissions are granted at install time, so the check only applies
            // from M onward.
            cancelLocationUpdates();
            return;
        }

        //Configurando los parámetros para solicitar la señal de localización al GPS
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(3 * 1000) //Tiempo de intervalo de búsqueda de localización (para actualizaciones GPS)
                .setFastestInterval(1000); //Intervalo mínimo entre actualizaciones

        // Each search counts its location updates from zero.
        locationUpdates = 0;

        //Solo si el cliente de la API de Google está conectado
        if (mGoogleApiClient.isConnected()) {
            //El listener que va adjunto se "desconectará" si se asigna un resultado correcto en onLocationChanged()
            //Preparamos para la obtención de datos de localización
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this).setResultCallback(new ResultCallback<Status>() {
                // The toolbar animation starts only when the request is accepted. On failure the
                // listener is removed, but the client stays connected until the dialog's OK runs
                // cancelLocationUpdates.
                @Override
                public void onResult(@NonNull Status locationSettingsResult) {
                    //Si hay algún problema de conexión con el servicio de localización no se procede a la recepción de datos
                    if (!locationSettingsResult.getStatus().isSuccess()) {
                        isLocalizationInProgress = false; //Indicamos búsqueda de localización finalizada
                        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, MarkerListFragment.this); //Nos desconectamos del listener

                        if (getContext() != null && isAdded()) {
                            alertDialogNoConnectionToAPI = DialogUtils.createCustomAlertDialog(getContext(), getResources().getString(R.string.location_failed_title), getResources().getString(R.string.location_failed_body), getResources().getString(R.string.ok_text_button), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialogNoConnectionToAPI.dismiss();
                                    cancelLocationUpdates();
                                }
                            }, null, null);

                            alertDialogNoConnectionToAPI.show();
                        }
                    } else if (getActivity() != null) //Solo se inicia la imagen si todo se ha comprobado correctamente
                        ((iLoadingAnimationControl) getActivity()).startAnim();
                }
            });
        } else {
            // The permission dialog paused this screen, which disconnected the client; the search
            // goes on once it is connected again.
            mGoogleApiClient.connect();
        }
    }
}
