package com.renvavik.citylinemobile.activities.markers_list;

/**
 * Interface para el reseteo del efecto de ocultación al hacer scroll
 */
public interface iHidingScrollReset {
    /**
     * Called alongside setting the search bar's translation back to zero.
     */
    public void resetHidingEvent(); //Método de reseteo
}
