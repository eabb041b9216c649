/*
 * Holds a ride request's texts, coordinates and cost as strings. Notificaciones treats a non-empty
 * socketCliente as a particular request.
 */
package com.renrirex.transportateperu.taxista.parsers;

import java.io.Serializable;

public class SolicitudPequenia implements Serializable {
    public String socketCliente;
    public String nombre;
    public String origen;
    public String destino;
    public String latitud;
    public String longitud;
    public String costo;
}
