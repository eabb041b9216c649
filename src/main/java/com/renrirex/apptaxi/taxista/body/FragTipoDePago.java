/*
 * Shows the fare of the current service request and lets the driver close it by choosing cash,
 * card or voucher. The fare and client id come from the hosting _RootServicio activity's
 * NODJS.SolicitudVigente in onViewCreated. They are kept in costo and idcliente for the later
 * steps. Pressing accept sends a FINALIZAR_SERVICIO intent through NODJS; cash and voucher also
 * post the payment via registrarTipoPago, whose success opens FragCalificar. Card payment instead
 * shows a waiting overlay and relies on an outside call to onChangeRespuesta, which opens
 * FragTransaccionExitosa once paid.
 */
package com.renrirex.apptaxi.taxista.body;

import com.renrirex.transportateperu.taxista.body._RootServicio;
import com.renrirex.transportateperu.taxista.body.FragCalificar;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.transportateperu.taxista.ActionService;
import com.renrirex.transportateperu.taxista.R;
import com.renrirex.transportateperu.taxista.parsers.ResponseGeneric;
import com.renrirex.transportateperu.taxista.servicio._ServicioNodeJs;
import com.renrirex.transportateperu.taxista.util.MyHttpRequest;
import com.renrirex.transportateperu.taxista.util.SPTaxista;
import com.renrirex.transportateperu.taxista.util.Tools;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class FragTipoDePago extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{


View ViewRoot;
TextView tvTarifa;
Button btnAceptar;
RelativeLayout rlEsperando;
EditText etVale;
RadioGroup rgOpciones;
RadioButton rbEfectivo,rbTarjeta,rbVale;
/**
 * Two-decimal display text of costo, set only in onViewCreated.
 */
String monto2d;
String idcliente;
/**
 * Stays "0.00" when NODJS is null at view creation, and is then sent as the amount.
 */
String costo="0.00";

	/**
	 * Attaches b as the fragment's arguments; this class itself never reads them.
	 */
	public static FragTipoDePago onNewInstance(Bundle b) {
		FragTipoDePago fragment = new FragTipoDePago();
		fragment.setArguments(b);
		return fragment;
	}
	
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 ViewRoot = inflater.inflate(R.layout.frag_tipopago, null);
		 tvTarifa=(TextView) ViewRoot.findViewById(R.id.tvTarifa);
		 rlEsperando=(RelativeLayout) ViewRoot.findViewById(R.id.rlEsperando);
		 btnAceptar=(Button)ViewRoot.findViewById(R.id.btnAceptar);
		 // Only the accept button is wired to this fragment, so onClick always means "accept".
		 btnAceptar.setOnClickListener(this);
		 etVale=(EditText) ViewRoot.findViewById(R.id.etVale);
		 rgOpciones=(RadioGroup) ViewRoot.findViewById(R.id.rgOpciones);
		 rbEfectivo=(RadioButton) ViewRoot.findViewById(R.id.rbEfectivo);
		 rbTarjeta=(RadioButton) ViewRoot.findViewById(R.id.rbTarjeta);
		 rbVale=(RadioButton) ViewRoot.findViewById(R.id.rbVale);



		return ViewRoot;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.v("paso1", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		// With no NODJS the fare label is left untouched and idcliente stays null, which is then
		// passed on to later screens.
		if(((_RootServicio)getActivity()).NODJS!=null){
			String tc=((_RootServicio)getActivity()).NODJS.SolicitudVigente.getTipoCliente();
			idcliente=((_RootServicio)getActivity()).NODJS.SolicitudVigente.getIdCliente();
			Log.v("paso2", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

			if(tc.equals("1")){

			} else if(tc.equals("2")){
				// client type "2" pays only with a voucher
				rbEfectivo.setVisibility(View.GONE);
				rbTarjeta.setVisibility(View.GONE);
				etVale.setVisibility(View.VISIBLE);
				rbVale.setVisibility(View.VISIBLE);
			}
			Log.v("paso3", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			// If costo is not a number, dcosto stays 0.0 and the label shows 0.00, but costo keeps
			// its raw text and is still sent as the amount.
			costo=((_RootServicio)getActivity()).NODJS.SolicitudVigente.costo;
			String simbolo="S/.";
			Double dcosto=0.0;
			try{
				dcosto=Double.parseDouble(costo);
				Log.v("paso4", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			} catch (NumberFormatException e){
				Log.e("numberformare", ">"+e.getMessage());
			}

			// Example: costo "12.5" gives monto2d "12.50" and the label "S/. 12.50"; the default
			// locale may print a comma instead of a dot.
			monto2d= String.format("%.2f", dcosto);
			Log.v("paso5", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			tvTarifa.setText(simbolo+" "+monto2d);
		}
	}

	/**
	 * Receives the card payment outcome from outside this class: 1 shows the waiting overlay, 2
	 * opens the receipt screen, 3 shows a toast. Any other value is ignored.
	 */
	public void onChangeRespuesta(int estado,String tx){
		if(estado==1){
			//esperando
			rlEsperando.setVisibility(View.VISIBLE);
		} else if(estado==2){
			//pagado
			Bundle b=new Bundle();
			b.putString("monto",costo);
			b.putString("tx",tx);
			b.putString("cliente",idcliente);
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, FragTransaccionExitosa.onNewInstance(b), "pagado").commit();
		} else if(estado==3){
			//error
			Toast.makeText(getActivity(),"No se pudo realizar el pago correctamente",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * One request object is kept per fragment; each call to registrarTipoPago overwrites its
	 * params and sends it again.
	 */
	MyHttpRequest MHR_REG_TIPOPAGO=new MyHttpRequest("https://api.example/ws/ws_cond_registrarPago.php",MyHttpRequest.HttpRequestType.POST) {
		@Override
		public void onResponseSuccess(String responsebody, MyHttpRequest.ResponseWork responsework) {
			ResponseGeneric respuesta=null;
			try{respuesta=new Gson().fromJson(responsebody, ResponseGeneric.class);}
			catch (JsonParseException jpe){Log.e("JPE", ">"+jpe.getMessage());}

			// A body that is not valid JSON leaves respuesta null, so nothing is shown to the
			// driver.
			if(respuesta!=null){
				if(respuesta.success){
					Bundle bb=new Bundle();
					bb.putString("cliente",idcliente);
					getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, FragCalificar.onNewInstance(bb), "calificar").commit();
				} else{
					Toast.makeText(getActivity(),""+respuesta.mensaje,Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onResponseFailed(MyHttpRequest.ResponseWork responsework) {
			Toast.makeText(getActivity(),"Error en los datos del servidor",Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

	}

	@Override
	public void onClick(View view) {
		// The checked radio id picks the branch: voucher, card, or anything else, including
		// nothing checked, handled as cash.
		if(rgOpciones.getCheckedRadioButtonId()==R.id.rbVale){
			// An empty voucher code stops here before any intent or request is sent.
			if(etVale.getText().toString().length()>0){
	        	Intent intent=new Intent(getActivity(), _ServicioNodeJs.class);
	        	intent.setAction(ActionService.FINALIZAR_SERVICIO.toString());
	        	intent.putExtra("idConductor", new SPTaxista(getActivity()).getIdConductor());
	        	// Voucher and cash both finish the service with tipo "2"; card uses "3".
	        	intent.putExtra("tipo", "2");
        		// Without NODJS neither the service intent nor the payment registration is sent.
        		if(Tools.getActivity(getActivity()).NODJS!=null){
            		Tools.getActivity(getActivity()).NODJS.doIntent(intent);
            		registrarTipoPago(Tools.getActivity(getActivity()).NODJS.SolicitudVigente.getIdServicio(),"1",etVale.getText().toString(),"",costo);
        		}
	        } else{
	        	Toast.makeText(getActivity(),"Ingrese el vale por favor.",Toast.LENGTH_SHORT).show();
	        }		
		} else if(rgOpciones.getCheckedRadioButtonId()==R.id.rbTarjeta){
			// The card branch does no HTTP registration; it waits for onChangeRespuesta to report
			// the result.
			rlEsperando.setVisibility(View.VISIBLE);
			Intent intent=new Intent(getActivity(), _ServicioNodeJs.class);
        	intent.setAction(ActionService.FINALIZAR_SERVICIO.toString());
        	intent.putExtra("idConductor", new SPTaxista(getActivity()).getIdConductor());
        	intent.putExtra("tipo", "3");
            
            if(Tools.getActivity(getActivity()).NODJS!=null){
            	Tools.getActivity(getActivity()).NODJS.doIntent(intent);
		    }


		} else{
	        	Intent intent=new Intent(getActivity(), _ServicioNodeJs.class);
	        	intent.setAction(ActionService.FINALIZAR_SERVICIO.toString());
	        	intent.putExtra("idConductor", new SPTaxista(getActivity()).getIdConductor());
	        	intent.putExtra("tipo", "2");
        		if(Tools.getActivity(getActivity()).NODJS!=null){
            		Tools.getActivity(getActivity()).NODJS.doIntent(intent);
            		// Cash is registered as tipoVale "0" with voucher code "0".
            		registrarTipoPago(Tools.getActivity(getActivity()).NODJS.SolicitudVigente.getIdServicio(),"0","0","",costo);
        		}
		}
	}

	/**
	 * Builds the POST params, adding the driver id from SPTaxista. Both callers pass an empty
	 * comentario and costo as monto.
	 */
	public void registrarTipoPago(String idServ,String tipoVale,String codVale,String comentario,String monto){
		Bundle bundle=new Bundle();
		bundle.putString("idConductor",new SPTaxista(getActivity()).getIdConductor());
		bundle.putString("idServicio", idServ);
		bundle.putString("tipo", tipoVale);
		bundle.putString("codVale", codVale);
		bundle.putString("monto", monto);
		bundle.putString("comentario", comentario);
		MHR_REG_TIPOPAGO.setParams(bundle);
		MHR_REG_TIPOPAGO.sendRequest();
	}
	

}
