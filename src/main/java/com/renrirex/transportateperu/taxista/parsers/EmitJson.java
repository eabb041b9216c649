/*
 * Holder classes whose public fields carry the values of one outgoing message each. Some offer
 * constructors that fill them in one step. None holds logic or checks, so a field left unset keeps
 * the Java default: null for strings, 0 for numbers.
 */
package com.renrirex.transportateperu.taxista.parsers;

public class EmitJson {

    public static class NotificarLLegada {
        public String idCliente;
    }

    /**
     * Unlike the other holders, this one keeps idConductor as an int.
     */
    public static class UpdateIdNode {
        public int idConductor;
        public String socketConductor;

        public UpdateIdNode(int idConductor, String socketConductor) {
            this.idConductor = idConductor;
            this.socketConductor = socketConductor;
        }
    }

    public static class SolicitudResponse{
        public String respuesta;
        public String idCliente;
        public String idConductor;
        public String idServicio;

        /**
         * Leaves idServicio null. The four-argument form below sets it as well.
         */
        public SolicitudResponse(String respuesta, String idCliente, String idConductor) {
            this.respuesta = respuesta;
            this.idCliente = idCliente;
            this.idConductor = idConductor;
        }

        public SolicitudResponse(String respuesta, String idCliente, String idConductor, String idServicio) {
            this.respuesta = respuesta;
            this.idCliente = idCliente;
            this.idConductor = idConductor;
            this.idServicio = idServicio;
        }
    }

    public static class Jsonidconductor{
        public String idConductor;

        public String socketCliente;

        /**
         * The second argument is stored as socketCliente.
         */
        public Jsonidconductor(String idConductor, String sockcli ) {
            this.idConductor = idConductor;
            this.socketCliente = sockcli;
        }
    }

    public static class ResponsePay{
        public String idTransaccion;
        public String success;
    }

    public static class Emergencia {
        public String idConductor;
        public String latitud;
        public String longitud;
    }

    public static class UpdateLatLon {
        public String idConductor;
        public String latitud;
        public String longitud;

        /**
         * All three values are stored as given, with coordinates as strings rather than numbers.
         */
        public UpdateLatLon(String idConductor, String latitud, String longitud) {
            this.idConductor = idConductor;
            this.latitud = latitud;
            this.longitud = longitud;
        }
    }

    public static class InicarFinalizarServicio {
        public double monto;
        public String idConductor;
        public String tipo;

        /**
         * monto keeps its default of 0.0 with this form. Use the three-argument form when an
         * amount must travel.
         */
        public InicarFinalizarServicio(String idConductor, String tipo) {
            this.idConductor = idConductor;
            this.tipo = tipo;
        }

        public InicarFinalizarServicio(String idConductor, String tipo,double monto) {
            this.idConductor = idConductor;
            this.tipo = tipo;
            this.monto = monto;
        }
    }

    /**
     * Has no constructor, so both fields start null until a caller assigns them.
     */
    public static class Ocupado {
        public String idConductor;
        public String tipo;
    }
}
