/*
 * Waiting screen of an online driver. It shows the busy flag kept in SPTaxista and sends state
 * changes and request answers as intents to the socket service through the activity's NODJS
 * binding. Each request passed to showDialogSolicitud is appended to SPs and offered in its own
 * DialogSolicitudNueva, whose request code is that index. onActivityResult uses the index to find
 * the request again: code 200 accepts it with its client socket, and any other code rejects it.
 * The busy buttons send CAMBIAR_ESTADO with a tiempo value, and Desconectar sends STOP instead.
 */
package com.renrirex.transportateperu.taxista.body;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrirex.transportateperu.taxista.ActionService;
import com.renrirex.transportateperu.taxista.R;
import com.renrirex.transportateperu.taxista.parsers.SolicitudPequenia;
import com.renrirex.transportateperu.taxista.servicio._ServicioNodeJs;
import com.renrirex.transportateperu.taxista.util.SPTaxista;
import com.renrirex.transportateperu.taxista.util.Tools;

import java.util.ArrayList;

/**
 * The driver is online and waits for requests. Incoming ones are offered in DialogSolicitudNueva;
 * the driver can mark himself busy in traffic or go offline.
 */
public class FragEsperaServicio extends Fragment implements View.OnClickListener {
    View ViewRoot;
    TextView tvEstado;
    // the requests offered here; each dialog answers with its request's index as request code
    ArrayList<SolicitudPequenia> SPs = new ArrayList<>();
    // CAMBIAR_ESTADO's tiempo: a timed busy state in ms, -1 busy until freed, -2 free again
    final long OCUPADO_15 = 15 * 60 * 1000, OCUPADO = -1, LIBRE = -2;

    public FragEsperaServicio() {}
    public static FragEsperaServicio onNewInstance(Bundle b) {
        FragEsperaServicio F = new FragEsperaServicio();
        F.setArguments(b);
        return F;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewRoot = inflater.inflate(R.layout.frag_espera, null);
        tvEstado = (TextView) ViewRoot.findViewById(R.id.tvEstado);
        ViewRoot.findViewById(R.id.btnOcupado15).setOnClickListener(this);
        ViewRoot.findViewById(R.id.btnOcupado).setOnClickListener(this);
        ViewRoot.findViewById(R.id.btnLibre).setOnClickListener(this);
        ViewRoot.findViewById(R.id.btnDesconectar).setOnClickListener(this);
        return ViewRoot;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Tools.getActivity(getActivity()).toogleEmergencia(true);
        // The flag is read again each time the view is built, so coming back to this screen shows
        // the stored state and not a default.
        onCambioEstado();
    }

    /**
     * Shows the busy flag the service keeps in SPTaxista.
     */
    public void onCambioEstado() {
        // A flag that was never stored reads as false, so the driver shows as available.
        mostrarOcupado(new SPTaxista(getActivity()).isConductorOcupado());
    }

    private void mostrarOcupado(boolean ocupado) {
        tvEstado.setText(ocupado ? "Ocupado por tránsito" : "Disponible");
        // While busy only Libre shows; while free only the two busy buttons show.
        ViewRoot.findViewById(R.id.btnLibre).setVisibility(ocupado ? View.VISIBLE : View.GONE);
        ViewRoot.findViewById(R.id.btnOcupado15).setVisibility(ocupado ? View.GONE : View.VISIBLE);
        ViewRoot.findViewById(R.id.btnOcupado).setVisibility(ocupado ? View.GONE : View.VISIBLE);
    }

    public void showDialogSolicitud(SolicitudPequenia sp) {
        // This class only appends to SPs, so each index keeps pointing at its own request, and a
        // request offered twice gets two indexes.
        SPs.add(sp);
        Bundle B = new Bundle();B.putSerializable("sol", sp);
        DialogSolicitudNueva D = DialogSolicitudNueva.onNewInstance(B);
        // A request without the passenger's socket comes from the central office.
        D.setEsDeDespacho(sp.socketCliente == null || sp.socketCliente.length() == 0);
        // The request code is the new entry's index: the third request offered gets code 2.
        D.setTargetFragment(this, SPs.size() - 1);
        D.show(getFragmentManager(), "solicitud");
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // an answer that comes after this screen has gone reaches no service
        if (!isAdded()) return;
        Intent I = new Intent(getActivity(), _ServicioNodeJs.class);
        // Only 200 accepts. A cancel or any other code sends a rejection, with no socket extra.
        if (resultCode == 200) {
            I.setAction(ActionService.ACEPTA_SOLICITUDTAXI.toString());
            // requestCode is the index set in showDialogSolicitud.
            I.putExtra("scli", SPs.get(requestCode).socketCliente);
        } else {
            I.setAction(ActionService.RECHAZO_SOLICITUDTAXI.toString());
        }
        send(I);
    }

    private void send(Intent I) {
        if (Tools.getActivity(getActivity()).NODJS != null)
            Tools.getActivity(getActivity()).NODJS.doIntent(I);
    }

    @Override public void onClick(View view) {
        Intent I = new Intent(getActivity(), _ServicioNodeJs.class);
        I.setAction(ActionService.CAMBIAR_ESTADO.toString());
        switch (view.getId()) {
            case R.id.btnOcupado15:
                I.putExtra("tiempo", OCUPADO_15);
                // The busy view is shown at once, before the service answers. Libre changes
                // nothing here and waits for onCambioEstado to show the stored flag.
                mostrarOcupado(true);
                break;
            case R.id.btnOcupado:
                I.putExtra("tiempo", OCUPADO);
                mostrarOcupado(true);
                break;
            case R.id.btnLibre:
                I.putExtra("tiempo", LIBRE);
                break;
            case R.id.btnDesconectar:
                // STOP overrides the CAMBIAR_ESTADO action set above and carries no tiempo.
                I.setAction(ActionService.STOP.toString());
                break;
        }
        send(I);
    }
}
