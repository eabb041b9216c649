/*
 * Wraps one Socket.IO client connection for a driver and turns server events into calls on an
 * ISocket callback. conectar builds the socket once, attaches the listeners and connects. On
 * connect, the driver id and the socket id are sent to the server, and the server's reply on
 * event_socketactualizado chooses between onReadyToService and onBlocked. Each incoming event is
 * read through getOneString and, where JSON, decoded with Gson. desconectar sets a flag so that
 * the next disconnect event removes every listener and closes the socket. A dropped link only
 * reports onDisConect and keeps the listeners for the next conectar.
 */
package com.renrirex.transportateperu.taxista.servicio;

import android.util.Log;

import com.renrirex.transportateperu.taxista.body.Solicitud;
import com.renrirex.transportateperu.taxista.parsers.EmitJson;
import com.renrirex.transportateperu.taxista.parsers.SolicitudPequenia;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.net.URISyntaxException;

public class _SocketIo {


    /**
     * Shared by every listener for decoding payloads and by ECONECTADO for encoding the
     * socket-update message.
     */
    Gson GSON;

    /**
     * Created by the first conectar that has a valid URL and kept afterwards, even after close, so
     * a later conectar reuses it.
     */
    Socket socket = null;

    String urlsocket = null;

    ISocket ISOCKET;

    /**
     * Must parse as an int, because ECONECTADO passes it through Integer.parseInt before emitting.
     */
    String IDCONDUCTOR;


    /**
     * Event names this client sends with EmitData.
     */
    public final static String emit_actualizarsocket = "setUpdateSocketConductor";
    public final static String emit_actualizarCoordenadas = "setUpdateGeoConductor";
    public final static String emit_responderSolicitud = "setRespuestaSolicitudServicio";


    /**
     * Event names the server sends; each one is bound to a listener in conectar, except
     * emit_actualizarServicio.
     */
    public final static String event_escogido = "respuestaSolicitudServicio";
    public final static String event_socketactualizado = "respUpdateSocketConductor";
    public final static String event_solicitudtaxi = "solicitudListaTaxi";
    public final static String event_solicitudabortada = "sendAvisoAbortoSolicitud";
    public final static String emit_actualizarServicio = "iniciarFinalizarServicioConductor";
    public final static String event_confirmacionpago = "successStripe";


    /**
     * Decodes the payload into a Solicitud and forwards it to onEscogido; a null, empty or
     * unparseable payload is only logged, so onEscogido is never called with null.
     */
    Emitter.Listener EVENT_ESCOGIDO = new Emitter.Listener() {

        @Override
        public void call(Object... obj) {

            String jsonSolicitud = getOneString(obj);

            Solicitud solicitud = null;

            if (jsonSolicitud != null && !jsonSolicitud.isEmpty()) {
                try {
                    solicitud = GSON.fromJson(jsonSolicitud, Solicitud.class);
                } catch (JsonParseException jpe) {
                    LogMe(_SocketIo.this, JsonParseException.class.getSimpleName() + " : " + jpe.getMessage(), LOGERROR);
                }
            }


            if (solicitud != null) {
                LogMe(_SocketIo.this, "New Request :" + jsonSolicitud, LOGINFO);
                ISOCKET.onEscogido(solicitud);
            } else {
                if (jsonSolicitud != null) {
                    LogMe(_SocketIo.this, "New Request ERROR : " + jsonSolicitud, LOGERROR);
                } else {
                    LogMe(_SocketIo.this, "New Request ERROR", LOGERROR);
                }
            }

        }
    };


    /**
     * Logs the raw payload, then forwards a decoded ResponsePay only when decoding succeeded and a
     * callback is set.
     */
    Emitter.Listener EVENT_RESPONSEPAY = new Emitter.Listener() {
        @Override
        public void call(Object... obj) {
            String s = getOneString(obj);
            Log.v("responsepay", ">" + s);

            EmitJson.ResponsePay RP = null;
            try {
                RP = GSON.fromJson(s, EmitJson.ResponsePay.class);
            } catch (JsonParseException jpe) {
                // malformed payload: RP stays null and is not forwarded
            }

            if (RP != null && ISOCKET != null) {
                ISOCKET.onResponsePay(RP);
            }


        }
    };

    /**
     * Set by desconectar and cleared by EDESCONECTADO; it tells the disconnect listener whether
     * this disconnect should tear the socket down.
     */
    boolean flag_desconectado_aproposito = false;

    /**
     * Reports success first, then sends the driver id and the socket id as JSON; the server's
     * answer comes back on event_socketactualizado.
     */
    Emitter.Listener ECONECTADO = new Emitter.Listener() {

        @Override
        public void call(Object... arg0) {

            ISOCKET.onTryConect(true);

            LogMe(_SocketIo.this, "NODEJS conectado : " + socket.id(), LOGINFO);

            String json = GSON.toJson(new EmitJson.UpdateIdNode(Integer.parseInt(IDCONDUCTOR), socket.id()));

            EmitData(emit_actualizarsocket, json);

        }
    };

    Emitter.Listener EDESCONECTADO = new Emitter.Listener() {

        @Override
        public void call(Object... arg0) {
            LogMe(_SocketIo.this, "NODEJS Desconectado", LOGERROR);
            ISOCKET.onDisConect();

            // The listener removal runs only after desconectar, so conectar's listener check sees
            // them missing and adds them again before the next connect.
            if (flag_desconectado_aproposito) {
                flag_desconectado_aproposito = false;
                socket.off(Socket.EVENT_CONNECT, ECONECTADO);
                socket.off(Socket.EVENT_DISCONNECT, EDESCONECTADO);
                socket.off(event_socketactualizado, EVENT_SOCKETIDACTUALIZADO);
                socket.off(event_escogido, EVENT_ESCOGIDO);
                socket.off(event_solicitudtaxi, EVENT_SOLICITUDTAXI);
                socket.off(event_solicitudabortada, EVENT_SOLICITUDABORTADA);
                socket.off(Socket.EVENT_CONNECT_ERROR, EVENT_ERRORCONEXION);
                socket.off(event_confirmacionpago, EVENT_RESPONSEPAY);
                socket.close();
            }

        }
    };

    /**
     * Reports a failed attempt; the socket field stays set, so a later conectar retries on the
     * same socket.
     */
    Emitter.Listener EVENT_ERRORCONEXION = new Emitter.Listener() {

        @Override
        public void call(Object... arg0) {
            LogMe(_SocketIo.this, "ERROR CONEXION", LOGERROR);
            ISOCKET.onErrConect();

        }
    };


    /**
     * Compares the first non-null argument's string form with "true", so a Boolean true or the
     * text "true" both pass; any other value, or no argument, calls onBlocked.
     */
    Emitter.Listener EVENT_SOCKETIDACTUALIZADO = new Emitter.Listener() {

        @Override
        public void call(Object... obj) {
            String estado = getOneString(obj);


            if (estado != null && estado.equals("true")) {
                LogMe(_SocketIo.this, "ID SOCKET ACTUALIZADO", LOGINFO);
                ISOCKET.onReadyToService();
            } else {
                LogMe(_SocketIo.this, "ID SOCKET NO ACTUALIZADO", LOGERROR);
                ISOCKET.onBlocked();
            }


        }
    };

    Emitter.Listener EVENT_SOLICITUDTAXI = new Emitter.Listener() {

        @Override
        public void call(Object... obj) {
            String s = getOneString(obj);

            Log.d(">llega ser", ">" + s);

            ISOCKET.onNewRequest(GSON.fromJson(s, SolicitudPequenia.class));

        }
    };


    /**
     * Both branches forward the payload to onRequestAborted; they differ only in the log level.
     */
    Emitter.Listener EVENT_SOLICITUDABORTADA = new Emitter.Listener() {

        @Override
        public void call(Object... obj) {

            String jsonSolicitud = getOneString(obj);

            if (jsonSolicitud != null && !jsonSolicitud.isEmpty()) {
                LogMe(_SocketIo.this, "Request Aborted :" + jsonSolicitud, LOGINFO);
                ISOCKET.onRequestAborted(jsonSolicitud);
            } else {

                LogMe(_SocketIo.this, "Request Aborted ERROR", LOGERROR);
                ISOCKET.onRequestAborted(jsonSolicitud);
            }

        }
    };


    /**
     * Only stores the arguments; no socket exists until conectar runs.
     */
    public _SocketIo(String id_conductor, String url_socket, ISocket iSocket) {
        urlsocket = url_socket;
        ISOCKET = iSocket;
        GSON = new Gson();
        IDCONDUCTOR = id_conductor;
    }

    /**
     * Has three cases: with no socket it builds one and connects, or calls onTryConect(false) if
     * the URL is invalid; with a connected socket it calls onTryConect(true) and does not
     * reconnect; with a socket that is present but not connected it adds any missing listeners and
     * connects.
     */
    public void conectar() {
        // Starts true unless a socket exists and is already connected; the branches below can only
        // turn it false.
        boolean re_conectar = !(this.socket != null && this.socket.connected());

        if (this.socket == null) {
            try {
                // Its own socket: IO.socket otherwise hands back the one shared per address, which
                // still carries an earlier _SocketIo's listeners after a dropped link.
                IO.Options opciones = new IO.Options();
                opciones.forceNew = true;
                this.socket = IO.socket(urlsocket, opciones);
            } catch (URISyntaxException e) {
                LogMe(this, e.getMessage(), LOGERROR);
                re_conectar = false;
            }
        } else {
            if (this.socket.connected()) {
                re_conectar = false;
                ISOCKET.onTryConect(true);
            }
        }

        if (re_conectar) {

            // Listeners are attached before connect() so the connect event reaches ECONECTADO,
            // once: a dropped link (not desconectar) leaves them on the socket.
            if (!socket.listeners(Socket.EVENT_CONNECT).contains(ECONECTADO)) {
                socket.on(Socket.EVENT_CONNECT, ECONECTADO);
                socket.on(Socket.EVENT_DISCONNECT, EDESCONECTADO);
                socket.on(event_socketactualizado, EVENT_SOCKETIDACTUALIZADO);
                socket.on(event_escogido, EVENT_ESCOGIDO);
                socket.on(event_solicitudtaxi, EVENT_SOLICITUDTAXI);
                socket.on(event_solicitudabortada, EVENT_SOLICITUDABORTADA);
                socket.on(Socket.EVENT_CONNECT_ERROR, EVENT_ERRORCONEXION);
                socket.on(event_confirmacionpago, EVENT_RESPONSEPAY);
            }

            socket.connect();
        } else if (this.socket == null) {
            ISOCKET.onTryConect(false);
        }
    }


    /**
     * Does nothing unless connected, so the flag is not left set when there is no live connection
     * to close.
     */
    public void desconectar() {
        if (this.socket != null && this.socket.connected()) {

            flag_desconectado_aproposito = true;
            this.socket.disconnect();


        }
    }

    /**
     * Sends only while connected; otherwise the message is dropped and only logged as an error.
     */
    public void EmitData(String namepath, String data) {
        if (socket != null && socket.connected()) {
            LogMe(this, "EmitData : " + namepath + ">" + data, LOGINFO);
            socket.emit(namepath, data);
        } else {
            LogMe(this, "EmitData : " + data, LOGERROR);
        }
    }


    /**
     * Returns the toString of the first non-null argument; for example, (null, 5, "x") gives "5",
     * and a null or all-null array gives null.
     */
    public String getOneString(Object... obj) {

        String retorno = null;

        if (obj != null) {
            for (Object o : obj) {
                if (o != null) {
                    Log.v("objecto ", "> " + o.toString());
                    retorno = o.toString();
                    break;
                }
            }
        }
        return retorno;
    }

    /**
     * Levels understood by LogMe; any other value matches no case and logs nothing.
     */
    public static final int LOGVERBOSE = 3;
    public static final int LOGERROR = 2;
    public static final int LOGINFO = 1;

    /**
     * Tags each line with the class name and prefixes the caller's hash code, which is empty when
     * object is null; a null msg is printed as NULL.
     */
    public static void LogMe(Object object, String msg, int loglevel) {

        String hc = "";
        if (object != null) {
            hc = object.hashCode() + "";
        }

        switch (loglevel) {
            case LOGINFO:
                if (msg == null) {
                    Log.i(_SocketIo.class.getSimpleName(), hc + ">>>>>" + "NULL");
                } else {
                    Log.i(_SocketIo.class.getSimpleName(), hc + ">>>>>" + msg);
                }
                break;
            case LOGERROR:
                if (msg == null) {
                    Log.e(_SocketIo.class.getSimpleName(), hc + ">>>>>" + "NULL");
                } else {
                    Log.e(_SocketIo.class.getSimpleName(), hc + ">>>>>" + msg);
                }
                break;

            case LOGVERBOSE:
                if (msg == null) {
                    Log.v(_SocketIo.class.getSimpleName(), hc + ">>>>>" + "NULL");
                } else {
                    Log.v(_SocketIo.class.getSimpleName(), hc + ">>>>>" + msg);
                }

                break;
        }
    }

    /**
     * Receives the connection state and the decoded server events that the listeners above
     * forward.
     */
    public interface ISocket {
        public void onTryConect(boolean socket_conectado);

        public void onReadyToService();

        public void onErrConect();

        public void onDisConect();

        public void onNewRequest(SolicitudPequenia solicitudPequenia);

        public void onEscogido(Solicitud solicitud);

        public void onRequestAborted(String id_solicitud);

        public void onBlocked();

        public void onResponsePay(EmitJson.ResponsePay responsePay);
    }
}
