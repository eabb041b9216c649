/*
 * Wraps one socket.io client connection for a driver and turns server events into calls on an
 * ISocket listener. conectar creates the socket on first use, attaches the event listeners and
 * connects. Once connected, ECONECTADO sends the driver id and socket id, and the server's reply
 * through EVENT_SOCKETIDACTUALIZADO signals onReadyToService. Incoming JSON is parsed with one
 * shared Gson into request, selection and payment objects before it is forwarded. desconectar sets
 * a flag that EDESCONECTADO reads to detach every listener and close the socket, so only a
 * requested disconnect tears the socket down.
 */
package com.renrirex.apptaxi.taxista.servicio;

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
	 * Event names this client sends with EmitData.
	 */
	public final static String emit_actualizarsocket = "setUpdateSocketConductor";
	public final static String emit_actualizarCoordenadas = "setUpdateGeoConductor";
	public final static String emit_actualizarServicio = "iniciarFinalizarServicioConductor";
	public final static String emit_responderSolicitud = "setRespuestaSolicitudServicio";
	/**
	 * Event names the server sends, each bound to one listener below.
	 */
	public final static String event_socketactualizado = "respUpdateSocketConductor";
	public final static String event_escogido = "respuestaSolicitudServicio";
	public final static String event_solicitudtaxi = "solicitudListaTaxi";
	public final static String event_confirmacionpago = "successStripe";
	public final static String event_solicitudabortada = "sendAvisoAbortoSolicitud";
	Gson GSON;
	String IDCONDUCTOR;
	/**
	 * Stays null until the first conectar; it is kept after close and reused by later calls.
	 */
	Socket socket = null;
	String urlsocket = null;
	/**
	 * Receives every callback; the listeners call it without a null check, except
	 * EVENT_RESPONSEPAY.
	 */
	ISocket ISOCKET;

	public interface ISocket {
		public void onErrConect();

		public void onDisConect();

		public void onTryConect(boolean canttryconect);

		public void onReadyToService();

		public void onNewRequest(SolicitudPequenia SP);

		public void onEscogido(Solicitud S);

		public void onResponsePay(EmitJson.ResponsePay JsonP);

		public void onRequestAborted(String IDSOLICITUD);

	}

	public  _SocketIo(String idconductor, String url, ISocket isocket) {
		urlsocket = url;
		ISOCKET = isocket;
		GSON = new Gson();
		IDCONDUCTOR = idconductor;
	}

	/**
	 * On an already connected socket nothing new is started. Otherwise the listeners are attached
	 * if missing and connect is called; the outcome arrives later through ECONECTADO or
	 * EVENT_ERRORCONEXION.
	 */
	public void conectar() {

		boolean dotryconnect = true;
		if (socket == null) {
			try {
				// Its own socket: IO.socket otherwise hands back the one shared per address, which
				// still carries an earlier _SocketIo's listeners after a dropped link.
				IO.Options opciones = new IO.Options();
				opciones.forceNew = true;
				socket = IO.socket(urlsocket, opciones);
			} catch (URISyntaxException e) {
				LogMe(_SocketIo.this, e.getMessage(), 2);
			}

		} else {
			if (socket.connected()) {
				dotryconnect = false;
				ISOCKET.onTryConect(true);
			} else {
				dotryconnect = true;
			}

		}
		// When the socket is already connected, onTryConect(true) is followed here by
		// onTryConect(false).
		if (dotryconnect) {
			// once: a dropped link (not desconectar) leaves them on the socket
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
		} else {
			ISOCKET.onTryConect(false);
		}
	}

	/**
	 * Does nothing unless the socket is connected; the flag must be set before disconnect so that
	 * EDESCONECTADO sees it.
	 */
	public void desconectar() {
		if (socket != null) {
			if (socket.connected()) {
				flag_desconectado_aproposito = true;
				socket.disconnect();
			}
		}
	}

	/**
	 * Nothing is queued: without a live connection the payload is only written to the error log
	 * and dropped.
	 */
	public void EmitData(String op, String jsondata) {
		if (socket != null && socket.connected()) {
			LogMe(_SocketIo.this, "EmitData : " + jsondata, 1);
			socket.emit(op, jsondata);
		} else {
			LogMe(_SocketIo.this, "EmitData : " + jsondata, 2);
		}
	}

	/**
	 * The first non-null argument must be JSON for a Solicitud; null, empty or unparsable text is
	 * logged and onEscogido is not called.
	 */
	Emitter.Listener EVENT_ESCOGIDO = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			String rs = getOneString(args);
			Solicitud S = null;
			if (rs != null && !rs.isEmpty()) {
				try {
					S = GSON.fromJson(rs, Solicitud.class);
				} catch (JsonParseException jpe) {
					LogMe(_SocketIo.this, JsonParseException.class
							.getSimpleName() + " : " + jpe.getMessage(), 2);
				}
			}
			if (S != null) {
				LogMe(_SocketIo.this, "New Request :" + rs, 1);
				ISOCKET.onEscogido(S);
			} else {
				if (rs != null) {
					LogMe(_SocketIo.this, "New Request ERROR : " + rs, 2);
				} else {
					LogMe(_SocketIo.this, "New Request ERROR", 2);
				}
			}

		}
	};
	/**
	 * Parse errors are ignored silently; Gson returns null for null input, so the callback runs
	 * only for a parsed object.
	 */
	Emitter.Listener EVENT_RESPONSEPAY = new Emitter.Listener() {

		@Override
		public void call(Object... args) {
			String RESPONSE = getOneString(args);
			Log.v("responsepay", ">" + RESPONSE);
			EmitJson.ResponsePay RP = null;
			try {
				RP = GSON.fromJson(RESPONSE, EmitJson.ResponsePay.class);
			} catch (JsonParseException jpe) {

			}

			if (RP != null && ISOCKET != null) {
				ISOCKET.onResponsePay(RP);
			}

		}
	};

	/**
	 * Set only by desconectar and cleared by EDESCONECTADO, so it tells a requested disconnect
	 * apart from a dropped link.
	 */
	boolean flag_desconectado_aproposito = false;

	/**
	 * IDCONDUCTOR must hold a decimal integer, or parseInt throws here. For example, id "42" and
	 * socket id "abc" are sent as an UpdateIdNode built from 42 and "abc"; the server answers on
	 * respUpdateSocketConductor.
	 */
	Emitter.Listener ECONECTADO = new Emitter.Listener() {

		@Override
		public void call(Object... arg0) {
			ISOCKET.onTryConect(true);
			LogMe(_SocketIo.this, "NODEJS conectado : " + socket.id(), 1);
			EmitJson.UpdateIdNode UIN = new EmitJson.UpdateIdNode(Integer.parseInt(IDCONDUCTOR),
					socket.id());
			String json = GSON.toJson(UIN);
			EmitData("setUpdateSocketConductor", json);
		}
	};

	/**
	 * Every disconnect reports onDisConect; the listeners are detached only after desconectar, so
	 * they stay in place when the link just drops.
	 */
	Emitter.Listener EDESCONECTADO = new Emitter.Listener() {

		@Override
		public void call(Object... arg0) {
			LogMe(_SocketIo.this, "NODEJS Desconectado", 2);
			ISOCKET.onDisConect();

			if (flag_desconectado_aproposito) {
				flag_desconectado_aproposito = false;

				socket.off(Socket.EVENT_CONNECT, ECONECTADO);
				socket.off(Socket.EVENT_DISCONNECT, EDESCONECTADO);
				socket.off(event_socketactualizado,
						EVENT_SOCKETIDACTUALIZADO);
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
	 * Forwards connection failures; the socket is left as it is.
	 */
	Emitter.Listener EVENT_ERRORCONEXION = new Emitter.Listener() {

		@Override
		public void call(Object... arg0) {
			LogMe(_SocketIo.this, "ERROR CONEXION", 2);
			ISOCKET.onErrConect();
		}
	};

	Emitter.Listener EVENT_SOCKETIDACTUALIZADO = new Emitter.Listener() {
		/**
		 * The server answers "true" when the socket id was updated.
		 */
		@Override
		public void call(Object... arg0) {

			// Only the exact text "true" counts as success; null or any other answer is just
			// logged and onReadyToService is not called.
			String r = getOneString(arg0);
			if (r != null && r.equals("true")) {
				LogMe(_SocketIo.this, "ID SOCKET ACTUALIZADO", 1);
				ISOCKET.onReadyToService();
			} else {
				LogMe(_SocketIo.this, "ID SOCKET NO ACTUALIZADO", 2);
			}

		}
	};

	Emitter.Listener EVENT_SOLICITUDTAXI = new Emitter.Listener() {

		@Override
		public void call(Object... args) {
			String S = getOneString(args);
			// There is no null or parse check here, so a JsonParseException is not caught and
			// leaves the listener.
			SolicitudPequenia S1 = GSON.fromJson(S,
					SolicitudPequenia.class);
			ISOCKET.onNewRequest(S1);

		}

	};

	Emitter.Listener EVENT_SOLICITUDABORTADA = new Emitter.Listener() {

		@Override
		public void call(Object... args) {
			// Both branches forward the value, so onRequestAborted may receive null or an empty
			// string.
			String rs = getOneString(args);
			if (rs != null && !rs.isEmpty()) {
				LogMe(_SocketIo.this, "Request Aborted :" + rs, 1);
				ISOCKET.onRequestAborted(rs);
			} else {
				LogMe(_SocketIo.this, "Request Aborted ERROR", 2);
				ISOCKET.onRequestAborted(rs);
			}

		}
	};

	/**
	 * Returns the toString of the first non-null argument, e.g. (null, obj, "x") gives
	 * obj.toString(); it returns null when there are no arguments or all of them are null.
	 */
	public String getOneString(Object... arg0) {
		String toret = null;
		if (arg0 != null) {
			for (Object O : arg0) {
				if (O != null) {
					toret = O.toString();
					break;
				}
			}

		}
		return toret;
	}

	/**
	 * The tag is the class name. Messages are prefixed with the hashCode of objeto, or with ""
	 * when objeto is null, and a null message is logged as "NULL".
	 */
	public static void LogMe(Object objeto, String mensaje, int tipo) {
		String S = "";
		if (objeto != null) {
			S = objeto.hashCode() + "";
		}
		// 1 logs at info, 2 at error, 3 at verbose; any other value logs nothing.
		switch (tipo) {
		case 1:
			if (mensaje == null) {
				Log.i(_SocketIo.class.getSimpleName(), S + ">>>>>NULL");
			} else {
				Log.i(_SocketIo.class.getSimpleName(), S + ">>>>>" + mensaje);
			}
			break;
		case 2:

			if (mensaje == null) {
				Log.e(_SocketIo.class.getSimpleName(), S + ">>>>>NULL");
			} else {
				Log.e(_SocketIo.class.getSimpleName(), S + ">>>>>" + mensaje);
			}
			break;
		case 3:
			if (mensaje == null) {
				Log.v(_SocketIo.class.getSimpleName(), S + ">>>>>NULL");
			} else {
				Log.v(_SocketIo.class.getSimpleName(), S + ">>>>>" + mensaje);
			}
			break;
		default:
			break;
		}
	}
}
