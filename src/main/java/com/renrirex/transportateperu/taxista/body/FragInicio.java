package com.renrirex.transportateperu.taxista.body;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renrirex.transportateperu.taxista.ActionService;
import com.renrirex.transportateperu.taxista.R;
import com.renrirex.transportateperu.taxista.servicio._ServicioNodeJs;
import com.renrirex.transportateperu.taxista.util.Tools;

/**
 * Home screen of a driver who is offline. Conectarse sends START to the service, which answers
 * STARTED or BLOCKED through _RootServicio.
 */
public class FragInicio extends Fragment implements View.OnClickListener {
    View ViewRoot;
    Button btnConectar;

    public FragInicio() {}
    public static FragInicio onNewInstance(Bundle b) {
        FragInicio F = new FragInicio();
        F.setArguments(b);
        return F;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewRoot = inflater.inflate(R.layout.frag_inicio, null);
        btnConectar = (Button) ViewRoot.findViewById(R.id.btnConectar);btnConectar.setOnClickListener(this);
        ViewRoot.findViewById(R.id.btnHistorial).setOnClickListener(this);
        // offline: an alert would reach nobody
        Tools.getActivity(getActivity()).toogleEmergencia(false);
        return ViewRoot;
    }

    /**
     * The server refused the driver: the button can be pressed again.
     */
    public void blockeado() {
        btnConectar.setEnabled(true);
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnConectar:
                // Disabled until the service answers, so the socket is opened once.
                btnConectar.setEnabled(false);
                getActivity().startService(new Intent(getActivity(), _ServicioNodeJs.class).setAction(ActionService.START.toString()));
                break;
            case R.id.btnHistorial:
                DialogHistorial.onNewInstance(new Bundle()).show(getFragmentManager(), "historial");
                break;
        }
    }
}
