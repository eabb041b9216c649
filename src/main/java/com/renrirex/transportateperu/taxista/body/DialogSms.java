/*
 * Dialog where the driver picks one of four fixed messages for the passenger and hands the choice
 * back to the fragment that opened it. The radio group listener overwrites mensaje on each
 * selection. The send button puts the message in an Intent extra named "mensaje", calls the target
 * fragment's onActivityResult with result code 200, then closes the dialog. A target fragment must
 * be set before the button is pressed, because the call goes straight to it.
 */
package com.renrirex.transportateperu.taxista.body;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.renrirex.transportateperu.taxista.R;

public class DialogSms extends DialogFragment implements View.OnClickListener {

    View RootView;
    RadioGroup RG;
    /**
     * The default equals the first option's text, so sending without touching the radios still
     * sends a message.
     */
    String mensaje = "Estoy cerca, llegaré pronto.";

    public static DialogSms onNewInstance(Bundle b) {
        DialogSms DSMS = new DialogSms();
        DSMS.setArguments(b);
        return DSMS;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Transparent window so only the inflated layout's own shape is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RootView = inflater.inflate(R.layout.dialog_sms, null);
        RootView.findViewById(R.id.btnEnviar).setOnClickListener(this);
        RG = (RadioGroup) RootView.findViewById(R.id.rgOpcionesSms);
        RG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // An id outside the four cases leaves the previous message in place.
                switch (i) {
                    case R.id.rbm1:
                        mensaje = "Estoy cerca, llegaré pronto.";
                        break;
                    case R.id.rbm2:
                        mensaje = "Llegaré en 5 minutos, por favor esté atento.";
                        break;
                    case R.id.rbm3:
                        mensaje = "Llegaré en 10 minutos, por favor esté atento.";
                        break;
                    case R.id.rbm4:
                        mensaje = "Llegaré en 20 minutos, por favor esté atento.";
                        break;
                }
            }
        });
        return RootView;
    }

    // Returns the chosen message to the target fragment
    @Override
    public void onClick(View view) {
        Intent i = new Intent();
        i.putExtra("mensaje", mensaje);
        // Calls the target fragment directly, not through the activity, with the request code
        // given when the target was set.
        getTargetFragment().onActivityResult(getTargetRequestCode(), 200, i);
        dismiss();
    }
}
