/*
 * Gson target for the login answer. success and mensaje report the outcome, and on success the
 * other fields carry the session and the driver's data, read through the getters.
 */
package com.renrirex.transportateperu.taxista.parsers;

/**
 * Answer of ws_cond_login.php. When success is false only mensaje is set.
 */
public class ResponseLogin {
    public boolean success;
    /**
     * Gson leaves any field missing from the JSON as null.
     */
    public String mensaje, idSesion, idConductor, token, nombres, apellidos;

    public boolean isSuccess() {
        return success;
    }

    public String getMensaje() {
        return mensaje;
    }

    public String getIdSesion() {
        return idSesion;
    }

    public String getIdConductor() {
        return idConductor;
    }

    public String getToken() {
        return token;
    }

    public String getNombres() {
        return nombres;
    }

    public String getApellidos() {
        return apellidos;
    }
}
