/*
 * Splash screen that decides where the app goes once the background service is connected. The
 * hosting activity calls ServicioConectado. A saved driver id then triggers a location update and
 * onRefresh; with no saved id, a short timer opens RootLogin. onRefresh starts _ServicioNodeJs if
 * it is absent or outdated, otherwise waits briefly and asks the activity to check the driver's
 * state. Both timers are built in onViewCreated, so those calls need the view to exist, and both
 * are cancelled on pause and detach.
 */
package com.renrirex.apptaxi.taxista.body;

import com.renrirex.transportateperu.taxista.body._RootServicio;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renrirex.transportateperu.taxista.ActionService;
import com.renrirex.transportateperu.taxista.MyAplication;
import com.renrirex.transportateperu.taxista.R;
import com.renrirex.transportateperu.taxista.auth.RootLogin;
import com.renrirex.transportateperu.taxista.servicio._ServicioNodeJs;
import com.renrirex.transportateperu.taxista.util.SPTaxista;

public class _FragSplash extends Fragment{
	
	View ViewRoot;
	CountDownTimer CDT,CDT_LOGIN;
	String IDTAXISTA;
	
	public static _FragSplash onNewInstance(Bundle b) {
		_FragSplash fragment = new _FragSplash();
		fragment.setArguments(b);
		return fragment;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.v("------>","onCreateView Fragment");
	    ViewRoot = inflater.inflate(R.layout.splash, null);
		return ViewRoot;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		IDTAXISTA=new SPTaxista(getActivity()).getIdConductor();
		// Because the 1000 ms duration is shorter than the 2000 ms interval, this works as a
		// one-second delay before onFinish.
		CDT=new CountDownTimer(1000, 2000) {
			@Override
			public void onTick(long l) {
		    }
			@Override
			public void onFinish() {
				((_RootServicio)getActivity()).checkEstadoConductor();
		    }
		};
		CDT_LOGIN=new CountDownTimer(1000, 2000) {
			@Override
			public void onTick(long l) {}
			@Override
			public void onFinish() {
				startActivity(new Intent(getActivity(),RootLogin.class));
				getActivity().finish();
		    }
		};
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	public void ServicioConectado(){
		// An empty or missing driver id means no saved login, so the app goes to RootLogin.
		if(IDTAXISTA!=null&&IDTAXISTA.length()>0){
				((MyAplication)getActivity().getApplication()).updateLoc(IDTAXISTA);
			onRefresh(false);
		} else {
			CDT_LOGIN.start();
		}
	}
	
	/**
	 * With error true this only shows a toast; no retry is started here.
	 */
	public void onRefresh(boolean error){
		if(error){
			Toast.makeText(getActivity(),"No se puede inciar... reintentar?",Toast.LENGTH_SHORT).show();
		} else{
		if(((_RootServicio)getActivity()).NODJS!=null){
			// An outdated service is restarted with START instead of checking the driver's state.
			if(((_RootServicio)getActivity()).NODJS.getEstado()==_ServicioNodeJs.ESTADO_DESACTUALIZADO){
				getActivity().startService(new Intent(getActivity(), _ServicioNodeJs.class).setAction(ActionService.START.toString()));
			} else{
				CDT.start();
			}
		} else{
			getActivity().startService(new Intent(getActivity(), _ServicioNodeJs.class).setAction(ActionService.START.toString()));
		}
		}
	}
	
	@Override
	public void onPause() {
		Log.v("------>","onPause Fragment");
		// Cancelling keeps onFinish from running while paused, when it would still use
		// getActivity().
		if(CDT!=null){CDT.cancel();}
		if(CDT_LOGIN!=null){CDT_LOGIN.cancel();}
		super.onPause();
	}
	
	
	@Override
	public void onDetach() {
		Log.v("------>","onDetach Fragment");
		// Also cancels here in case the fragment is detached without a prior pause, where
		// getActivity() would be null.
		if(CDT!=null){CDT.cancel();}
		if(CDT_LOGIN!=null){CDT_LOGIN.cancel();}
		super.onDetach();
	}
	

	
	
}
