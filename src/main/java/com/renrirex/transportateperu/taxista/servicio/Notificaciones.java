/*
 * Builds the notifications the driver's service shows at each stage: waiting, connecting, an
 * incoming request, heading to a pickup, a started trip, locating, and needing GPS. Every builder
 * is static and returns a Notification without posting it. Action buttons are PendingIntents that
 * start _ServicioNodeJs with an ActionService action and extras, so tapping one feeds the choice
 * back into that service. Two builders instead open _RootServicio when tapped. Alert notifications
 * share the LED timing and vibration pattern held in the mutable static fields.
 */
package com.renrirex.transportateperu.taxista.servicio;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.renrirex.transportateperu.taxista.ActionFore;
import com.renrirex.transportateperu.taxista.ActionService;
import com.renrirex.transportateperu.taxista.R;
import com.renrirex.transportateperu.taxista.body.Solicitud;
import com.renrirex.transportateperu.taxista.body._RootServicio;
import com.renrirex.transportateperu.taxista.parsers.SolicitudPequenia;
import com.renrirex.transportateperu.taxista.util.SPTaxista;
import com.google.android.gms.common.api.Status;

public class Notificaciones {
    public final static String Empresa = "taxiandes";
    public final static String EmpresaShort = "TH";
    /**
     * LED on and off times in milliseconds for the alert notifications. Both fields are non-final,
     * so a change applies to notifications built afterwards.
     */
    public static int LedOnMs =1000;
    public static int LedOffMs =300;
    /**
     * The first value is the delay before vibrating, then on and off times alternate: no delay,
     * 100 ms on, 1000 ms off.
     */
    public static long[] vibrador={0,100,1000};

    /**
     * Not auto-cancelled, so it stays until it is replaced or removed. Tapping the body opens
     * _RootServicio, and the Desconectarse button sends DETENER_TODO to the service.
     */
    public static Notification getNotificacionEnEspera(Context servicio) {
        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(servicio)
                        .setColor(servicio.getResources().getColor(R.color.naranja))
                        .setAutoCancel(false)
                        .setSmallIcon(R.drawable.signalnode)
                        .setLargeIcon(BitmapFactory.decodeResource(servicio.getResources(), R.drawable.ic_launcher))
                        .setContentTitle("Taxi esperando servicio")
                        .setContentText(Empresa + " esta activo y listo para recibir una solicitud de servicio.");
        Intent NotificacionI = new Intent(servicio, _RootServicio.class);
        PendingIntent NotificacionPI = PendingIntent.getActivity(servicio, 0, NotificacionI, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(NotificacionPI);
        Intent Opcion1I = new Intent(servicio, _ServicioNodeJs.class);
        Opcion1I.setAction(ActionService.DETENER_TODO.toString());
        // With request code 0 and flags 0, a matching earlier PendingIntent is returned unchanged.
        // Nothing is lost here because this intent carries no extras.
        PendingIntent Opcion1PI = PendingIntent.getService(servicio, 0, Opcion1I, 0);
        mBuilder.addAction(R.drawable.power24, "Desconectarse", Opcion1PI);
        return mBuilder.build();
    }

    /**
     * estado selects the text: 1 is connecting, 2 is connected and registering, 3 is an error. Any
     * other value keeps the generic Servicio Taxista title and text.
     */
    public static Notification getNotificacionConexion(Context servicio,int estado) {
        String titulo="Servicio Taxista";
        String texto="Servicio Taxista";

        if(estado==1){
            titulo="Taxista Conectandose...";
            texto="Intentando conectarse al sistema de "+Empresa;
        }else if(estado==2){
            titulo="Conexion establecida";
            texto="Registrando nueva conexión al sistema de "+Empresa;
        }else if(estado==3){
            titulo="Error en la conexión";
            texto="Revise su conexión a internet. "+Empresa;
        }


        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(servicio)
                        .setColor(servicio.getResources().getColor(R.color.naranja))
                        .setAutoCancel(false)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(titulo)
                        .setContentText(texto);
        Intent Opcion1I = new Intent(servicio, _ServicioNodeJs.class);
        Opcion1I.setAction(ActionService.DETENER_TODO.toString());
        PendingIntent Opcion1PI = PendingIntent.getService(servicio, 0, Opcion1I, 0);
        mBuilder.addAction(R.drawable.ic_launcher, "Cancelar conexion", Opcion1PI);
        Notification N = mBuilder.build();
        // Only the error state lights the LED, with the same colour and on/off times as the
        // request alerts.
        if(estado==3){
            N.ledARGB = 0xffDE281D;
            N.ledOnMS = LedOnMs;
            N.ledOffMS = LedOffMs;
            N.flags |= Notification.FLAG_SHOW_LIGHTS;
        }
        return N;
    }


    /**
     * Both buttons send RESPUESTA_SOLICITUD and are told apart by the respuesta extra: 1 accepts
     * and 0 rejects. Only the accept intent carries idServicio.
     */
    public static Notification getNotificacionServicoEntrante(Context servicio,Solicitud S) {
        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(servicio)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setAutoCancel(false)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("Solicitud entrante")
                        .setContentText("Solicitante :"+S.getClienteNombres());

        // The conductor id is read from SPTaxista at build time, so both buttons carry the id
        // stored at that moment.
        String idconductor = new SPTaxista(servicio).getIdConductor();

        Intent Opcion1I = new Intent(servicio, _ServicioNodeJs.class);
        Opcion1I.putExtra("respuesta","1");
        Opcion1I.putExtra("idcliente",S.getIdCliente());
        Opcion1I.putExtra("idconductor",idconductor);
        Opcion1I.putExtra("idServicio",S.getIdServicio());

        Opcion1I.setAction(ActionService.RESPUESTA_SOLICITUD.toString());
        // Both intents share component and action, and extras are ignored when PendingIntents are
        // matched. The distinct request codes 1002 and 1001 keep the two actions apart, and
        // FLAG_UPDATE_CURRENT gives them this request's ids.
        PendingIntent Opcion1PI = PendingIntent.getService(servicio, 1002, Opcion1I, PendingIntent.FLAG_UPDATE_CURRENT);


        Intent Opcion2I = new Intent(servicio, _ServicioNodeJs.class);
        Opcion2I.putExtra("respuesta","0");
        Opcion2I.putExtra("idcliente",S.getIdCliente());
        Opcion2I.putExtra("idconductor",idconductor);
        Opcion2I.setAction(ActionService.RESPUESTA_SOLICITUD.toString());
        PendingIntent Opcion2PI = PendingIntent.getService(servicio, 1001, Opcion2I, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.addAction(R.drawable.ic_launcher, "Aceptar", Opcion1PI);
        mBuilder.addAction(R.drawable.ic_launcher, "Rechazar", Opcion2PI);

        // LED and vibration settings are written onto the built object, after build().
        Notification N = mBuilder.build();
        N.ledARGB = 0xffDE281D;
        N.ledOnMS = LedOnMs;
        N.ledOffMS = LedOffMs;
        N.flags |= Notification.FLAG_SHOW_LIGHTS;
        // vibrate refers to the shared array, so a later change to vibrador's elements also
        // changes this notification's pattern.
        N.vibrate=vibrador;
        return N;
    }

    /**
     * The Iniciar Servicio button sends INICIAR_SERVICIO with tipo 1 and the stored conductor id.
     */
    public static Notification getNotificacionEnCamino(Context servicio) {
        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(servicio)
                        .setAutoCancel(false)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("Yendo a recoger")
                        .setContentText("Direccion recojo o referencia");
        String idconductor = new SPTaxista(servicio).getIdConductor();
        Log.v("Notifaifacion","idConductor>"+idconductor);
        Intent Opcion1I = new Intent(servicio, _ServicioNodeJs.class);
        Opcion1I.putExtra("tipo","1");
        Opcion1I.putExtra("idConductor", idconductor);
        Opcion1I.setAction(ActionService.INICIAR_SERVICIO.toString());
        // Request code 0 with flags 0 returns any existing matching PendingIntent unchanged,
        // extras included.
        PendingIntent Opcion1PI = PendingIntent.getService(servicio, 0, Opcion1I, 0);
        mBuilder.addAction(R.drawable.ic_launcher, "Iniciar Servicio", Opcion1PI);
        return mBuilder.build();
    }

    public static Notification getNotificacionServicoEntranteNueva(Context servicio,SolicitudPequenia sp) {



        String titulo;
        // A non-empty socketCliente marks a particular request; null or empty marks one from the
        // central.
        if(sp.socketCliente!=null && sp.socketCliente.length()>0){
            titulo= "Solicitud particular entrante";
        }else {
            titulo= "Solicitud de central entrante";
        }
        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(servicio)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(false)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(titulo)
                        .setContentText("Esta disponible para un servicio?")

                        .setStyle(new NotificationCompat.InboxStyle()
                                .addLine("RECOGER EN :")
                                .addLine(sp.origen)
                                .addLine("LLEVAR A :")
                                .addLine(sp.destino)
                                .addLine("TARIFA : "+sp.costo)
                                .setSummaryText("Esta disponible para un servicio?"));


        Intent Opcion1I = new Intent(servicio, _ServicioNodeJs.class);
        // Only the accept intent carries socketCliente, under the key scli. It may be null for a
        // central request.
        Opcion1I.putExtra("scli",sp.socketCliente);
        Opcion1I.setAction(ActionService.ACEPTA_SOLICITUDTAXI.toString());
        // FLAG_UPDATE_CURRENT replaces the scli extra of a matching earlier PendingIntent, so
        // Aceptar carries the latest request's value.
        PendingIntent Opcion1PI = PendingIntent.getService(servicio, 1002, Opcion1I, PendingIntent.FLAG_UPDATE_CURRENT);


        Intent Opcion2I = new Intent(servicio, _ServicioNodeJs.class);
        // The reject intent carries no extras; the action alone identifies the choice.
        Opcion2I.setAction(ActionService.RECHAZO_SOLICITUDTAXI.toString());
        PendingIntent Opcion2PI = PendingIntent.getService(servicio, 1001, Opcion2I, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.addAction(R.drawable.ic_launcher, "Aceptar", Opcion1PI);
        mBuilder.addAction(R.drawable.ic_launcher, "Rechazar", Opcion2PI);

        Notification N = mBuilder.build();
        N.ledARGB = 0xffDE281D;
        N.ledOnMS = LedOnMs;
        N.ledOffMS = LedOffMs;
        N.flags |= Notification.FLAG_SHOW_LIGHTS;
        N.vibrate=vibrador;
        return N;



    }

    /**
     * Works like getNotificacionEnCamino for the trip in progress: tipo 2 and FINALIZAR_SERVICIO,
     * with the conductor id read at build time.
     */
    public static Notification getNotificacionServicioIniciado(Context servicio) {
        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(servicio)
                        .setAutoCancel(false)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("Cliente recogido")
                        .setContentText("Direccion Destino o referencia");
        String idconductor = new SPTaxista(servicio).getIdConductor();
        Intent Opcion1I = new Intent(servicio, _ServicioNodeJs.class);
        Opcion1I.putExtra("tipo","2");
        Opcion1I.putExtra("idConductor", idconductor);
        Opcion1I.setAction(ActionService.FINALIZAR_SERVICIO.toString());
        PendingIntent Opcion1PI = PendingIntent.getService(servicio, 0, Opcion1I, 0);
        mBuilder.addAction(R.drawable.ic_launcher, "Finalizar Servicio", Opcion1PI);
        return mBuilder.build();
    }

    /**
     * A plain status notification with no actions or content intent, shown while coordinates are
     * being obtained.
     */
    public static Notification buildNotificationGeoService(Context servicio){
        NotificationCompat.Builder mBuilder;
        mBuilder =
            new NotificationCompat.Builder(servicio)
                .setColor(servicio.getResources().getColor(R.color.naranja))
                .setSmallIcon(R.drawable.signalubi)
                .setLargeIcon(BitmapFactory.decodeResource(servicio.getResources(), R.drawable.ic_launcher))
                .setAutoCancel(false)
                .setContentTitle(Empresa+" Servicio de localizacion")
                .setContentText("Obteniendo coordenadas");
        return mBuilder.build();
    }

    /**
     * Auto-cancels on tap and opens _RootServicio with the ACTIVAR_GPS action. The settings Status
     * travels as the status extra, which works because Status is Parcelable.
     */
    public static Notification getNotificacionActivarGps(Context servicio, Status status) {
        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(servicio)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(Empresa + " Servicio de localizacion")
                        .setContentText("Toca para poder activar el GPS es necesario");
        Intent I = new Intent(servicio, _RootServicio.class);
        I.setAction(ActionFore.ACTIVAR_GPS.toString());
        I.putExtra("status", status);
        // FLAG_UPDATE_CURRENT makes a reused PendingIntent carry the newest Status rather than the
        // first one.
        PendingIntent PI = PendingIntent.getActivity(servicio, 0, I, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(PI);
        return mBuilder.build();
    }
}
