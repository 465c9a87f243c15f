package com.renvavik.citylinemobile.activities.markers_list;

import com.renvavik.citylinemobile.models.MachineMarker;

import java.util.ArrayList;

/**
 * Interface que define los métodos de la lista de máquinas
 */
public interface iMarkersListListener {
    void updateMarkersList(ArrayList<MachineMarker> newMarkersData); //Actualizar los datos de la lista

    void setMarkersListFilter(String query); //Poner un filtro a la lista de máquinas

    void resetHidingEffect(); //Reseteo del HidingScroll

    boolean isFragmentAdded(); //Indica si el fragmento de la clase está asociado a una actividad

    /**
     * Asynchronous: results arrive later through dialogs and the other callbacks.
     */
    void setMarkerLocation(String serialNumber); //Inicia la localización para la nueva posición del marcador

    /**
     * The fragment treats only "position_saved" as success. Any other string is shown as an error.
     */
    void updateMarkerLocationSuccessResponse(String response); //Muestra la respuesta del servidor al cambio de posición

    void updateMarkerLocationServerError(); //Muestra el error de conexión con el servidor
}
