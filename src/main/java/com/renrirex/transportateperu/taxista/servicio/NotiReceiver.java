/*
 * On any broadcast, starts _ServicioNodeJs with the CAMBIAR_ESTADO action and a tiempo extra of
 * -2. The contents of the incoming intent are ignored.
 */
package com.renrirex.transportateperu.taxista.servicio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renrirex.transportateperu.taxista.ActionService;

public class NotiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("NotiReceiver", ">");
        Intent i = new Intent(context, _ServicioNodeJs.class);
        i.setAction(ActionService.CAMBIAR_ESTADO.toString());
        // The l suffix makes the extra a long, so it must be read back with getLongExtra.
        i.putExtra("tiempo", -2l);
        context.startService(i);
    }
}
