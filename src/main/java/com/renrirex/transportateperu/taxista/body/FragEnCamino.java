/*
 * Shows the accepted request, read as a Solicitud from the "client" argument, and drives its ride
 * through the socket service _ServicioNodeJs. Each button builds an intent for that service and
 * hands it to the activity's NODJS binding, and the intent goes nowhere while that binding is
 * null. The "enservicio" argument picks the first view: the arrival block or the Finalizar button.
 * onChangeState then moves it on: INICIADO switches to the in-service view and FINALIZADO replaces
 * this screen with FragTipoDePago. The SMS button opens DialogSms with this fragment as target,
 * and its result is sent to the client's phone.
 */
package com.renrirex.transportateperu.taxista.body;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrirex.transportateperu.taxista.ActionService;
import com.renrirex.transportateperu.taxista.R;
import com.renrirex.transportateperu.taxista.servicio._ServicioNodeJs;
import com.renrirex.transportateperu.taxista.util.SPTaxista;
import com.renrirex.transportateperu.taxista.util.Tools;

/**
 * The chosen request: on the way to the passenger ("enservicio" false) and then the ride in
 * progress, which ends on the payment screen.
 */
public class FragEnCamino extends Fragment implements View.OnClickListener {
    View ViewRoot;
    Solicitud SOL;
    /**
     * Request code given to DialogSms so that onActivityResult can recognise its answer.
     */
    final int REQUEST_SMS = 2;

    public FragEnCamino() {}
    public static FragEnCamino onNewInstance(Bundle b) {
        FragEnCamino F = new FragEnCamino();
        F.setArguments(b);
        return F;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewRoot = inflater.inflate(R.layout.frag_encamino, null);
        ViewRoot.findViewById(R.id.btnLlegada).setOnClickListener(this);
        ViewRoot.findViewById(R.id.btnSms).setOnClickListener(this);
        ViewRoot.findViewById(R.id.btnIniciar).setOnClickListener(this);
        ViewRoot.findViewById(R.id.btnFinalizar).setOnClickListener(this);
        // SOL must be read here because onViewCreated, which runs after this, uses it for every
        // label.
        SOL = (Solicitud) getArguments().getSerializable("client");
        return ViewRoot;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The emergency button stays on for the whole ride, as FragInicio turns it off only while
        // offline.
        Tools.getActivity(getActivity()).toogleEmergencia(true);
        setText(R.id.tvNombre, SOL.getClienteNombres() + " " + SOL.getClienteApellidos());
        setText(R.id.tvOrigen, "Recoger en: " + SOL.getOrigen());
        setText(R.id.tvRefOrigen, "Referencia: " + SOL.getRefOrigen());
        setText(R.id.tvDestino, "Llevar a: " + SOL.getDestino());
        setText(R.id.tvRefDestino, "Referencia: " + SOL.getRefDestino());
        setText(R.id.tvTarifa, "Tarifa: " + SOL.getCosto());
        // Without the argument the screen starts on the way to the passenger.
        mostrarEnServicio(getArguments().getBoolean("enservicio", false));
    }

    private void setText(int id, String text) {
        ((TextView) ViewRoot.findViewById(id)).setText(text);
    }

    private void mostrarEnServicio(boolean enservicio) {
        // The two parts exclude each other: the arrival and start block while on the way, the
        // Finalizar button only during the ride.
        ViewRoot.findViewById(R.id.llEnCamino).setVisibility(enservicio ? View.GONE : View.VISIBLE);
        ViewRoot.findViewById(R.id.btnFinalizar).setVisibility(enservicio ? View.VISIBLE : View.GONE);
    }

    /**
     * "INICIADO": the passenger is on board. "FINALIZADO": the ride ended, on to the payment.
     */
    public void onChangeState(String respuesta) {
        if ("INICIADO".equals(respuesta)) {
            mostrarEnServicio(true);
        } else if ("FINALIZADO".equals(respuesta)) {
            irAlPago();
        }
    }

    private void irAlPago() {
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, FragTipoDePago.onNewInstance(new Bundle()), "tipopago").commit();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200 is the dialog's own code, not RESULT_OK. Any other code, a cancel included, sends
        // nothing.
        if (requestCode == REQUEST_SMS && resultCode == 200) {
            // The text is the dialog's "mensaje" extra. It is sent straight through SmsManager,
            // with no sent or delivery intents.
            SmsManager.getDefault().sendTextMessage(SOL.getClienteCelular(), null, data.getStringExtra("mensaje"), null, null);
        }
    }

    @Override public void onClick(View view) {
        // One intent per click. The SMS case returns before it is used, so only the other three
        // buttons reach the service.
        Intent I = new Intent(getActivity(), _ServicioNodeJs.class);
        switch (view.getId()) {
            case R.id.btnLlegada:
                I.setAction(ActionService.NOTIFICAR_LLEGADA.toString());
                // Arrival only needs the client id. Start and finish instead carry the driver id
                // and a "tipo" of "1" or "2".
                I.putExtra("idCliente", SOL.getIdCliente());
                break;
            case R.id.btnSms:
                DialogSms D = DialogSms.onNewInstance(new Bundle());
                D.setTargetFragment(this, REQUEST_SMS);
                D.show(getFragmentManager(), "sms");
                return;
            case R.id.btnIniciar:
                I.setAction(ActionService.INICIAR_SERVICIO.toString());
                I.putExtra("tipo", "1");
                I.putExtra("idConductor", new SPTaxista(getActivity()).getIdConductor());
                break;
            case R.id.btnFinalizar:
                // as the notification's "Finalizar Servicio": the service answers FINALIZADO
                I.setAction(ActionService.FINALIZAR_SERVICIO.toString());
                I.putExtra("tipo", "2");
                I.putExtra("idConductor", new SPTaxista(getActivity()).getIdConductor());
                break;
        }
        // Without a bound service the intent is dropped, and nothing here retries it.
        if (Tools.getActivity(getActivity()).NODJS != null)
            Tools.getActivity(getActivity()).NODJS.doIntent(I);
    }
}
