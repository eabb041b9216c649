/*
 * Wraps the private SharedPreferences file "taxista". The getters return the driver's id, names
 * and busy flag, with null or false when a key was never written. Each put writes one key, commits
 * it and returns this. A chain such as putIdConductor(...).putNombres(...) therefore makes one
 * commit per value.
 */
package com.renrirex.transportateperu.taxista.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The driver's session, kept in SharedPreferences. The put methods return this object so they can
 * be chained.
 */
public class SPTaxista {
    SharedPreferences SP;

    public SPTaxista(Context context) {
        SP = context.getSharedPreferences("taxista", Context.MODE_PRIVATE);
    }

    private SPTaxista put(String key, String value) {
        // commit writes to disk before returning, so a value put here can be read back at once
        // through a new SPTaxista.
        SP.edit().putString(key, value).commit();
        return this;
    }

    public String getIdConductor() {
        return SP.getString("idConductor", null);
    }

    public String getNombres() {
        return SP.getString("nombres", null);
    }

    public String getApellidos() {
        return SP.getString("apellidos", null);
    }

    public boolean isConductorOcupado() {
        // Stays false until putConductorOcupado stores a value.
        return SP.getBoolean("ocupado", false);
    }

    public SPTaxista putIdSesion(String idSesion) {
        return put("idSesion", idSesion);
    }

    public SPTaxista putIdConductor(String idConductor) {
        return put("idConductor", idConductor);
    }

    public SPTaxista putToken(String token) {
        return put("token", token);
    }

    public SPTaxista putNombres(String nombres) {
        return put("nombres", nombres);
    }

    public SPTaxista putApellidos(String apellidos) {
        return put("apellidos", apellidos);
    }

    public SPTaxista putConductorOcupado(boolean ocupado) {
        SP.edit().putBoolean("ocupado", ocupado).commit();
        return this;
    }
}
