/*
 * Serializable ride request record with public string fields, passed between screens in bundles
 * and also read directly by field. Most fields have plain getters and setters. getCosto chooses
 * between the fare and cost fields, and getString lists every non-null field.
 */
package com.renrirex.transportateperu.taxista.body;

import java.io.Serializable;
import java.lang.reflect.Field;

public class Solicitud implements Serializable {
     /**
      * Every field is public and a String, so numbers such as coordinates and cost are kept as
      * text; Destlatitud, Destlongitud, tarifa and nameEmpresa have no accessors in this class.
      */
     public String idCliente,empresa,origen,refOrigen,pasajero,latOrigen,lonOrigen,destino,refDestino,costo,clienteNombres,tipo,clienteCorreo,tipoCliente,clienteApellidos,clienteCelular,idServicio,Destlatitud,Destlongitud,tarifa,nameEmpresa;

    // lists every non-null public field as "name : value"
    public String getString(){
        // Uses getFields, which returns public fields only and in no guaranteed order. With
        // idCliente "7" and costo "5" set and all else null, the result is "{idCliente : 7 , costo
        // : 5 , }" in some order, with a trailing separator.
        StringBuilder SB=new StringBuilder();
        SB.append("{");
        Class<?> objClass = this.getClass();
        Field[] fields = objClass.getFields();
        for (Field field : fields) {
            String name = field.getName();Object value = null;
            // Public fields of this object are accessible, so the empty catch is not expected to
            // run.
            try {value = field.get(this);} catch (IllegalAccessException e) {}
            if (value != null) {SB.append(name+" : "+value.toString()+" , ");}}
        SB.append("}");return SB.toString();
    }

    public String getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(String idCliente) {
        this.idCliente = idCliente;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getOrigen() {
        return origen;
    }

    public void setOrigen(String origen) {
        this.origen = origen;
    }

    public String getRefOrigen() {
        return refOrigen;
    }

    public void setRefOrigen(String refOrigen) {
        this.refOrigen = refOrigen;
    }

    public String getPasajero() {
        return pasajero;
    }

    public void setPasajero(String pasajero) {
        this.pasajero = pasajero;
    }

    public String getLatOrigen() {
        return latOrigen;
    }

    public void setLatOrigen(String latOrigen) {
        this.latOrigen = latOrigen;
    }

    public String getLonOrigen() {
        return lonOrigen;
    }

    public void setLonOrigen(String lonOrigen) {
        this.lonOrigen = lonOrigen;
    }

    public String getRefDestino() {
        return refDestino;
    }

    public void setRefDestino(String refDestino) {
        this.refDestino = refDestino;
    }

    public String getDestino() {
        return destino;
    }

    public void setDestino(String destino) {
        this.destino = destino;
    }

    /**
     * Prefers tarifa over costo: tarifa "8" with costo "10" gives "8". With both null, the text
     * "Sin tarifa" is returned, which is not a number.
     */
    public String getCosto() {
        if(tarifa!=null) return tarifa;
        if(costo!=null) return costo;
        return "Sin tarifa";
    }

    /**
     * Only sets costo; while tarifa is non-null, getCosto keeps returning tarifa.
     */
    public void setCosto(String costo) {
        this.costo = costo;
    }

    public String getClienteNombres() {
        return clienteNombres;
    }

    public void setClienteNombres(String clienteNombres) {
        this.clienteNombres = clienteNombres;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getClienteCorreo() {
        return clienteCorreo;
    }

    public void setClienteCorreo(String clienteCorreo) {
        this.clienteCorreo = clienteCorreo;
    }

    public String getTipoCliente() {
        return tipoCliente;
    }

    public void setTipoCliente(String tipoCliente) {
        this.tipoCliente = tipoCliente;
    }

    public String getClienteApellidos() {
        return clienteApellidos;
    }

    public void setClienteApellidos(String clienteApellidos) {
        this.clienteApellidos = clienteApellidos;
    }

    public String getClienteCelular() {
        return clienteCelular;
    }

    public void setClienteCelular(String clienteCelular) {
        this.clienteCelular = clienteCelular;
    }

    public String getIdServicio() {
        return idServicio;
    }

    public void setIdServicio(String idServicio) {
        this.idServicio = idServicio;
    }
}
