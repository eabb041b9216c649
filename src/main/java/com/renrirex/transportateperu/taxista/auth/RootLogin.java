/*
 * Login screen for drivers. Before sending, it checks that the user field is an email and the
 * password is not empty, then shows a progress dialog and posts the credentials. The reply is
 * parsed with Gson. On success the session id, driver id, token and names go into preferences, the
 * service screen starts with the LOGED action and this activity finishes. A refusal from the
 * server shows the server's message. An unparseable body or a failed request shows a generic
 * error. The request object is built in onCreate, so onClick depends on that having run.
 */
package com.renrirex.transportateperu.taxista.auth;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renrirex.transportateperu.taxista.ActionFore;
import com.renrirex.transportateperu.taxista.R;
import com.renrirex.transportateperu.taxista.body._RootServicio;
import com.renrirex.transportateperu.taxista.parsers.ResponseLogin;
import com.renrirex.transportateperu.taxista.util.MyHttpRequest;
import com.renrirex.transportateperu.taxista.util.SPTaxista;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class RootLogin extends FragmentActivity implements View.OnClickListener {
    EditText etUser, etPass;
    Button btnLogin;
    MyHttpRequest MHR_LOGIN;
    public ProgressDialog PD;
    Gson mGson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Cancelable, so the user can dismiss a slow request; the request itself is not cancelled
        // and its callback still runs when the reply arrives.
        PD = new ProgressDialog(getWindow().getContext(), ProgressDialog.THEME_HOLO_DARK);
        PD.setTitle("Al Taxi");
        PD.setMessage("...");
        PD.setCancelable(true);
        mGson = new Gson();
        etUser = (EditText) findViewById(R.id.etUser);
        etPass = (EditText) findViewById(R.id.etPass);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        MHR_LOGIN = new MyHttpRequest("https://api.service.example/ws/ws_cond_login.php", MyHttpRequest.HttpRequestType.POST) {
            @Override
            public void onResponseSuccess(String responsebody, ResponseWork responsework) {
                ResponseLogin L = null;
                try {
                    L = mGson.fromJson(responsebody, ResponseLogin.class);
                } catch (JsonParseException JPE) {
                    Log.e(JPE.getClass().getSimpleName(), ">" + JPE.getMessage());
                }
                if (L != null) {
                    if (L.isSuccess()) {
                        SPTaxista SPT = new SPTaxista(getApplicationContext());
                        // Session fields are saved before the next screen starts, so other classes
                        // that read the stored driver id, such as MyAplication and
                        // DialogHistorial, find it in place.
                        SPT.putIdSesion(L.getIdSesion()).putIdConductor(L.getIdConductor()).putToken(L.getToken()).putNombres(L.getNombres()).putApellidos(L.getApellidos());

                        startActivity(new Intent(getApplicationContext(), _RootServicio.class).setAction(ActionFore.LOGED.toString()));
                        // Finishing removes the login screen from the back stack, so Back does not
                        // return to it.
                        finish();

                    } else {
                        Toast.makeText(getApplicationContext(), L.getMensaje(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Error en los datos del servidor", Toast.LENGTH_SHORT).show();
                }
                // Reached after all three branches, so the dialog closes even when parsing failed.
                PD.dismiss();

            }

            @Override
            public void onResponseFailed(ResponseWork responsework) {
                Toast.makeText(getApplicationContext(), "Error en los datos del servidor", Toast.LENGTH_SHORT).show();
                PD.dismiss();
            }
        };
    }

    @Override
    public void onClick(View view) {
        // The email pattern is checked on the trimmed text, while the request below sends the text
        // exactly as typed.
        if (Patterns.EMAIL_ADDRESS.matcher(etUser.getText().toString().trim()).matches()) {
            // Only emptiness is checked; any non-empty password is sent.
            if (etPass.getText().toString().length() > 0) {
                PD.setMessage("Logueando");
                PD.show();
                Bundle B = new Bundle();
                B.putString("usuario", etUser.getText().toString());
                B.putString("password", etPass.getText().toString());
                MHR_LOGIN.setParams(B);
                MHR_LOGIN.sendRequest();
            } else {
                Toast.makeText(getApplicationContext(), "Por favor escriba su contraseña.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Formato de correo electronico incorrecto.", Toast.LENGTH_SHORT).show();
        }


    }
}
