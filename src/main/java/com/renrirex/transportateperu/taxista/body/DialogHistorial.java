/*
 * Full-screen dialog that lists the driver's past trips and the day's total. Each time it resumes,
 * it posts the stored driver id to the history service. A parsable reply with a service list
 * replaces HR, sets the total label and installs a new MyAdapter over that list. The adapter calls
 * back into getView, which binds one Carrera per row position from HR and reuses inflated rows
 * through a view holder. Failed or unparseable replies leave the previous contents on screen. The
 * views are looked up in onCreateView, which runs before onResume sends the request, so the
 * callback can write to them.
 */
package com.renrirex.transportateperu.taxista.body;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.transportateperu.taxista.R;
import com.renrirex.transportateperu.taxista.util.Carrera;
import com.renrirex.transportateperu.taxista.util.IMyAdapter;
import com.renrirex.transportateperu.taxista.util.MyAdapter;
import com.renrirex.transportateperu.taxista.util.MyHttpRequest;
import com.renrirex.transportateperu.taxista.util.RawWebServiceResponse;
import com.renrirex.transportateperu.taxista.util.SPTaxista;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class DialogHistorial extends DialogFragment implements IMyAdapter {
    /**
     * Last accepted reply; getView reads its rows, so it is set before any adapter that uses it is
     * created.
     */
    RawWebServiceResponse.HistorialResponse HR;
    View RootView;
    ListView LV;
    MyAdapter<Carrera> AdapCarreras;
    TextView tvTotal;
    /**
     * The failure callback is empty, so a network error shows nothing new and keeps the old list.
     */
    MyHttpRequest MHR_Historial = new MyHttpRequest("http://api.service.example:3000/historyService", MyHttpRequest.HttpRequestType.POST) {
        @Override
        public void onResponseSuccess(String responsebody, ResponseWork responsework) {
            RawWebServiceResponse.HistorialResponse respuesta = null;
            try {
                respuesta = new Gson().fromJson(responsebody, RawWebServiceResponse.HistorialResponse.class);
            } catch (JsonParseException jpe) {
                Log.e("JPE", ">" + jpe.getMessage());
            }
            // an empty or malformed body leaves the dialog as it was
            if (respuesta == null || respuesta.servicio == null) return;
            HR = respuesta;
            // Total gets a currency prefix, e.g. totalDia 45.5 reads "S/. 45.5".
            tvTotal.setText("S/. "+HR.totalDia);
            // A fresh adapter per reply keeps the list bound to the new HR.servicio instead of the
            // old one.
            AdapCarreras = new MyAdapter<Carrera>(DialogHistorial.this, HR.servicio);
            LV.setAdapter(AdapCarreras);
        }

        @Override
        public void onResponseFailed(ResponseWork responsework) {

        }
    };

    /**
     * Attaches b as the fragment's arguments, which the framework keeps across recreation.
     */
    public static DialogHistorial onNewInstance(Bundle b) {
        DialogHistorial DH = new DialogHistorial();
        DH.setArguments(b);
        return DH;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The background is made transparent here and again in onStart, so only the layout's own
        // background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RootView = inflater.inflate(R.layout.dialog_historial, null);
        LV = (ListView) RootView.findViewById(R.id.listView);
        tvTotal =(TextView) RootView.findViewById(R.id.tvTotal);
        return RootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, so the window is
        // sized only when one exists.
        if (dialog != null) {
            // Sized in onStart because the dialog window exists and is shown by then; this makes
            // the history fill the screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so returning to the dialog refreshes the list and the total.
        Bundle B = new Bundle();
        B.putString("idConductor", new SPTaxista(getActivity()).getIdConductor());
        MHR_Historial.setParams(B);
        MHR_Historial.sendRequest();
    }

    @Override
    public View getView(int ID, View V, ViewGroup VG) {
        ViewHolder VH;
        // A null V means no row to recycle; the row is inflated and its text views are cached in a
        // ViewHolder tag, so reused rows skip findViewById.
        if (V == null) {
            V = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_historial_item, null);
            VH = new ViewHolder();

            VH.tvHora = (TextView) V.findViewById(R.id.tvHora);
            VH.tvTarifa = (TextView) V.findViewById(R.id.tvTarifa);
            VH.tvFecha = (TextView) V.findViewById(R.id.tvFecha);
            VH.tvOrigen = (TextView) V.findViewById(R.id.tvOrigen);
            VH.tvDestino = (TextView) V.findViewById(R.id.tvDestino);

            V.setTag(VH);

        } else {
            VH = (ViewHolder) V.getTag();
        }
        VH.tvHora.setText(HR.servicio.get(ID).hora);
        VH.tvTarifa.setText(HR.servicio.get(ID).costo);
        VH.tvDestino.setText(HR.servicio.get(ID).destino);
        VH.tvOrigen.setText(HR.servicio.get(ID).origen);
        VH.tvFecha.setText(" " + HR.servicio.get(ID).fecha);
        return V;
    }

    /**
     * Holds the five text views of one row, so a recycled view is rebound without new lookups.
     */
    static class ViewHolder {
        TextView tvHora, tvTarifa, tvFecha, tvOrigen, tvDestino;
    }
}
