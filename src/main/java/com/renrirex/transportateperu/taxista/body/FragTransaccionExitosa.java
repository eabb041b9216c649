/*
 * Confirms a successful payment by showing the transaction id and the amount from its arguments,
 * then sends the driver on to rate the client when Accept is pressed.
 */
package com.renrirex.transportateperu.taxista.body;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrirex.transportateperu.taxista.R;

public class FragTransaccionExitosa extends Fragment implements  View.OnClickListener{
    View ViewRoot;
    String idcliente="";
    TextView tvMonto,tvTx;
    public FragTransaccionExitosa() {}

    public static FragTransaccionExitosa onNewInstance(Bundle b){
        FragTransaccionExitosa F= new FragTransaccionExitosa();
        F.setArguments(b);
        return F;
    }
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewRoot = inflater.inflate(R.layout.frag_trasaccion,null);
        ViewRoot.findViewById(R.id.btnAceptar).setOnClickListener(this);
        tvTx=(TextView)ViewRoot.findViewById(R.id.tvTx);
        tvMonto=(TextView)ViewRoot.findViewById(R.id.tvMonto);
        return ViewRoot;
    }

    /**
     * Reads "tx", "cliente" and "monto" as set by FragTipoDePago; the amount is shown as given,
     * prefixed with "S/." and not reformatted.
     */
    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        String m="S/.";
        tvTx.setText(getArguments().getString("tx"));
        idcliente=getArguments().getString("cliente");
        tvMonto.setText(m+" "+getArguments().getString("monto"));
    }

    /**
     * Forwards the client id kept in onViewCreated, under "cliente", to the rating screen.
     */
    @Override public void onClick(View view) {
        Bundle bb=new Bundle();bb.putString("cliente",idcliente);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, FragCalificar.onNewInstance(bb), "calificar").commit();
    }
}
