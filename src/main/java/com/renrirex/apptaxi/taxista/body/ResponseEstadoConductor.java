/*
 * Holds a driver state string together with the related Solicitud, serializable for transfer.
 */
package com.renrirex.apptaxi.taxista.body;

import com.renrirex.transportateperu.taxista.body.Solicitud;
import java.io.Serializable;

public class ResponseEstadoConductor implements Serializable {
    public String stateConductor;
    public Solicitud client;

}
