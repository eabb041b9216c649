/*
 * Rates the client of the finished ride. The button posts three fields through the reusable
 * MHR_CALIFICAR request: the driver id from SPTaxista, the client id from the "cliente" argument
 * and the bar's rating. A success answer, read with Gson, replaces the container's screen with
 * FragEsperaServicio under the tag "espera". An unreadable or unsuccessful answer, or a failed
 * request, only shows a toast and leaves this screen in place, so the driver can press again.
 */
package com.renrirex.transportateperu.taxista.body;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.Toast;

import com.renrirex.transportateperu.taxista.R;
import com.renrirex.transportateperu.taxista.parsers.ResponseCalificacion;
import com.renrirex.transportateperu.taxista.util.MyHttpRequest;
import com.renrirex.transportateperu.taxista.util.SPTaxista;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * After a paid ride the driver rates the client given as "cliente", then waits for requests again.
 */
public class FragCalificar extends Fragment implements View.OnClickListener {
    View ViewRoot;
    RatingBar rbCalificacion;

    public FragCalificar() {}
    public static FragCalificar onNewInstance(Bundle b) {
        FragCalificar F = new FragCalificar();
        F.setArguments(b);
        return F;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewRoot = inflater.inflate(R.layout.frag_calificar, null);
        rbCalificacion = (RatingBar) ViewRoot.findViewById(R.id.rbCalificacion);
        ViewRoot.findViewById(R.id.btnCalificar).setOnClickListener(this);
        return ViewRoot;
    }

    @Override public void onClick(View view) {
        Bundle B = new Bundle();
        B.putString("idConductor", new SPTaxista(getActivity()).getIdConductor());
        // A missing "cliente" argument gives null, which MyHttpRequest.encode sends as an empty
        // value.
        B.putString("idCliente", getArguments().getString("cliente"));
        // The float rating goes out as text: three stars gives "3.0", three and a half gives
        // "3.5".
        B.putString("calificacion", rbCalificacion.getRating() + "");
        MHR_CALIFICAR.setParams(B);
        MHR_CALIFICAR.sendRequest();
    }

    MyHttpRequest MHR_CALIFICAR = new MyHttpRequest("http://api.service.example/ws/ws_cond_calificarCliente.php", MyHttpRequest.HttpRequestType.POST) {
        @Override public void onResponseSuccess(String responsebody, ResponseWork responsework) {
            ResponseCalificacion RC = null;
            // A body Gson can't parse leaves RC null, and an empty body also yields null, so both
            // reach the toast branch.
            try { RC = new Gson().fromJson(responsebody, ResponseCalificacion.class);
            } catch (JsonParseException jpe) { Log.e("JPE", ">" + jpe.getMessage()); }
            if (RC != null && RC.success) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, FragEsperaServicio.onNewInstance(new Bundle()), "espera").commit();
            } else {
                Toast.makeText(getActivity(), "No se pudo registrar la calificación", Toast.LENGTH_SHORT).show();
            }
        }
        // Reached for any code outside 2xx, or when no answer came and the code is still -1.
        @Override public void onResponseFailed(ResponseWork responsework) {
            Toast.makeText(getActivity(), "Error en los datos del servidor", Toast.LENGTH_SHORT).show();
        }
    };
}
