/*
 * Shows an incoming ride request to the driver with a looping alert sound, and sends the driver's
 * accept or reject answer to the background service. The request arrives as a Solicitud under the
 * "client" argument. Pressing a button disables both buttons, shows the spinner, passes a
 * RESPUESTA_SOLICITUD intent to the service object and stops the sound. The reply then comes back
 * through onResponse, which swaps this screen for the en-route screen on "si" or for the waiting
 * screen otherwise.
 */
package com.renrirex.transportateperu.taxista.body;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.renrirex.transportateperu.taxista.ActionService;
import com.renrirex.transportateperu.taxista.R;
import com.renrirex.transportateperu.taxista.servicio._ServicioNodeJs;
import com.renrirex.transportateperu.taxista.util.SPTaxista;
import com.renrirex.transportateperu.taxista.util.Tools;

/**
 * Create through onNewInstance so that the Bundle holding the "client" request is attached as
 * arguments, because onCreateView reads it unconditionally.
 */
public class FragSolicitudServicio extends Fragment implements View.OnClickListener{
    View ViewRoot;
    Button btnAceptar,btnRechazar;
    MediaPlayer player;
    ProgressBar pbLoading;

    Solicitud SOL;
    public FragSolicitudServicio() {}
    public static FragSolicitudServicio onNewInstance(Bundle b){
        FragSolicitudServicio F= new FragSolicitudServicio();
        F.setArguments(b);
        return F;
    }
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewRoot = inflater.inflate(R.layout.solicitud_servicio,null);
        pbLoading= (ProgressBar) ViewRoot.findViewById(R.id.pbLoading);
        btnAceptar=(Button)ViewRoot.findViewById(R.id.btnAceptar);btnAceptar.setOnClickListener(this);
        btnRechazar=(Button)ViewRoot.findViewById(R.id.btnRechazar);btnRechazar.setOnClickListener(this);
        // The same Solicitud object is forwarded to FragEnCamino when the answer is "si", and it
        // supplies the client and service ids for the reply.
        SOL= (Solicitud) getArguments().getSerializable("client");
        return ViewRoot;
    }
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        // looping alert sound from a raw resource while the request is pending
        Uri uri = Uri.parse("android.resource://"+getActivity().getPackageName()+"/"+R.raw.fb);
        player = MediaPlayer.create(getActivity(),uri);player.setLooping(true);player.start();
    }

    /**
     * Only the exact string "si" counts as accepted; any other reply, such as "no" or an empty
     * string, returns the driver to the waiting screen.
     */
    public void  onResponse(String b){
        Log.v("onResponse",">"+b);
        if (b.equals("si")) {
            Bundle B=new Bundle();B.putSerializable("client",SOL);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, FragEnCamino.onNewInstance(B), "iniciarservicio").commit();
        }else {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_container,  FragEsperaServicio.onNewInstance(new Bundle()), "espera").commit();
        }
    }

    @Override public void onResume() {
        // Restarts the alert on return. onStop pauses it; an answer releases it.
        if(player!=null)player.start();
        super.onResume();
    }

    @Override public void onStop() {
        // The player is paused rather than released, so onResume can continue the same player when
        // the fragment comes back.
        if (player!=null) player.pause();super.onStop();
    }

    @Override public void onDestroyView() {
        // Releasing and clearing the player here means a later onResume or button press finds it
        // null and skips it.
        if (player!=null) player.release();player=null;super.onDestroyView();
    }

    @Override public void onClick(View view) {
        Intent I;
        switch (view.getId()){
            case R.id.btnAceptar:
                // Both buttons are disabled before sending, so a second tap cannot send a second,
                // contradicting answer.
                btnAceptar.setEnabled(false);btnRechazar.setEnabled(false);pbLoading.setVisibility(View.VISIBLE);
                I=new Intent(getActivity(), _ServicioNodeJs.class);
                I.setAction(ActionService.RESPUESTA_SOLICITUD.toString());
                // "1" marks acceptance; the reject branch sends "0" with only the client and
                // driver ids.
                I.putExtra("respuesta","1");
                I.putExtra("idcliente",SOL.getIdCliente());
                I.putExtra("idconductor",new SPTaxista(getActivity()).getIdConductor());
                I.putExtra("idServicio",SOL.getIdServicio());
                // The intent is handed to the service object held by the activity instead of being
                // started with startService; if that object is null, nothing is sent.
                if (Tools.getActivity(getActivity()).NODJS!=null)
                    Tools.getActivity(getActivity()).NODJS.doIntent(I);

                // The alert stops once an answer is chosen, and nulling the field keeps onResume
                // from restarting it.
                if(player!=null)player.release();player=null;
                break;
            case R.id.btnRechazar:
                btnAceptar.setEnabled(false);btnRechazar.setEnabled(false);pbLoading.setVisibility(View.VISIBLE);
                I=new Intent(getActivity(), _ServicioNodeJs.class);
                I.setAction(ActionService.RESPUESTA_SOLICITUD.toString());
                I.putExtra("respuesta","0");
                I.putExtra("idcliente",SOL.getIdCliente());
                I.putExtra("idconductor",new SPTaxista(getActivity()).getIdConductor());
                if (Tools.getActivity(getActivity()).NODJS!=null)
                    Tools.getActivity(getActivity()).NODJS.doIntent(I);

                if(player!=null)player.release();player=null;
                break;
        }
    }

}
