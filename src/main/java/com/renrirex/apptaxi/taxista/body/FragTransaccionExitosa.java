/*
 * Confirms a completed card payment, showing the transaction id and amount passed in its
 * arguments. Its accept button opens FragCalificar for the same client.
 */
package com.renrirex.apptaxi.taxista.body;

import com.renrirex.transportateperu.taxista.body.FragCalificar;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrirex.transportateperu.taxista.R;

public class FragTransaccionExitosa extends Fragment implements View.OnClickListener{


View ViewRoot;
TextView tvTx;
TextView tvMonto;
/**
 * Replaced in onViewCreated by the "cliente" argument, which may be null if that key is absent.
 */
String idcliente="";

	public static FragTransaccionExitosa onNewInstance(Bundle b) {
		FragTransaccionExitosa fragment = new FragTransaccionExitosa();
		fragment.setArguments(b);
		return fragment;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 ViewRoot = inflater.inflate(R.layout.frag_trasaccion, null);
		 ViewRoot.findViewById(R.id.btnAceptar).setOnClickListener(this);
		 tvTx=(TextView) ViewRoot.findViewById(R.id.tvTx);
		 tvMonto=(TextView) ViewRoot.findViewById(R.id.tvMonto);

		return ViewRoot;
	}
	
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		String simbolo="S/.";
				
		// Arguments must contain "tx", "monto" and "cliente", as built in
		// FragTipoDePago.onChangeRespuesta. monto is displayed unformatted.
		tvTx.setText(getArguments().getString("tx"));
		idcliente=getArguments().getString("cliente");
		tvMonto.setText(simbolo+" "+getArguments().getString("monto"));
	}
	
	@Override
	public void onClick(View view) {
		Bundle bb=new Bundle();
		bb.putString("cliente",idcliente);
		// Same rating handoff that FragTipoDePago makes after a successful payment registration.
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, FragCalificar.onNewInstance(bb), "calificar").commit();
	}
	

}
