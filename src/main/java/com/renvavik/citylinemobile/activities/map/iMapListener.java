package com.renvavik.citylinemobile.activities.map;

import com.renvavik.citylinemobile.models.MachineMarker;

import java.util.ArrayList;

/**
 * Implemented by map fragments so a host can push new marker lists and open the dialog for the
 * marker selected in the list.
 */
public interface iMapListener {

    /**
     * @return return boolean value which indicates if the fragment calling this method is
     * attached to anything
     */
    boolean isFragmentAdded();

    /**
     * @param newList - list of {@link MachineMarker} objects to be updated on map
     */
    void updateMap(ArrayList<MachineMarker> newList);

    /**
     * method used to invoke a Modal Dialog containing all information
     * about a MachineMarker selected in machines RecyclerView Adapter
     */
    void openMarkerInfo();
}
