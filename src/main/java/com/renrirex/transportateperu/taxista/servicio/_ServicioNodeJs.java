/*
 * Runs as a started and bound Android service that keeps a driver connected to a socket backend,
 * forwards location fixes, and reacts to ride request, service and payment events. Commands arrive
 * as intents through onStartCommand or doIntent and are dispatched by action name in
 * doIntentInside. Socket callbacks and locator callbacks update ESTADO_ACTUAL, emit JSON events
 * through SIO, and then either pass an Intent to the bound IServicio listener or, when none is
 * bound, swap the foreground notification. While the state is still unknown, START first asks an
 * HTTP endpoint for the driver's state. The MHR response handler then either leaves the driver
 * disconnected or re-enters START, which opens the socket and turns on geolocation.
 */
package com.renrirex.transportateperu.taxista.servicio;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.renrirex.transportateperu.taxista.ActionFore;
import com.renrirex.transportateperu.taxista.ActionService;
import com.renrirex.transportateperu.taxista.R;
import com.renrirex.transportateperu.taxista.body.ResponseEstadoConductor;
import com.renrirex.transportateperu.taxista.body.Solicitud;
import com.renrirex.transportateperu.taxista.parsers.EmitJson;
import com.renrirex.transportateperu.taxista.parsers.SolicitudPequenia;
import com.renrirex.transportateperu.taxista.util.MyHttpRequest;
import com.renrirex.transportateperu.taxista.util.SPTaxista;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Calendar;

/**
 * Implements both callback interfaces so the socket client and the locator report back to this
 * same instance, which owns the shared state.
 */
public class _ServicioNodeJs extends Service implements _SocketIo.ISocket, IGeoLocator {

    /**
     * Every startForeground call reuses this id, so each new foreground notification replaces the
     * previous one; the GPS prompt uses a separate id through mNotifyMgr.
     */
    int NOTI_ID_FORE = 1000;
    _SocketIo SIO;
    Gson GSON;
    public static final int ESTADO_DESCONECTADO = 0;
    public static final int ESTADO_DISPONBLE = 1;
    public static final int ESTADO_EN_SERVICIO = 2;
    public static final int ESTADO_EN_CAMINO = 3;
    public static final int ESTADO_SOLICTUD_ENTRANTE = 4;
    public static final int ESTADO_DESACTUALIZADO = -1;
    /**
     * Starts at -1, meaning unknown; START checks for this value to decide whether to query the
     * server before connecting.
     */
    private int ESTADO_ACTUAL = ESTADO_DESACTUALIZADO;
    /**
     * Set by onEscogido and by the HTTP state response; read when a service is concluded with tipo
     * "3" to obtain its cost.
     */
    public Solicitud SolicitudVigente;
    /**
     * Read from SPTaxista in onCreate and again on START, and sent in every outgoing JSON payload.
     */
    String IDCONDUCTOR = "";
    private final IBinder mBinder = new MyBinder();
    /**
     * Bound listener, null until setIServicio is called and cleared again in onUnbind; every event
     * path checks it, and most fall back to a notification when it is null.
     */
    IServicio IS;

    /**
     * Gate for location updates: set by onReadyToService, cleared by onDisConect and STOP;
     * ActualizarCoordenadas drops fixes while it is false.
     */
    boolean sendCoordenadas = false;
    // audio
    MediaPlayer player, player2;

    // notifications
    NotificationManager mNotifyMgr;

    /**
     * Returns the outer instance so a bound client can call setIServicio and getEstado directly.
     */
    public class MyBinder extends Binder {
        public _ServicioNodeJs getService() {
            return _ServicioNodeJs.this;
        }
    }

    /**
     * Until this is called after binding, events reach the user only through notifications.
     */
    public void setIServicio(IServicio is) {
        this.IS = is;
        Log.v("ISERVICIO", "conectado");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.v("ISERVICIO", "desconectado");
        IS = null;
        // onRebind is empty, so a client that binds again has to call setIServicio again, because
        // IS was cleared here.
        return true;// SI ES TRUE ONREBIND SE LLAMA SINO NO
    }

    public int getEstado() {
        LogMe(this, "EstadoActual :" + ESTADO_ACTUAL, _SocketIo.LOGVERBOSE);
        return ESTADO_ACTUAL;
    }

    public void setEstado(int estado) {
        this.ESTADO_ACTUAL = estado;
        LogMe(this, "Nuevo EstadoActual :" + ESTADO_ACTUAL, _SocketIo.LOGVERBOSE);
    }

    GeoLocator GEO;

    /* override metodos del ciclo de vida */
    @Override
    public void onCreate() {
        super.onCreate();
        GSON = new Gson();
        mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The stored driver id is read once here, before the socket client is built.
        IDCONDUCTOR = new SPTaxista(this.getApplicationContext()).getIdConductor();

        // This client is not connected here; START replaces SIO with a fresh instance before
        // calling conectar, so this one only receives STOP or destroy calls made before any START.
        SIO = new _SocketIo(IDCONDUCTOR, "http://socket-backend.example:3000", this);
        GEO = new GeoLocator(this, this);

        // MediaPlayer.create returns null when the resource cannot be prepared, which is why the
        // play and release code checks for null.
        player = MediaPlayer.create(this.getApplicationContext(), Uri.parse("android.resource://" + this.getApplicationContext().getPackageName() + "/" + R.raw.fb));

        player2 = MediaPlayer.create(this.getApplicationContext(), Uri.parse("android.resource://" + this.getApplicationContext().getPackageName() + "/" + R.raw.iphn));

    }

    @Override
    public void onDestroy() {
        // Releases the socket, the locator and both players in that order before the framework
        // teardown.
        SIO.desconectar();
        detenerGeolocalizacion();
        if (player != null) player.release();
        if (player2 != null) player2.release();
        super.onDestroy();
    }

    /**
     * Restarts the request sound from the beginning only when it is not already playing, so
     * repeated requests while it sounds do not cut it off.
     */
    private void playsonido(boolean force) {
        if (player == null) {
            player = new MediaPlayer();
        }

        player.setLooping(false);
        if (!player.isPlaying()) {
            player.seekTo(0);
            player.start();
        }
    }

    private void playsonido2(boolean force) {
        if (player2 == null) {
            player2 = new MediaPlayer();
        }

        player2.setLooping(false);
        if (!player2.isPlaying()) {
            player2.seekTo(0);
            player2.start();
        }
    }

    /**
     * Only the first player is paused; the sound started by onEscogido on player2 plays to its
     * end.
     */
    private void stopsonido() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
        }
    }

    /**
     * Processes the intent on the main thread after passing through an AsyncTask.
     */
    public void doIntent(final Intent i) {
        // The background step returns the intent unchanged, so the effect is that doIntentInside
        // runs later on the main thread, after the caller has already returned.
        new AsyncTask<Intent, Integer, Intent>() {
            @Override
            protected Intent doInBackground(Intent... params) {
                return params[0];
            }

            @Override
            protected void onPostExecute(Intent intent) {
                doIntentInside(intent);
            }
        }
                .execute(i);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents with no action, including the null intent of a system restart, are ignored;
        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        if (intent != null && intent.getAction() != null) {
            doIntentInside(intent);
        }
        return START_NOT_STICKY;
    }

    private void doIntentInside(Intent i) {
        Log.v("doIntentInside", ">" + i.getAction());
        // valueOf throws IllegalArgumentException unless the action string exactly matches an
        // ActionService constant name.
        switch (ActionService.valueOf(i.getAction())) {

            case START: {
                // On the first START the state is still unknown, so the server is asked for it;
                // the MHR callbacks decide whether to connect.
                if (getEstado() == ESTADO_DESACTUALIZADO) {
                    //comprobar al servidor si esta o no ocupado ,
                    // desconectado o estyan en una solicitud,
                    // o en transaccion
                    IDCONDUCTOR = new SPTaxista(this.getApplicationContext()).getIdConductor();

                    Bundle B = new Bundle();
                    B.putString("idConductor", IDCONDUCTOR);

                    // The request carries only the driver id, and its result is handled
                    // asynchronously in MHR's callbacks.
                    MHR.setParams(B);
                    MHR.sendRequest();

                } else {
                    //start des servicio
                    new SPTaxista(this.getApplicationContext()).putConductorOcupado(false);

                    IDCONDUCTOR = new SPTaxista(this.getApplicationContext()).getIdConductor();
                    // A new client is built with the id just reread, so an id changed in
                    // preferences takes effect on this start.
                    SIO = new _SocketIo(IDCONDUCTOR, "http://socket-backend.example:3000", this);
                    SIO.conectar();

                    // Connection notification, variant 1; onTryConect and onErrConect later
                    // replace it with variants 2 and 3.
                    startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionConexion(this, 1));
                    encenderGeoLocalizacion();
                }

            }
            break;
            case LATLON: {
                ActualizarCoordenadas(i);
            }
            break;
            case RESPUESTA_SOLICITUD: {
                RespondeSolicitud(i);
            }
            break;
            case RECHAZO_SOLICITUDTAXI: {
                RechazaSolicitud(i);
                startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnEspera(this));
            }
            break;
            case ACEPTA_SOLICITUDTAXI: {
                AceptaSolicitud(i);
                startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnEspera(this));
            }
            break;
            case INICIAR_SERVICIO: {
                ActualizarServicio(i);
            }
            break;
            case FINALIZAR_SERVICIO: {
                ActualizarServicio(i);
            }
            break;
            // Disconnects and stops location but keeps the service alive; DETENER_TODO does the
            // same and then also stops the service.
            case STOP: {
                stopsonido();
                sendCoordenadas = false;
                SIO.desconectar();
                detenerGeolocalizacion();
            }
            break;
            case DETENER_TODO: {
                stopsonido();
                if (SIO != null) {
                    SIO.desconectar();
                }
                detenerGeolocalizacion();
                detenerServicio();

            }
            break;
            case ENVIAR_EMERGENCIA: {
                // Uses the last coordinates that were actually sent; both are null if no fix has
                // been sent since the service was created.
                EmitJson.Emergencia E = new EmitJson.Emergencia();
                E.idConductor = IDCONDUCTOR;
                E.latitud = lastlatitud;
                E.longitud = lastlongitud;
                SIO.EmitData("alertaTaxi", new Gson().toJson(E));
            }
            break;

            case ACTIVAR_GPS: {
                encenderGeoLocalizacion();
            }
            break;
            case NOTIFICAR_LLEGADA: {

                EmitJson.NotificarLLegada N = new EmitJson.NotificarLLegada();
                N.idCliente = i.getStringExtra("idCliente");
                SIO.EmitData("alertaTaxistaEsperando", new Gson().toJson(N));
            }
            break;

            case CAMBIAR_ESTADO: {
                // Meaning of tiempo: a positive value marks the driver busy and schedules a
                // repeating alarm; -2 clears busy, cancels the alarm and sends tipo "0"; -1 marks
                // busy without an alarm; 0 or a missing extra sends nothing.
                long tiempo = i.getLongExtra("tiempo", 0);
                if (tiempo != 0) {
                    Log.v("cambiarestado", "!=0");
                    EmitJson.Ocupado Ocu = new EmitJson.Ocupado();
                    Ocu.idConductor = new SPTaxista(this.getApplicationContext()).getIdConductor();
                    Ocu.tipo = "1";

                    Log.v("cambiarestado", ">" + tiempo);
                    if (tiempo > 0) {
                        new SPTaxista(this.getApplicationContext()).putConductorOcupado(true);
                        Calendar cal = Calendar.getInstance();
                        Intent intent = new Intent(this, NotiReceiver.class);
                        PendingIntent pintent = PendingIntent.getBroadcast(this, 0, intent, 0);
                        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
                        // Example: tiempo 600000 fires NotiReceiver ten minutes from now and then
                        // every ten minutes until a -2 command cancels it.
                        alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + tiempo, tiempo, pintent);

                    } else if (tiempo == -2) {
                        new SPTaxista(this.getApplicationContext()).putConductorOcupado(false);
                        Intent intent = new Intent(this, NotiReceiver.class);
                        // Same context, request code 0 and intent as the one used to set the
                        // alarm, so this PendingIntent matches it and cancel removes the scheduled
                        // alarm.
                        PendingIntent pintent = PendingIntent.getBroadcast(this, 0, intent, 0);
                        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
                        alarm.cancel(pintent);
                        Ocu.tipo = "0";
                        Intent i2 = new Intent(ActionFore.CAMBIO_ESTADO.toString());
                        if (IS != null) {
                            IS.onEvent(i2);
                        }
                    } else if (tiempo == -1) {
                        new SPTaxista(this.getApplicationContext()).putConductorOcupado(true);
                    }


                    // Sent for every non-zero tiempo, with tipo "1" unless the -2 branch changed
                    // it to "0".
                    SIO.EmitData("ocupadoPorTransito", new Gson().toJson(Ocu));
                } else {
                    Log.v("cambiarestado", "0");
                }
            }
            break;
        }
    }

    private void RechazaSolicitud(Intent i) {
        stopsonido();
    }

    private void AceptaSolicitud(Intent i) {
        stopsonido();
        if (i.hasExtra("scli")) {
            Log.d("existe", "scli");
        } else {
            Log.e("no existe", "scli");
        }

        // If "scli" is missing, getStringExtra yields null and that null is passed on to the
        // emitted payload as is.
        String ss = GSON.toJson(new EmitJson.Jsonidconductor(IDCONDUCTOR, i.getStringExtra("scli")));
        SIO.EmitData("solicitudAceptaListaTaxi", ss);
    }

    /**
     * Expects a "respuesta" extra: "1" accepts and "0" rejects; any other value only stops the
     * sound.
     */
    private void RespondeSolicitud(Intent i) {
        stopsonido();
        String res = i.getStringExtra("respuesta");
        Log.v(">>>ResponseSolicitud", ">>>" + res);
        String ic = i.getStringExtra("idcliente");
        if (res.equals("1")) {
            String idser = i.getStringExtra("idServicio");
            // Acceptance includes the idServicio extra, while the rejection payload below is built
            // without it.
            SIO.EmitData("setRespuestaSolicitudServicio", GSON.toJson(new EmitJson.SolicitudResponse(res, ic, IDCONDUCTOR, idser)));
            setEstado(ESTADO_EN_CAMINO);

            if (IS != null) {
                Intent i2 = new Intent(ActionFore.SERVICIO_RECOGER.toString());
                i2.putExtra("encamino", "si");
                IS.onEvent(i2);
            } else {
                // With no bound client, the driver is told through the on-the-way notification
                // instead.
                startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnCamino(this));
            }
        } else if (res.equals("0")) {
            SIO.EmitData("setRespuestaSolicitudServicio", GSON.toJson(new EmitJson.SolicitudResponse(res, ic, IDCONDUCTOR)));
            setEstado(ESTADO_DISPONBLE);
            if (IS != null) {
                Intent i2 = new Intent(ActionFore.SERVICIO_RECOGER.toString());
                i2.putExtra("encamino", "no");
                IS.onEvent(i2);
            } else {
                startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnEspera(this));
            }
        }
    }

    @Override
    public void onTryConect(boolean b) {
        if (b) {
            startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionConexion(this, 2));
        } else {
            LogMe(this, "onTryConect(false) NO  SE PUEDE CONECTAR EL SOCKET", _SocketIo.LOGERROR);
        }
    }

    @Override
    public void onConectFailed() {
    }

    @Override
    public void onResponsePay(EmitJson.ResponsePay RP) {
        Intent i = null;
        // "1" reports a completed payment together with its transaction id, and "2" reports a
        // payment error.
        if (RP.success.equals("1")) {
            i = new Intent(ActionFore.PAGO_REALIZADO.toString());
            i.putExtra("tx", RP.idTransaccion);
            Log.v("idTransaccion", ">" + RP.idTransaccion);
        } else if (RP.success.equals("2")) {
            i = new Intent(ActionFore.PAGO_ERROR.toString());
        } else if (RP.success.equals("3")) {
        }
        if (IS != null) {
            IS.onEvent(i);
        }
    }

    @Override
    public void onErrConect() {
        startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionConexion(this, 3));
    }

    @Override
    public void onReadyToService() {
        sendCoordenadas = true;
        if (getEstado() == ESTADO_DESCONECTADO) {
            setEstado(ESTADO_DISPONBLE);
            startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnEspera(this));

            Intent i = new Intent(ActionFore.STARTED.toString());
            if (IS != null) {
                IS.onEvent(i);
            }
        }
    }

    @Override
    public void onDisConect() {
        sendCoordenadas = false;
        // Resetting to DESCONECTADO lets the next onReadyToService treat the connection as a fresh
        // start.
        setEstado(ESTADO_DESCONECTADO);
        Intent i = new Intent(ActionFore.SALIR_DE_ESPERA.toString());
        if (IS != null) {
            IS.onEvent(i);
        }
        stopForeground(true);
    }

    @Override
    public void onBlocked() {
        Intent i = new Intent(ActionFore.BLOCKED.toString());
        if (IS != null) {
            IS.onEvent(i);
        }
    }

    @Override
    public void onEscogido(Solicitud S) {
        stopsonido();
        setEstado(ESTADO_EN_CAMINO);
        this.SolicitudVigente = S;
        Log.v("Solicitud log", ">" + SolicitudVigente.getString());
        Intent i = new Intent(ActionFore.ESCOGIDO.toString());
        i.putExtra("solicitud", SolicitudVigente);
        if (IS != null) {
            IS.onEvent(i);
        } else {
            startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnCamino(this));
        }
        playsonido2(false);
    }

    @Override
    public void onNewRequest(SolicitudPequenia sp) {
        Intent i = new Intent(ActionFore.SOLICITUD_ENTRANTE.toString());
        i.putExtra("scli", sp);
        if (IS != null) {
            IS.onEvent(i);
        } else {
            startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionServicoEntranteNueva(this, sp));
        }
        playsonido(true);
    }

    /**
     * Updated only while sendCoordenadas is true, so they always hold the last fix actually sent.
     */
    String lastlatitud, lastlongitud;

    /**
     * Coordinates travel as strings; onLocation converts the doubles by string concatenation
     * before calling this.
     */
    private void ActualizarCoordenadas(Intent i) {// latlon

        if (sendCoordenadas) {
            String lat = i.getStringExtra("latitud");
            String lon = i.getStringExtra("longitud");
            lastlatitud = lat;
            lastlongitud = lon;

            String json = GSON.toJson(new EmitJson.UpdateLatLon(IDCONDUCTOR, lat, lon));
            SIO.EmitData("setUpdateGeoConductor", json);
        } else {
            LogMe(this, "NO CONECTADO : setUpdateGeoConductor", _SocketIo.LOGERROR);
        }
    }

    @Override
    public void onRequestAborted(String aborted) {
        stopsonido();
        setEstado(ESTADO_DISPONBLE);
        // With no bound client, this waiting notification is immediately replaced under the same
        // id by connection variant 2.
        startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnEspera(this));

        Intent i = new Intent(ActionFore.SOLICITUD_CANCELADA.toString());
        if (IS != null) {
            IS.onEvent(i);
        } else {
            startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionConexion(this, 2));
        }
    }

    /**
     * Expects a "tipo" extra: "1" starts the service and sets EN_SERVICIO, "2" finishes it and
     * sets DISPONBLE, and "3" concludes the transaction with its cost and leaves the state
     * unchanged.
     */
    private void ActualizarServicio(Intent i) {// cambia de estado en iniicar y finalizar serv
        Log.v("ActualziarSerivcio", "idConductor>" + IDCONDUCTOR);
        String tipo = i.getStringExtra("tipo");
        Log.v("ActualziarSerivcio", "tipo>" + tipo);
        String json = GSON.toJson(new EmitJson.InicarFinalizarServicio(IDCONDUCTOR, tipo));
        if (tipo.equals("1")) {
            SIO.EmitData("iniciarFinalizarServicioConductor", json);
            setEstado(ESTADO_EN_SERVICIO);
            if (IS != null) {
                Intent i2 = new Intent(ActionFore.SERVICIO_INICIADO.toString()).putExtra("respuesta", "INICIADO");
                IS.onEvent(i2);
            } else {
                startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionServicioIniciado(this));
            }
        } else if (tipo.equals("2")) {
            SIO.EmitData("iniciarFinalizarServicioConductor", json);
            setEstado(ESTADO_DISPONBLE);
            if (IS != null) {
                Intent i2 = new Intent(ActionFore.SERVICIO_FINALIZADO.toString()).putExtra("respuesta", "FINALIZADO");
                IS.onEvent(i2);
            } else {
                startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnEspera(this));
            }
        } else if (tipo.equals("3")) {
            //concluir transaccoin del servicion

            Double dd = 0.0;
            try {
                // Example: a cost of "12.50" sends 12.5; an unparsable cost or a null request
                // leaves 0.0.
                dd = Double.parseDouble(SolicitudVigente.getCosto());
            } catch (NumberFormatException | NullPointerException nfe) {
                // no current request, or no cost in it: 0.0
                Log.e("NumberFormatEx", ">" + nfe.getMessage());
            }
            // Rebuilt with the three-argument constructor so that the payload carries the cost.
            json =
                    GSON.toJson(
                            new EmitJson.InicarFinalizarServicio(IDCONDUCTOR, tipo, dd)
                    );
            SIO.EmitData("iniciarFinalizarServicioConductor", json);
            if (IS != null) {
                Intent i2 = new Intent(ActionFore.SERVICIO_FINALIZADO.toString());
                IS.onEvent(i2);
            } else {
                startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnEspera(this));
            }
        }
    }

    /*
     *  GEOLOCALIZACION 
     */

    @Override
    public void onConectSucces() {
    }

    /**
     * The Status is handed on so that the client can act on it; without a client, a separate
     * notification with id 3000 carries it.
     */
    @Override
    public void onNeedChangeConfig(Status status) {

        if (IS != null) {
            Intent I = new Intent();
            I.setAction(ActionFore.ACTIVAR_GPS.toString());
            I.putExtra("status", status);
            IS.onEvent(I);
        } else {
            mNotifyMgr.notify(3000, Notificaciones.getNotificacionActivarGps(this, status));
        }
    }

    @Override
    public void toogleOffGps() {
        // When the locator reports GPS as turned off, it simply asks the locator to connect again.
        encenderGeoLocalizacion();
    }

    @Override
    public void onLocation(double latidud, double longitud) {
        // An intent with no action serves only as a carrier of extras for ActualizarCoordenadas.
        Intent I = new Intent();
        I.putExtra("latitud", "" + latidud);
        I.putExtra("longitud", "" + longitud);
        ActualizarCoordenadas(I);
    }

    /**
     * Tells the client to leave the waiting screen, removes the notification and stops the
     * service.
     */
    private void detenerServicio() {
        if (IS != null) {
            Intent i = new Intent(ActionFore.SALIR_DE_ESPERA.toString());
            IS.onEvent(i);
        }
        stopForeground(true);
        stopSelf();
    }

    /*  GEO
     * */
    private void encenderGeoLocalizacion() {
        GEO.conect();
    }

    private void detenerGeolocalizacion() {
        GEO.disconect();
    }

    /* metodos privados* */
    private void NoSePuedeIniciar(boolean nosepuede) {
        // true means the service could not start, and false means the state check passed.
        Intent i = new Intent(ActionFore.NOSE_PUDE_INICIAR.toString());
        i.putExtra("nosepuede", nosepuede);
        if (IS != null) {
            IS.onEvent(i);
        }
    }

    // privacy: one of _SocketIo's levels, LOGINFO, LOGERROR or LOGVERBOSE
    public static void LogMe(Object sender, String message, int privacy) {
        String hc = "";
        if (sender != null) {
            hc = sender.hashCode() + "";
        }
        switch (privacy) {
            case _SocketIo.LOGINFO:
                if (message == null) {
                    Log.i(_ServicioNodeJs.class.getSimpleName(), hc + ">>>>>NULL");
                } else {
                    Log.i(_ServicioNodeJs.class.getSimpleName(), hc + ">>>>>" + message);
                }
                break;
            case _SocketIo.LOGERROR:
                if (message == null) {
                    Log.e(_ServicioNodeJs.class.getSimpleName(), hc + ">>>>>NULL");
                } else {
                    Log.e(_ServicioNodeJs.class.getSimpleName(), hc + ">>>>>" + message);
                }
                break;
            case _SocketIo.LOGVERBOSE:
                if (message == null) {
                    Log.v(_ServicioNodeJs.class.getSimpleName(), hc + ">>>>>NULL");
                } else {
                    Log.v(_ServicioNodeJs.class.getSimpleName(), hc + ">>>>>" + message);
                }
                break;
        }
    }


    /**
     * Created as part of this object's construction and reused on each START that is issued while
     * the state is unknown.
     */
    MyHttpRequest MHR = new MyHttpRequest("http://socket-backend.example:3000/estadoConductor", MyHttpRequest.HttpRequestType.POST) {
        @Override
        public void onResponseSuccess(String responsebody, ResponseWork responsework) {
            ResponseEstadoConductor REC = null;
            try {
                REC = new Gson().fromJson(responsebody, ResponseEstadoConductor.class);
            } catch (JsonParseException je) {
                Log.e("jsonparse", ">" + je.getMessage());
            }
            if (REC != null) {
                // Example: stateConductor "2" sets EN_SERVICIO and re-runs START, which now
                // connects because the state is no longer -1; "1" leaves the driver disconnected
                // without connecting; a non-numeric value stays -1 and reports that the service
                // could not start.
                int estado = ESTADO_DESACTUALIZADO;
                try {
                    estado = Integer.parseInt(REC.stateConductor);
                } catch (NumberFormatException ne) {
                }
                if (estado != ESTADO_DESACTUALIZADO) {
                    if (estado == ESTADO_DISPONBLE) {
                        //comprobar que el estado sea el 1 es decir disponible
                        setEstado(ESTADO_DESCONECTADO);
                        SolicitudVigente = REC.client;
                        NoSePuedeIniciar(false);
                    } else {
                        setEstado(estado);
                        SolicitudVigente = REC.client;
                        NoSePuedeIniciar(false);
                        // The state is already known here, so this nested START cannot loop back
                        // into another HTTP query.
                        doIntentInside(new Intent(ActionService.START.toString()));
                    }

                } else {
                    NoSePuedeIniciar(true);
                }
            } else {
                NoSePuedeIniciar(true);
            }
        }

        @Override
        public void onResponseFailed(ResponseWork responsework) {
            // A failed request is reported the same way as an unreadable response.
            NoSePuedeIniciar(true);
        }
    };
}
