/*
 * Hosts the driver screens in one fragment container and keeps a bound link to _ServicioNodeJs,
 * whose events drive which screen is shown. onCreate wires the emergency button and routes the
 * launch intent to either a GPS-settings resolution or the splash fragment, and onPostCreate
 * starts the service. onStart binds to it, and the connection stores NODJS, registers this
 * activity as the service's IServicio listener, then either lets the splash continue or picks a
 * screen from the service's state. Service intents arrive through onEvent, are handed to the main
 * thread, and are dispatched by action in onMyEvent, mostly only when the expected fragment is
 * showing. A GPS resolution result is recorded in resultado_gps by onActivityResult and acted on
 * in onPostResume.
 */
package com.renrirex.transportateperu.taxista.body;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renrirex.transportateperu.taxista.ActionFore;
import com.renrirex.transportateperu.taxista.ActionService;
import com.renrirex.transportateperu.taxista.R;
import com.renrirex.transportateperu.taxista.parsers.SolicitudPequenia;
import com.renrirex.transportateperu.taxista.servicio.IServicio;
import com.renrirex.transportateperu.taxista.servicio._ServicioNodeJs;
import com.renrirex.transportateperu.taxista.util.Tools;
import com.google.android.gms.common.api.Status;

/**
 * NODJS is null until the service connects and after an unexpected disconnect, so each use of it
 * here is guarded by a null check.
 */
public class _RootServicio extends FragmentActivity implements IServicio{

    AlertDialog.Builder bDialog;
    /**
     * Built on the first tap of the emergency bar and reused for later taps.
     */
    AlertDialog DialogEmergencia;
    public _ServicioNodeJs NODJS;
    LinearLayout llEmergencia;

    /**
     * Passed to bindService in onStart and to unbindService in onStop, so binding lasts only while
     * the activity is started.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast relies on the binder coming from _ServicioNodeJs, the only class this
            // connection is bound to.
            _ServicioNodeJs.MyBinder b = (_ServicioNodeJs.MyBinder) binder;
            NODJS = b.getService();
            // The listener is registered before onServicioConectado runs, so events the service
            // emits from then on reach onEvent here.
            NODJS.setIServicio(_RootServicio.this);
            onServicioConectado();

        }

        // Android calls this only when the service connection is lost unexpectedly, not on
        // unbindService; clearing NODJS makes the guarded calls skip the service.
        public void onServiceDisconnected(ComponentName className) {
            NODJS = null;
        }
    };




    // 0: nothing pending, 1: GPS not enabled, 2: GPS enabled
    int resultado_gps=0;
    /**
     * Passed to startResolutionForResult and matched in onActivityResult to recognise the GPS
     * settings result.
     */
    final int REQUEST_CHECK_SETTINGS = 1212;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_servicio);
        llEmergencia = (LinearLayout) findViewById(R.id.llEmergencia);
        llEmergencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons share DOCL, which acts only on the negative button, labelled to
                // send the alert; the positive one just closes the dialog.
                if(DialogEmergencia==null)
                    DialogEmergencia = new AlertDialog.Builder(getWindow().getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage("")
                            .setTitle("Enviar Alerta")
                            .setMessage("Escoja enviar alerta para notificar al panel de control de su empresa.")
                            .setNegativeButton("ENVIAR ALERTA", DOCL)
                            .setPositiveButton("CANCELAR", DOCL)
                            .create();

                DialogEmergencia.show();
            }
        });
        // Later intents to an existing instance take the same route through onNewIntent.
        onIntent(getIntent());
    }

    /**
     * GONE also removes the bar from layout, so the container can take its space.
     */
    public void toogleEmergencia(boolean mostrar){
        if(mostrar)
            llEmergencia.setVisibility(View.VISIBLE);
        else
            llEmergencia.setVisibility(View.GONE);
    }

    /**
     * A null action becomes an empty string so the equals check cannot throw; every action other
     * than ACTIVAR_GPS, including a plain launch, shows the splash.
     */
    private void onIntent(Intent i){
        String from="";
        if(i.getAction()!=null){
            from=i.getAction();
            Log.v("Intent ACTION ",">"+i.getAction());
        }

        if(from.equals(ActionFore.ACTIVAR_GPS.toString())){
            // The intent is expected to carry a Status under "status"; without it s is null and
            // the next call fails.
            Status s = i.getParcelableExtra("status");
            try {
                // The user's answer comes back through onActivityResult with
                // REQUEST_CHECK_SETTINGS.
                s.startResolutionForResult(_RootServicio.this, REQUEST_CHECK_SETTINGS);
            } catch (IntentSender.SendIntentException e) {
                Log.e("Error en dialog settins", ">" + e.getMessage());
            }
        }else{
            Log.v("LOAD FRAG SPLASH ",">"+i.getAction());
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container,
                    _FragSplash.onNewInstance(new Bundle()),"splash").commit();
        }
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Starting the service as well as binding it keeps it running after onStop unbinds.
        startService(new Intent(getApplicationContext(), _ServicioNodeJs.class));
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onIntent(intent);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Keeps the display awake only while the activity is visible; onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // BIND_AUTO_CREATE creates the service if needed; NODJS is set later, asynchronously, in
        // onServiceConnected.
        bindService(new Intent(_RootServicio.this, _ServicioNodeJs.class), mConnection, Context.BIND_AUTO_CREATE);
        Log.v("finger key", ">" + Tools.getCertificateSHA1Fingerprint(this));

    }
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // onActivityResult runs before the activity resumes, so it only records the GPS outcome
        // and the reaction happens here. Values 2 and 1 are reset to 0 first. If the
        // service is unbound at this moment, the GPS action is not forwarded and is not retried.
        if(resultado_gps==2){
            resultado_gps=0;
            if(NODJS!=null){
                Intent i = new Intent();
                i.setAction(ActionService.ACTIVAR_GPS.toString());
                NODJS.doIntent(i);
            }
            Toast.makeText(getApplicationContext(),"GPS ACTIVADO SIN PROBLEMAS",Toast.LENGTH_SHORT).show();
        }else if(resultado_gps==1){
            resultado_gps=0;
            Toast.makeText(getApplicationContext(),"SEÑALIZAR EN NOTIFICACION GPS NO ACTIVADO",Toast.LENGTH_SHORT).show();
        }
        else if(resultado_gps==0){

        }
    }
    @Override
    protected void onStop() {
        // Undoes both steps of onStart in reverse order before the superclass stops the activity.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        unbindService(mConnection);
        super.onStop();
    }
    


    /**
     * The splash handles the connection itself; any other screen is rebuilt from the service's
     * current state.
     */
    public void onServicioConectado() {
        Fragment FragmentTemp = getCurrentFragment();
        if (FragmentTemp != null && FragmentTemp instanceof _FragSplash) {
            _FragSplash F = (_FragSplash) FragmentTemp;
            F.ServicioConectado();
        } else
            checkEstadoConductor();
    }

    /**
     * Maps the service state to one fragment in the container. For example, ESTADO_EN_CAMINO and
     * ESTADO_EN_SERVICIO both show FragEnCamino with the current request under "client", differing
     * only in the "enservicio" flag (false, tag "encamino" versus true, tag "servicioiniciado").
     */
    public void checkEstadoConductor() {

        if (NODJS != null) {
            switch (NODJS.getEstado()) {
                case _ServicioNodeJs.ESTADO_DESCONECTADO:
                    getSupportFragmentManager().beginTransaction().
                            replace(R.id.fl_container, FragInicio.onNewInstance(new Bundle()), "inicio").commit();
                    return;
                case _ServicioNodeJs.ESTADO_DISPONBLE:
                    getSupportFragmentManager().beginTransaction().
                            replace(R.id.fl_container, FragEsperaServicio.onNewInstance(new Bundle()), "espero").commit();
                    return;
                case _ServicioNodeJs.ESTADO_EN_SERVICIO:
                    Bundle B3 = new Bundle();
                    // SolicitudVigente is the request the service currently holds, passed on
                    // unchanged.
                    B3.putSerializable("client", NODJS.SolicitudVigente);
                    B3.putBoolean("enservicio", true);
                    getSupportFragmentManager().beginTransaction().
                            replace(R.id.fl_container, FragEnCamino.onNewInstance(B3), "servicioiniciado").commit();
                    return;
                case _ServicioNodeJs.ESTADO_EN_CAMINO:
                    Bundle B = new Bundle();
                    B.putSerializable("client", NODJS.SolicitudVigente);
                    B.putBoolean("enservicio", false);
                    getSupportFragmentManager().beginTransaction().
                            replace(R.id.fl_container, FragEnCamino.onNewInstance(B), "encamino").commit();
                    return;
                case _ServicioNodeJs.ESTADO_SOLICTUD_ENTRANTE:
                    Bundle B2 = new Bundle();
                    B2.putSerializable("client", NODJS.SolicitudVigente);
                    getSupportFragmentManager().beginTransaction().
                            replace(R.id.fl_container, FragSolicitudServicio.onNewInstance(B2), "solicitudentrante").commit();

                    return;
                // Any unrecognised state falls back to the start screen, as a missing service does
                // below.
                default:
                    getSupportFragmentManager().beginTransaction().
                            replace(R.id.fl_container, FragInicio.onNewInstance(new Bundle()), "inicio").commit();

            }
        } else {
            // Without a service there is no state to read, so the start screen is shown.
            Log.v("chekestadoconductor", ">NULL");
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.fl_container, FragInicio.onNewInstance(new Bundle()), "inicio").commit();
        }

    }


    /**
     * String and Bundle events are accepted but ignored; only Intent events change the screen.
     */
    @Override
    public void onEvent(String e) {


    }

    @Override
    public void onEvent(Bundle b) {
    }

    /**
     * doInBackground returns the intent untouched; the task exists so onMyEvent runs in
     * onPostExecute, which AsyncTask calls on the main thread, where fragment transactions and
     * toasts belong.
     */
    @Override
    public void onEvent(final Intent intent) {

        new AsyncTask<Intent, Integer, Intent>() {

            @Override
            protected Intent doInBackground(Intent... params) {
                return params[0];
            }

            @Override
            protected void onPostExecute(Intent intent) {
                onMyEvent(intent);
            }

        }.execute(intent);

    }


    /**
     * The intent action must be the name of an ActionFore constant, since valueOf throws for any
     * other string. Most cases act only when getCurrentFragment is of the type that handles that
     * event and otherwise drop it.
     */
    private void onMyEvent(Intent intent) {
        Log.v("ON_EVENT",">"+intent.getAction());
        Fragment FragmentTemp=null;
        switch (ActionFore.valueOf(intent.getAction())) {

            case ACTIVAR_GPS:

                // Same resolution flow as onIntent, started from a service event instead of an
                // incoming activity intent.
                Status s = intent.getParcelableExtra("status");
                try {
                    s.startResolutionForResult(_RootServicio.this, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    Log.e("Dialog gps", ">" + e.getMessage());
                }
                break;
            case NOSE_PUDE_INICIAR:
                FragmentTemp = getCurrentFragment();
                if (FragmentTemp != null && FragmentTemp instanceof _FragSplash) {
                    _FragSplash F = (_FragSplash) FragmentTemp;
                    // When the "nosepuede" extra is absent the splash receives true.
                    F.onRefresh(intent.getBooleanExtra("nosepuede",true));
                }
                break;
            // Moves from the start screen to the waiting screen; the back stack is cleared first
            // so back does not return to a stale screen.
            case STARTED:
                FragmentTemp = getCurrentFragment();
                if (FragmentTemp != null && FragmentTemp instanceof FragInicio) {
                    // With a null name and POP_BACK_STACK_INCLUSIVE every back stack entry is
                    // popped.
                    getSupportFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl_container,
                            FragEsperaServicio.onNewInstance(new Bundle()),"espero").commit();
                }

                break;
            // The toast appears only together with the start screen's blocked state, not on other
            // screens.
            case BLOCKED:
                FragmentTemp = getCurrentFragment();
                if (FragmentTemp != null && FragmentTemp instanceof FragInicio) {
                    FragInicio F = (FragInicio) FragmentTemp;
                    F.blockeado();
                    Toast.makeText(getApplicationContext(), "Conductor inhabilitado. Comuníquese con nosotros para mayor información.", Toast.LENGTH_SHORT).show();
                }
                break;
            case SOLICITUD_ENTRANTE:
                FragmentTemp = getCurrentFragment();
                if (FragmentTemp != null && FragmentTemp instanceof FragEsperaServicio) {
                    FragEsperaServicio F = (FragEsperaServicio) FragmentTemp;
                    // The incoming request summary travels in the "scli" extra as a
                    // SolicitudPequenia.
                    F.showDialogSolicitud((SolicitudPequenia)intent.getSerializableExtra("scli"));
                }
                break;
            // The chosen request from "solicitud" is passed as "client" without an "enservicio"
            // flag, unlike the screens built in checkEstadoConductor.
            case ESCOGIDO:
                FragmentTemp = getCurrentFragment();
                if (FragmentTemp != null && FragmentTemp instanceof FragEsperaServicio) {
                    Bundle B = new Bundle();
                    B.putSerializable("client", intent.getSerializableExtra("solicitud"));
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, FragEnCamino.onNewInstance(B), "iniciarservicio").commit();
                }
                break;
            // The cancellation toast is shown whatever screen is current; only the request and
            // en-route screens are replaced by the waiting screen.
            case SOLICITUD_CANCELADA:
                Toast.makeText(
                        getApplicationContext(),
                        "Estimado conductor el servicio ha sido cancelado, pronto le estará llegando más servicios, esté atento.",
                        Toast.LENGTH_LONG).show();
                FragmentTemp = getCurrentFragment();
                if (FragmentTemp != null && FragmentTemp instanceof FragSolicitudServicio) {
                    getSupportFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl_container,
                            FragEsperaServicio.onNewInstance(new Bundle()),"espero").commit();
                    // Returning here ends the method just as the break below would, since nothing
                    // follows the switch.
                    return;
                }
                else if (FragmentTemp != null && FragmentTemp instanceof FragEnCamino) {
                    getSupportFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl_container,
                            FragEsperaServicio.onNewInstance(new Bundle()),"espero").commit();
                }
                break;

            case SERVICIO_RECOGER:
                FragmentTemp = getCurrentFragment();
                if (FragmentTemp != null && FragmentTemp instanceof FragSolicitudServicio) {
                    FragSolicitudServicio F = (FragSolicitudServicio) FragmentTemp;
                    // The request screen gets the raw "encamino" string from the service to
                    // interpret.
                    F.onResponse(intent.getStringExtra("encamino"));
                }
                break;
            case SERVICIO_INICIADO:
                FragmentTemp = getCurrentFragment();
                if (FragmentTemp != null && FragmentTemp instanceof FragEnCamino) {
                    FragEnCamino F = (FragEnCamino) FragmentTemp;
                    // Started and finished services both pass the "respuesta" string to the same
                    // fragment method.
                    F.onChangeState(intent.getStringExtra("respuesta"));
                }
                break;
            case SERVICIO_FINALIZADO:
                FragmentTemp = getCurrentFragment();
                if (FragmentTemp != null && FragmentTemp instanceof FragEnCamino) {
                    FragEnCamino F = (FragEnCamino) FragmentTemp;
                    F.onChangeState(intent.getStringExtra("respuesta"));
                }
                break;
            case PAGO_REALIZADO:
                FragmentTemp = getCurrentFragment();
                if (FragmentTemp != null && FragmentTemp instanceof FragTipoDePago) {
                    FragTipoDePago F = (FragTipoDePago) FragmentTemp;
                    // Code 2 carries the "tx" extra; PAGO_ERROR below uses code 3 with an empty
                    // string.
                    F.onChangeRespuesta(2, intent.getStringExtra("tx"));
                }
                break;
            case PAGO_ERROR:
                FragmentTemp = getCurrentFragment();
                if (FragmentTemp != null && FragmentTemp instanceof FragTipoDePago) {
                    FragTipoDePago F = (FragTipoDePago) FragmentTemp;
                    F.onChangeRespuesta(3, "");
                }
                break;
            case CAMBIO_ESTADO:
                FragmentTemp = getCurrentFragment();
                if (FragmentTemp != null && FragmentTemp instanceof FragEsperaServicio) {
                    ((FragEsperaServicio) FragmentTemp).onCambioEstado();
                }
                break;
            // Returns from waiting to the start screen, clearing the back stack as STARTED does in
            // the other direction.
            case SALIR_DE_ESPERA:
                FragmentTemp = getCurrentFragment();
                if (FragmentTemp != null && FragmentTemp instanceof FragEsperaServicio) {
                    getSupportFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl_container,
                            FragInicio.onNewInstance(new Bundle()),"inicio").commit();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only records the GPS outcome in resultado_gps for onPostResume; a cancel also shows a toast
     * at once, so the user sees two messages. Other result codes leave the value unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Check for the integer request code originally supplied to startResolutionForResult().
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        resultado_gps=2;
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(getApplicationContext(), "Es necesario activar el GPS. Toque la notificacion.", Toast.LENGTH_SHORT).show();
                        resultado_gps=1;
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Shows the waiting screen without clearing the back stack, under the tag "espera".
     */
    public void putServicio() {
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container,
                FragEsperaServicio.onNewInstance(new Bundle()),"espera").commit();
    }
    /**
     * Returns whatever fragment occupies fl_container, or null before any has been committed.
     */
    private Fragment getCurrentFragment() {

        return getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /**
     * The negative button sends an ENVIAR_EMERGENCIA action to the service, and only while it is
     * bound. Other buttons fall to the default case, and the dialog closes on its own.
     */
    DialogInterface.OnClickListener DOCL=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_NEGATIVE:
                    if(NODJS!=null){
                        Intent I = new Intent();
                        I.setAction(ActionService.ENVIAR_EMERGENCIA.toString());
                        NODJS.doIntent(I);//ENVIAR_EMERGENCIA
                    }
                    break;
                default:break;
            }
        }
    };

}
