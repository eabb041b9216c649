/*
 * Dialog that offers the driver a new ride request and gives them about fifteen seconds to answer.
 * The request details come from a serialized SolicitudPequenia stored under "sol" in the
 * arguments. They are filled in once the view exists, and then a one-second countdown starts.
 * Accepting reports result 200 to the target fragment; declining or letting the timer run out
 * reports 100; the dialog then closes. setEsDeDespacho must be called before the view is created,
 * because the message and counter colour are read only in onCreateView.
 */
package com.renrirex.transportateperu.taxista.body;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renrirex.transportateperu.taxista.R;
import com.renrirex.transportateperu.taxista.parsers.SolicitudPequenia;

public class DialogSolicitudNueva extends DialogFragment implements View.OnClickListener {
    View RootView;
    /**
     * Number of seconds shown on screen; set to 15 in onCreateView to match the 15000 ms timer,
     * and lowered by the timer callbacks.
     */
    int contador;
    TextView tvNombre, tvOrigen, tvDestino, tvTarifa, tvContador;
    SolicitudPequenia SP;
    /**
     * While true, button clicks report to the target fragment; onStop clears it, so clicks after
     * stopping only close the dialog.
     */
    boolean loock = true;
    Button btnSi, btnNo;
    int colorcontador = Color.WHITE;
    String mensaje = "Nueva SOLICITUD DE SERVICIO estas DISPONIBLE?";

    public static DialogSolicitudNueva onNewInstance(Bundle b) {
        DialogSolicitudNueva DSN = new DialogSolicitudNueva();
        DSN.setArguments(b);
        return DSN;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RootView = inflater.inflate(R.layout.tc_dialog_solicitudservicio, null);
        RootView.findViewById(R.id.btnSi).setOnClickListener(this);
        RootView.findViewById(R.id.btnNo).setOnClickListener(this);

        tvContador = (TextView) RootView.findViewById(R.id.tvContador);
        contador = 15;
        tvNombre = (TextView) RootView.findViewById(R.id.tvNombre);
        tvOrigen = (TextView) RootView.findViewById(R.id.tvOrigen);
        tvDestino = (TextView) RootView.findViewById(R.id.tvDestino);
        tvTarifa = (TextView) RootView.findViewById(R.id.tvTarifa);
        ((TextView) RootView.findViewById(R.id.tvMensaje)).setText(mensaje);

        tvContador.setTextColor(colorcontador);

        // Set again each time the view is created, since onStop clears it.
        loock = true;
        return RootView;
    }

    /**
     * true selects the dispatch-center wording with a red counter, false the ordinary wording in
     * white; it only sets fields, so it has no effect on a view that already exists.
     */
    public void setEsDeDespacho(boolean b) {
        if (b) {
            mensaje = "Nueva SOLICITUD desde la central ACEPTAS?";
            colorcontador = Color.RED;
        } else {
            mensaje = "Nueva SOLICITUD DE SERVICIO estas DISPONIBLE?";
            colorcontador = Color.WHITE;
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must carry a SolicitudPequenia under "sol"; without one, SP is null and
        // the next line throws.
        SP = (SolicitudPequenia) getArguments().getSerializable("sol");
        tvNombre.setText(": " + SP.nombre);
        tvOrigen.setText(": " + SP.origen);
        tvDestino.setText(": " + SP.destino);
        tvTarifa.setText(": S/. " + SP.costo);
        // Started only after the labels are filled, so the countdown begins once the request is on
        // screen.
        CDT.start();
    }

    @Override
    public void onStop() {
        loock = false;
        CDT.cancel();
        // Accept is hidden, so if the dialog returns with the same view, accepting is no longer
        // offered.
        RootView.findViewById(R.id.btnSi).setVisibility(View.GONE);
        super.onStop();
    }

    @Override
    public void onDetach() {
        // Cancelled here too, so no tick touches the dialog after it leaves its activity; a second
        // cancel does no harm.
        CDT.cancel();
        super.onDetach();
    }

    // When the countdown runs out the request counts as rejected (result 100)
    CountDownTimer CDT = new CountDownTimer(15000, 1000) {
        @Override
        public void onTick(long l) {
            contador--;
            tvContador.setText(contador + "");
        }

        @Override
        public void onFinish() {
            contador--;
            tvContador.setText(contador + "");
            // The timeout reports without checking loock; it is kept from firing late only because
            // onStop and onDetach cancel the timer.
            getTargetFragment().onActivityResult(getTargetRequestCode(), 100, new Intent());
            dismiss();
        }
    };

    // Result 200 accepts the request, 100 rejects it
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNo:
                // If loock is false, onStop has already run, so the click only closes the dialog.
                if (loock) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), 100, new Intent());
                }
                dismiss();
                break;
            case R.id.btnSi:
                if (loock) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), 200, new Intent());
                }
                dismiss();
                break;
        }
    }
}
