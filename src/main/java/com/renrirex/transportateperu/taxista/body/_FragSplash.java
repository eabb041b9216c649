/*
 * Splash screen that decides where the driver goes once the background service is connected.
 * onViewCreated reads the stored driver id and prepares two one-second timers. ServicioConectado
 * then either hands the id to the application and calls onRefresh, or starts the timer that opens
 * the login screen. onRefresh starts the service when it is missing or outdated; otherwise it
 * waits a second and asks the activity to check the driver state.
 */
package com.renrirex.transportateperu.taxista.body;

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

public class _FragSplash extends Fragment {
    View ViewRoot;
    CountDownTimer CDT,CDT_LOGIN;

    String IDTAXISTA;

    public _FragSplash() {}
    public static _FragSplash onNewInstance(Bundle b) {
        _FragSplash F= new _FragSplash();
        F.setArguments(b);
        return F;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("------>","onCreateView Fragment");
        ViewRoot = inflater.inflate(R.layout.splash,null);
        return ViewRoot;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {super.onViewCreated(view, savedInstanceState);
        // An empty or null id sends the driver to login in ServicioConectado.
        IDTAXISTA=new SPTaxista(getActivity()).getIdConductor();
        // The timer runs for about one second and then calls onFinish once; because the two-second
        // interval exceeds the duration, no tick runs before it.
        CDT=new CountDownTimer(1000, 2000) {
            @Override public void onTick(long l) {}
            @Override public void onFinish() {
                ((_RootServicio)getActivity()).checkEstadoConductor();
                }
        };

        CDT_LOGIN= new CountDownTimer(1000, 2000) {
            @Override public void onTick(long l) {}
            @Override public void onFinish() {
                startActivity(new Intent(getActivity(),RootLogin.class));
                getActivity().finish();
            }
        };

    }

    @Override public void onResume() {
        super.onResume();
    }

    /**
     * Must be called after onViewCreated, since both timers are created there.
     */
    public void ServicioConectado() {
        if(IDTAXISTA!=null && IDTAXISTA.length()>0){
            ((MyAplication)getActivity().getApplication()).updateLoc(IDTAXISTA);
            onRefresh(false);
        }else{
            CDT_LOGIN.start();
        }
    }

    /**
     * With error true, only a retry toast is shown and nothing is started.
     */
    public void onRefresh(boolean error) {
        if(error) {
            Toast.makeText(getActivity(), "No se puede inciar... reintentar?", Toast.LENGTH_SHORT).show();
        }else{
            if (((_RootServicio)getActivity()).NODJS != null) {
                // An outdated service is sent START again instead of having its state checked; CDT
                // runs only when the service is current.
                if (((_RootServicio)getActivity()).NODJS.getEstado() == _ServicioNodeJs.ESTADO_DESACTUALIZADO) {
                    getActivity().startService(new Intent(getActivity(), _ServicioNodeJs.class).setAction(ActionService.START.toString()));
                } else {
                    CDT.start();
                }
            } else {
                getActivity().startService(new Intent(getActivity(), _ServicioNodeJs.class).setAction(ActionService.START.toString()));
            }
        }
    }

    @Override public void onPause() {
        Log.v("------>","onPause Fragment");
        // Cancelling the timers in onPause and onDetach keeps a pending timer from calling
        // getActivity after the fragment has left its activity.
        if (CDT != null) CDT.cancel();
        if(CDT_LOGIN!=null)CDT_LOGIN.cancel();
        super.onPause();
    }

    @Override public void onDetach() {
        Log.v("------>","onDetach Fragment");
        if (CDT != null) CDT.cancel();
        if(CDT_LOGIN!=null)CDT_LOGIN.cancel();
        super.onDetach();
    }
}
