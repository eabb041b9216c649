/*
 * Plain holder for one ride's date, time, cost, client name and route endpoints.
 */
package com.renrirex.transportateperu.taxista.util;

public class Carrera {
    public String fecha;
    public String hora;
    public String costo;
    public String nombreCliente;
    public String apellidosCliente;
    public String destino;
    public String origen;
}
