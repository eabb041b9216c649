package com.renrirex.transportateperu.taxista.util;

import java.util.ArrayList;

/**
 * Bodies of the web service answers, read with Gson.
 */
public class RawWebServiceResponse {

    public static class HistorialResponse {
        public String totalDia;
        public ArrayList<Carrera> servicio;
    }
}
