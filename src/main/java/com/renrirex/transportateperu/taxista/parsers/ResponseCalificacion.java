/*
 * Holds a success flag and a float rating, with no logic.
 */
package com.renrirex.transportateperu.taxista.parsers;

public class ResponseCalificacion {
    public boolean success;
    public float calificacion;
}
