/*
 * Keeps a taxi driver connected to a socket server, forwards GPS positions, and turns socket
 * events either into callbacks to a bound client (IS) or into foreground notifications when no
 * client is bound. Commands arrive as intents whose action is an ActionService name, through
 * onStartCommand or doIntent, and doIntentInside dispatches them. Socket events arrive through the
 * _SocketIo.ISocket callbacks and location events through the IGeoLocator callbacks. ESTADO_ACTUAL
 * holds the driver state that all these paths read and change. While the state is still unknown,
 * START first asks the state endpoint over HTTP, and the response handler then re-issues START to
 * actually connect.
 */
package com.renrirex.apptaxi.taxista.servicio;

import com.renrirex.transportateperu.taxista.servicio.GeoLocator;
import com.renrirex.transportateperu.taxista.servicio.IGeoLocator;
import com.renrirex.transportateperu.taxista.servicio.IServicio;
import com.renrirex.transportateperu.taxista.servicio.Notificaciones;
import com.renrirex.transportateperu.taxista.servicio.NotiReceiver;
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
import com.renrirex.apptaxi.taxista.body.ResponseEstadoConductor;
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
 * Implements both callback interfaces, so the socket wrapper and the locator are each handed this
 * instance and report back into the methods below.
 */
public class _ServicioNodeJs extends Service implements _SocketIo.ISocket,IGeoLocator {

    /**
     * A single tone player is created once and reused; stopsonido pauses rather than stops it, so
     * a later start() can play it again.
     */
    MediaPlayer player;

    NotificationManager mNotifyMgr;

    /**
     * Read from SPTaxista in onCreate and again on START, and sent as the driver id in every
     * emitted payload.
     */
    String IDCONDUCTOR = "";

    _SocketIo SIO;
    GeoLocator GEO;

    Gson GSON;


    /**
     * Also serves as the "could not parse" value in the state response handler, so a bad server
     * answer is treated like an unknown state.
     */
    public static final int ESTADO_DESACTUALIZADO = -1;//aun no consultado al servidor
    public static final int ESTADO_DESCONECTADO = 0;
    public static final int ESTADO_DISPONBLE = 1;
    public static final int ESTADO_EN_SERVICIO = 2;
    public static final int ESTADO_EN_CAMINO = 3;//cuando es escogidoki
    public static final int ESTADO_SOLICTUD_ENTRANTE = 4;

    /**
     * Starts as unknown, which is what routes the first START through the HTTP state query.
     */
    private int ESTADO_ACTUAL = ESTADO_DESACTUALIZADO;

    /**
     * Every startForeground call uses this same id, so each call replaces the ongoing notification
     * instead of adding another.
     */
    int NOTI_ID_FORE = 1000;

    /**
     * The bound client, set through setIServicio and cleared in onUnbind; each event path checks
     * it for null and falls back to a notification.
     */
    IServicio IS;

    /**
     * A client calls this after binding, using the instance obtained from MyBinder.getService.
     */
    public void setIServicio(IServicio o) {
        IS = o;
        Log.v("ISERVICIO", "conectado");
    }

    @Override
    public IBinder onBind(Intent i) {
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    /**
     * Returning true makes the system call onRebind on later binds; clearing IS makes events fall
     * back to notifications until a client calls setIServicio again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.v("ISERVICIO", "desconectado");
        IS = null;
        return true;
    }


    public int getEstado() {
        LogMe(this, "EstadoActual :" + ESTADO_ACTUAL, 3);
        return ESTADO_ACTUAL;
    }

    public void setEstado(int estado) {
        ESTADO_ACTUAL = estado;
        LogMe(this, "Nuevo EstadoActual :" + ESTADO_ACTUAL, 3);
    }

    private final IBinder mBinder = new MyBinder();


    /**
     * The socket is built here but not connected; connecting happens only in the START branch,
     * which replaces this instance.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        GSON = new Gson();
        mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        IDCONDUCTOR = new SPTaxista(getApplicationContext()).getIdConductor();
        SIO = new _SocketIo(IDCONDUCTOR, "http://server.example:8081", this);
        GEO = new GeoLocator(this, this);

        // Loads the tone from the app's raw resources through an android.resource URI; looping is
        // set again on each play.
        player = MediaPlayer.create(getApplicationContext(), Uri.parse("android.resource://" +
                getApplicationContext().getPackageName() + "/" +R.raw. tone));
        player.setLooping(true);

    }

    @Override
    public void onDestroy() {
        SIO.desconectar();
        detenerGeolocalizacion();
        if (player != null) player.release();
        super.onDestroy();
    }

    /**
     * loop is true for an incoming request, so the tone rings until a stopsonido call, and false
     * when the driver has been chosen.
     */
    private void playsonido(boolean loop) {

        player.setLooping(loop);
        player.start();
    }

    private void stopsonido() {

        if (player.isPlaying()) {
            player.pause();
        }
    }


    /**
     * The task hands back its input unchanged; because onPostExecute runs on the main thread,
     * callers on any thread get doIntentInside run on the main thread.
     */
    public void doIntent(final Intent i) {
        new AsyncTask<Intent, Integer, Intent>() {
            @Override
            protected Intent doInBackground(Intent... intents) {
                return intents[0];
            }

            @Override
            protected void onPostExecute(Intent intent) {
                doIntentInside(intent);
            }
        }.execute(i);
    }

    /**
     * Intents without an action are ignored; START_NOT_STICKY stops the system from recreating the
     * service with a null intent after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getAction() != null) {
                doIntentInside(intent);
            }
        }
        return START_NOT_STICKY;
    }


    private void doIntentInside(Intent i) {

        Log.v("doIntentInside", ">" + i.getAction());

        // valueOf throws IllegalArgumentException if the action is not an ActionService constant
        // name.
        switch (ActionService.valueOf(i.getAction())) {

            case START:
                // START runs in two phases: once the state is known, it resets the busy flag,
                // rebuilds the socket with the current driver id, connects, goes foreground and
                // starts GPS. Otherwise it posts the driver id to the state endpoint, and MHR's
                // success handler sets the state and re-dispatches START.
                if (getEstado() != ESTADO_DESACTUALIZADO) {
                    new SPTaxista(getApplicationContext()).putConductorOcupado(false);
                    IDCONDUCTOR = new SPTaxista(getApplicationContext()).getIdConductor();
                    SIO = new _SocketIo(IDCONDUCTOR, "http://server.example:8081", this);
                    SIO.conectar();
                    startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionConexion(this, 1));
                    encenderGeoLocalizacion();
                } else {
                    IDCONDUCTOR = new SPTaxista(getApplicationContext()).getIdConductor();
                    Bundle B = new Bundle();
                    B.putString("idConductor", IDCONDUCTOR);
                    MHR.setParams(B);
                    MHR.sendRequest();
                }
                break;
            case RESPUESTA_SOLICITUD:
                RespondeSolicitud(i);
                break;

            case LATLON:
                ActualizarCoordenadas(i);
                break;

            case STOP:
                // Cleared before disconnecting, so location updates that arrive during shutdown
                // are not emitted.
                sendCoordenadas = false;
                SIO.desconectar();
                detenerGeolocalizacion();
                break;
            case INICIAR_SERVICIO:
                ActualizarServicio(i);
                break;
            case FINALIZAR_SERVICIO:
                ActualizarServicio(i);
                break;
            case ENVIAR_EMERGENCIA:
                // Uses the last coordinates stored by ActualizarCoordenadas; they stay null until
                // a position has been sent.
                EmitJson.Emergencia E = new EmitJson.Emergencia();
                E.idConductor = IDCONDUCTOR;
                E.latitud = lastlatitud;
                E.longitud = lastlongitud;
                SIO.EmitData("alertaTaxi", new Gson().toJson(E));
                break;
            case ACEPTA_SOLICITUDTAXI:
                AceptaSolicitud(i);
                startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnEspera(this));
                break;
            case RECHAZO_SOLICITUDTAXI:
                RechazaSolicitud(i);
                startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnEspera(this));
                break;
            // Full shutdown: stopSelf leads to onDestroy, which disconnects the socket and locator
            // a second time.
            case DETENER_TODO:
                if (SIO != null) {
                    SIO.desconectar();
                }
                detenerGeolocalizacion();
                detenerServicio();
                break;

            case NOTIFICAR_LLEGADA:
                EmitJson.NotificarLLegada N = new EmitJson.NotificarLLegada();
                N.idCliente = i.getStringExtra("idCliente");
                SIO.EmitData("alertaTaxistaEsperando", new Gson().toJson(N));
                break;

            case ACTIVAR_GPS:
                encenderGeoLocalizacion();
                break;

            case CAMBIAR_ESTADO:

                // The tiempo extra encodes the command. A value of 0 or a missing extra does
                // nothing. A positive value is the alarm interval in ms and marks the driver busy.
                // The value -2 marks the driver available, cancels the alarm and sends tipo "0".
                // The value -1 marks the driver busy with no alarm. Any other negative value just
                // emits tipo "1". For example, tiempo=60000 fires NotiReceiver now and then every
                // 60 s.
                long tiempo = i.getLongExtra("tiempo",0);
                if(tiempo!=0){

                    Log.v("cambiarestado","!=0");

                    EmitJson.Ocupado Ocu=new EmitJson.Ocupado();
                    Ocu.idConductor= new SPTaxista(getApplicationContext()).getIdConductor();
                    Ocu.tipo="1"; //1 para ocupado, 0 para disponible


                    Log.v("cambiarestado",">"+tiempo);

                    if(tiempo>0) {

                        new SPTaxista(getApplicationContext()).putConductorOcupado(true);

                        Calendar cal = Calendar.getInstance();
                        Intent intent = new Intent(this , NotiReceiver.class);
                        // Request code 0 and an equal intent let the -2 branch rebuild a matching
                        // PendingIntent, so alarm.cancel finds this same alarm.
                        PendingIntent pintent = PendingIntent.getBroadcast(this, 0, intent, 0);
                        AlarmManager alarm = (AlarmManager)getSystemService(Service.ALARM_SERVICE);
                        // The first trigger time is the current time, so the first broadcast goes
                        // out at once.
                        alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),tiempo, pintent);
                    }
                    else if(tiempo==-2){


                        new SPTaxista(getApplicationContext()).putConductorOcupado(false);

                        Intent intent = new Intent(this  , NotiReceiver.class);
                        PendingIntent pintent = PendingIntent.getBroadcast(this, 0, intent, 0);
                        AlarmManager alarm = (AlarmManager)getSystemService(Service.ALARM_SERVICE);
                        alarm.cancel(pintent);

                        Ocu.tipo="0";

                        Intent i2=new Intent(ActionFore.CAMBIO_ESTADO.toString());
                        if(IS != null)IS.onEvent(i2);
                    }
                    else if(tiempo==-1){
                        new SPTaxista(getApplicationContext()).putConductorOcupado(true);
                    }

                    // Emitted for every nonzero tiempo, using tipo "0" only when tiempo is -2.
                    SIO.EmitData("ocupadoPorTransito",new Gson().toJson(Ocu));


                }else{
                    Log.v("cambiarestado","0");
                }

                break;
        }

    }




    private void RechazaSolicitud(Intent intent) {

        stopsonido();

    }

    /**
     * The scli extra is read as a string and sent with the driver id; its presence is only logged,
     * not required.
     */
    private void AceptaSolicitud(Intent intent) {

        stopsonido();


        if (intent.hasExtra("scli")) {
            Log.d("existe", "scli");
        } else
            Log.e("no existe", "scli");

        String ss = GSON.toJson(new EmitJson.Jsonidconductor(IDCONDUCTOR, intent.getStringExtra("scli")));
        SIO.EmitData("solicitudAceptaListaTaxi", ss);


    }


    /**
     * Handles the answer to START's state query. stateConductor is parsed as an int; a parse
     * failure, a -1 value, an unparsable body or an HTTP failure sends NoSePuedeIniciar(true).
     * When the server state is available (1), the local state becomes DESCONECTADO and START is
     * not re-issued. Any other state is adopted and START is re-dispatched, which now connects.
     * Example: "2" becomes EN_SERVICIO, keeps the server's client as SolicitudVigente, then
     * connects.
     */
    MyHttpRequest MHR = new MyHttpRequest("http://server.example:8081/estadoConductor", MyHttpRequest.HttpRequestType.POST) {
        @Override
        public void onResponseSuccess(String responsebody, MyHttpRequest.ResponseWork responsework) {

            ResponseEstadoConductor REC = null;

            try {
                REC = new Gson().fromJson(responsebody, ResponseEstadoConductor.class);
            } catch (JsonParseException je) {
                Log.e("jsonparse", ">" + je.getMessage());
            }

            if (REC != null) {
                int estado = ESTADO_DESACTUALIZADO;
                try {
                    estado = Integer.parseInt(REC.stateConductor);
                } catch (NumberFormatException n) {

                }

                if (estado != ESTADO_DESACTUALIZADO) {

                    if (estado == ESTADO_DISPONBLE) {


                        // Storing DESCONECTADO instead of DISPONIBLE lets onReadyToService promote
                        // the state and show the waiting notification once the socket is ready.
                        setEstado(ESTADO_DESCONECTADO);

                        SolicitudVigente = REC.client;
                        NoSePuedeIniciar(false);

                    } else {


                        setEstado(estado);

                        SolicitudVigente = REC.client;
                        NoSePuedeIniciar(false);

                        doIntentInside(new Intent(ActionService.START.toString()));
                    }
                } else {
                    NoSePuedeIniciar(true);


                }

            } else {
                NoSePuedeIniciar(true);

            }


        }//onResponseSuccess

        @Override
        public void onResponseFailed(MyHttpRequest.ResponseWork responsework) {
            NoSePuedeIniciar(true);
        }
    };


    /**
     * A respuesta of "1" accepts, sends idServicio and sets EN_CAMINO. A respuesta of "0" declines
     * and returns to DISPONIBLE. Any other value only stops the tone.
     */
    private void RespondeSolicitud(Intent intent) {

        stopsonido();

        String res = intent.getStringExtra("respuesta");

        Log.v(">>>ResponseSolicitud", ">>>" + res);

        String ic = intent.getStringExtra("idcliente");
        if (res.equals("1")) {

            String idser = intent.getStringExtra("idServicio");

            SIO.EmitData("setRespuestaSolicitudServicio", GSON.toJson(new EmitJson.SolicitudResponse(res, ic, IDCONDUCTOR, idser)));

            setEstado(ESTADO_EN_CAMINO);



            if (IS != null) {
                Intent i2 = new Intent(ActionFore.SERVICIO_RECOGER.toString());
                i2.putExtra("encamino","si");
                IS.onEvent(i2);
            } else {

                startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnCamino(this));
            }

        } else if (res.equals("0")) {

            SIO.EmitData("setRespuestaSolicitudServicio", GSON.toJson(new EmitJson.SolicitudResponse(res, ic, IDCONDUCTOR)));
            setEstado(ESTADO_DISPONBLE);

            if (IS != null) {
                Intent i2 = new Intent(ActionFore.SERVICIO_RECOGER.toString());
                i2.putExtra("encamino","no");
                IS.onEvent(i2);
            } else {

                startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnEspera(this));
            }
        }


    }

    /**
     * The last coordinates actually emitted, reused by the emergency alert.
     */
    String lastlatitud,lastlongitud;

    /**
     * Gates location emission; set true in onReadyToService and cleared by STOP and onDisConect.
     */
    boolean sendCoordenadas = false;

    @Override
    public void onTryConect(boolean succes) {
        if (succes) {
            startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionConexion(this, 2));
        } else {
            LogMe(this, "onTryConect(false) NO  SE PUEDE CONECTAR EL SOCKET", 2);
        }
    }

    @Override
    public void onErrConect() {
        startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionConexion(this, 3));
    }

    @Override
    public void onConectSucces() {

    }

    @Override
    public void onConectFailed() {

    }

    /**
     * Only a DESCONECTADO state is promoted, so a state restored from the server, such as
     * EN_SERVICIO, survives a reconnection.
     */
    @Override
    public void onReadyToService() {
        sendCoordenadas = true;
        if (getEstado() == ESTADO_DESCONECTADO) {
            setEstado(ESTADO_DISPONBLE);
            startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnEspera(this));
            Intent i = new Intent(ActionFore.STARTED.toString());
            if (IS != null) IS.onEvent(i);
        }
    }

    /**
     * Without a bound client, the tone plays once and the en-route notification is shown; with a
     * client, the request is passed in the intent.
     */
    @Override
    public void onEscogido(Solicitud S) {
        setEstado(ESTADO_EN_CAMINO);
        SolicitudVigente = S;

        Log.v("Solicitud log", ">" + SolicitudVigente.getString());

        Intent i = new Intent(ActionFore.ESCOGIDO.toString());
        i.putExtra("solicitud", SolicitudVigente);
        if (IS != null) {
            IS.onEvent(i);
        } else {
            playsonido(false);
            startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnCamino(this));
        }
    }

    /**
     * Without a client, the tone loops until accepting, rejecting, responding or an abort calls
     * stopsonido.
     */
    @Override
    public void onNewRequest(SolicitudPequenia sp) {
        Intent i = new Intent(ActionFore.SOLICITUD_ENTRANTE.toString());
        i.putExtra("scli", sp);
        if (IS != null) {
            IS.onEvent(i);
        } else {
            playsonido(true);
            startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionServicoEntranteNueva(this, sp));
        }
    }

    /**
     * A success value of "1" sends PAGO_REALIZADO with the transaction id, and "2" sends
     * PAGO_ERROR.
     */
    @Override
    public void onResponsePay(EmitJson.ResponsePay RP) {
        Intent i = null;
        if (RP.success.equals("1")) {
            i= new Intent(ActionFore.PAGO_REALIZADO.toString());

            i.putExtra("tx",RP.idTransaccion);

            Log.v("idTransaccion",">"+RP.idTransaccion);

        }
        else if (RP.success.equals("2")) {
            i = new Intent(ActionFore.PAGO_ERROR.toString());
        }
        else if (RP.success.equals("3")) {

        }

        if(IS != null)IS.onEvent(i);
    }


    /**
     * Without a client, the waiting notification is replaced at once by the connection
     * notification, since both use NOTI_ID_FORE.
     */
    @Override
    public void onRequestAborted(String r) {


        stopsonido();

        setEstado(ESTADO_DISPONBLE);
        startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnEspera(this));

        Intent i = new Intent(ActionFore.SOLICITUD_CANCELADA.toString());
        if (IS != null) {
            IS.onEvent(i);
        } else {
            startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionConexion(this, 2));
        }


    }

    /**
     * Reached from LATLON intents and from onLocation; coordinates are stored only when they are
     * actually sent.
     */
    private void ActualizarCoordenadas(Intent intent) {
        if (sendCoordenadas) {
            String lat = intent.getStringExtra("latitud");
            String lon = intent.getStringExtra("longitud");

            lastlatitud=lat;
            lastlongitud=lon;

            String json = GSON.toJson(new EmitJson.UpdateLatLon(IDCONDUCTOR, lat, lon));
            SIO.EmitData("setUpdateGeoConductor", json);
        } else {
            LogMe(this, "NO CONECTADO : setUpdateGeoConductor", 2);
        }
    }

    /**
     * A tipo of "1" starts the service and sets EN_SERVICIO. A tipo of "2" finishes it and sets
     * DISPONIBLE. A tipo of "3" sends the charged cost without changing the state.
     */
    private void ActualizarServicio(Intent intent) {


        Log.v("ActualziarSerivcio", "idConductor>" + IDCONDUCTOR);

        String tipo = intent.getStringExtra("tipo"); //1->iniciar 2->terminar 3->cobrado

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

            Double dd = 0.0;
            try {
                // The cost comes from SolicitudVigente as a string, for example "12.50" becomes
                // 12.5; a non-numeric cost leaves 0.0 in the payload.
                dd = Double.parseDouble(SolicitudVigente.getCosto());
            } catch (NumberFormatException nfe) {
                Log.e("NumberFormatEx", ">" + nfe.getMessage());
            }
            json = GSON.toJson(new EmitJson.InicarFinalizarServicio(IDCONDUCTOR, tipo, dd));
            SIO.EmitData("iniciarFinalizarServicioConductor", json);


            if (IS != null) {
                Intent i2 = new Intent(ActionFore.SERVICIO_FINALIZADO.toString());
                IS.onEvent(i2);
            } else {
                startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnEspera(this));
            }
        }


    }



    /**
     * Drops the foreground notification, but the service keeps running until it is stopped.
     */
    @Override
    public void onDisConect() {

        sendCoordenadas = false;
        setEstado(ESTADO_DESCONECTADO);

        Intent i = new Intent(ActionFore.SALIR_DE_ESPERA.toString());

        if (IS != null) {
            IS.onEvent(i);
        }

        stopForeground(true);


    }

    /**
     * Tells a bound client to leave the waiting screen before removing the notification and
     * stopping the service.
     */
    private void detenerServicio() {


        if (IS != null) {
            Intent i = new Intent(ActionFore.SALIR_DE_ESPERA.toString());
            IS.onEvent(i);
        }

        stopForeground(true);
        this.stopSelf();

    }

    private void encenderGeoLocalizacion() {
        GEO.conect();
    }


    private void detenerGeolocalizacion() {
        GEO.disconect();
    }


    /**
     * true means the driver's state could not be obtained; the event is dropped if no client is
     * bound.
     */
    private void NoSePuedeIniciar(boolean b) {

        Intent i = new Intent(ActionFore.NOSE_PUDE_INICIAR.toString());
        i.putExtra("nosepuede", b);
        if (IS != null) IS.onEvent(i);


    }


    /**
     * Set from the server's state response or from onEscogido, and read for the cost when tipo is
     * "3".
     */
    public Solicitud SolicitudVigente;

    /**
     * With a client bound, the Status is passed on so the client can resolve the location
     * settings. Otherwise a notification with its own id 3000 is posted, so it does not replace
     * the foreground one.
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
        encenderGeoLocalizacion();
    }

    /**
     * The doubles become strings through concatenation and are wrapped in an intent, so the same
     * sending path as LATLON is reused.
     */
    @Override
    public void onLocation(double latidud, double longitud) {

        Intent I = new Intent();
        I.putExtra("latitud", "" + latidud);
        I.putExtra("longitud", "" + longitud);
        ActualizarCoordenadas(I);

    }


    /**
     * Level 1 logs as info, 2 as error and 3 as verbose; any other level logs nothing. Each
     * message is prefixed with c's hashCode, or with nothing when c is null.
     */
    public static void LogMe(Object c, String m, int i) {
        String hc = "";

        if (c != null) hc = c.hashCode() + "";

        switch (i) {
            case 1:
                if (m == null) {
                    Log.i(_ServicioNodeJs.class.getSimpleName(), hc + ">>>>>NULL");
                } else {
                    Log.i(_ServicioNodeJs.class.getSimpleName(), hc + ">>>>>" + m);
                }
                break;
            case 2:
                if (m == null) {
                    Log.e(_ServicioNodeJs.class.getSimpleName(), hc + ">>>>>NULL");
                } else {
                    Log.e(_ServicioNodeJs.class.getSimpleName(), hc + ">>>>>" + m);
                }
                break;
            case 3:
                if (m == null) {
                    Log.v(_ServicioNodeJs.class.getSimpleName(), hc + ">>>>>NULL");
                } else {
                    Log.v(_ServicioNodeJs.class.getSimpleName(), hc + ">>>>>" + m);
                }
                break;
        }
    }


    /**
     * Returned by onBind; getService gives the bound client this service instance, for calls such
     * as setIServicio and getEstado.
     */
    public class MyBinder extends Binder {

        public _ServicioNodeJs getService() {
            return _ServicioNodeJs.this;
        }

    }
}
