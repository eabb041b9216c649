/*
 * Serializable holder pairing a request with a driver state string.
 */
package com.renrirex.transportateperu.taxista.body;

import java.io.Serializable;

public class ResponseEstadoConductor implements Serializable{
    public Solicitud client;
    public String stateConductor;
}
