/*
 * Lets the driver pick how the finished ride is paid, shows the fare, and reports the choice both
 * to the background service and to a payment-registration web endpoint. onViewCreated reads the
 * current request from the activity's service object to get the client id, client type and cost.
 * onClick sends a FINALIZAR_SERVICIO intent whose "tipo" depends on the checked option. Cash and
 * voucher payments are then posted over HTTP by registrarTipoPago, whose success returns to the
 * waiting screen; card payments instead wait for onChangeRespuesta to report the outcome.
 */
package com.renrirex.transportateperu.taxista.body;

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
    RadioGroup rgOpciones;
    RadioButton rbEfectivo,rbTarjeta,rbVale;
    Button btnAceptar;
    TextView tvTarifa;
    EditText etVale;
    RelativeLayout rlEsperando;
    /**
     * costo keeps the raw cost string from the request, and it is what gets posted and shown on
     * the success screen; monto2d is only its two-decimal display form.
     */
    String costo="0.00",idcliente,monto2d;

    public FragTipoDePago() {}
    public static FragTipoDePago onNewInstance(Bundle b){
        FragTipoDePago F= new FragTipoDePago();
        F.setArguments(b);
        return F;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewRoot = inflater.inflate(R.layout.frag_tipopago,null);
        tvTarifa=(TextView)ViewRoot.findViewById(R.id.tvTarifa);
        rlEsperando=(RelativeLayout)ViewRoot.findViewById(R.id.rlEsperando);
        btnAceptar=(Button)ViewRoot.findViewById(R.id.btnAceptar);btnAceptar.setOnClickListener(this);

        etVale=(EditText)ViewRoot.findViewById(R.id.etVale);
        rgOpciones=(RadioGroup)ViewRoot.findViewById(R.id.rgOpciones);
        rbEfectivo=(RadioButton)ViewRoot.findViewById(R.id.rbEfectivo);
        rbTarjeta=(RadioButton)ViewRoot.findViewById(R.id.rbTarjeta);
        rbVale=(RadioButton)ViewRoot.findViewById(R.id.rbVale);
        return ViewRoot;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {super.onViewCreated(view, savedInstanceState);
        Log.v("paso1",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        // Without the service object none of the fields below are filled, which leaves costo at
        // "0.00" and idcliente null.
        if( ((_RootServicio)getActivity()).NODJS!=null) {
            String tc=((_RootServicio)getActivity()).NODJS.SolicitudVigente.getTipoCliente();
            idcliente=((_RootServicio)getActivity()).NODJS.SolicitudVigente.getIdCliente();
            Log.v("paso2",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            // Client type "2" hides the cash and card options and shows the voucher option with
            // its code field.
            if(tc.equals("2")){
                // voucher clients can only pay with a voucher
                rbEfectivo.setVisibility(View.GONE);
                rbTarjeta.setVisibility(View.GONE);
                etVale.setVisibility(View.VISIBLE);
                rbVale.setVisibility(View.VISIBLE);
            }
            Log.v("paso3",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            costo=((_RootServicio)getActivity()).NODJS.SolicitudVigente.costo;Log.v("Costo ",">"+costo);
            // A null cost is replaced so that parsing and display still produce a value.
            if(costo==null)costo="0.00";
            String m="S/.";
            // An unparseable cost leaves dcosto at 0.0 and is only logged; costo itself keeps the
            // unparsed text.
            Double dcosto=0.00d; try{dcosto=Double.parseDouble(costo);Log.v("paso4",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }catch (NumberFormatException e){Log.e("numberformare",">"+e.getMessage());}
            // The value is formatted with the default locale: for example, costo "12.5" becomes
            // 12.5 and then "12.50", shown as "S/. 12.50".
            monto2d=String.format("%.2f", dcosto);
            Log.v("paso5",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            tvTarifa.setText(m+" "+monto2d);
        }
    }
    /**
     * Handles payment progress by state: 1 shows the waiting overlay, 2 opens the success screen
     * with the amount, transaction id and client id, and 3 shows a failure toast; other values do
     * nothing.
     */
    public void onChangeRespuesta(int estado,String Trx){
        if(estado==1){
             rlEsperando.setVisibility(View.VISIBLE); // Se esperan respuesta de la tarjeta
        }else if(estado==2){
            Bundle b=new Bundle();
            // The amount passed on is the raw costo, not the formatted monto2d.
            b.putString("monto",costo);
            b.putString("tx",Trx);
            b.putString("cliente",idcliente);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_container,  FragTransaccionExitosa.onNewInstance(b), "pagado").commit();
        }else if (estado==3){
            Toast.makeText(getActivity(),"No se pudo realizar el pago correctamente",Toast.LENGTH_SHORT).show();
        }
    }
    @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {}
    @Override public void onClick(View view) {
        // The option is read from the RadioGroup's checked id when Accept is pressed; the
        // onCheckedChanged listener does nothing.
        if (rgOpciones.getCheckedRadioButtonId() == (R.id.rbVale)){
            // A voucher payment needs a non-empty code; otherwise only a toast appears and nothing
            // is sent.
            if(etVale.getText().toString().length()>0){
                Intent I2=new Intent(getActivity(), _ServicioNodeJs.class);
                I2.setAction(ActionService.FINALIZAR_SERVICIO.toString());
                I2.putExtra("idConductor",new SPTaxista(getActivity()).getIdConductor());
                // Voucher and cash both send service type "2"; they differ only in what
                // registrarTipoPago posts.
                I2.putExtra("tipo","2");
                if (Tools.getActivity(getActivity()).NODJS!=null) {
                    Tools.getActivity(getActivity()).NODJS.doIntent(I2);
                    // Posts tipo "1" with the typed voucher code, whereas the cash branch posts
                    // "0" with code "0".
                    registrarTipoPago(Tools.getActivity(getActivity()).NODJS.SolicitudVigente.getIdServicio(),"1",etVale.getText().toString(),"",costo);
                }
            }else{
                Toast.makeText(getActivity(),"Ingrese el vale por favor.",Toast.LENGTH_SHORT).show();
            }
        }else if(rgOpciones.getCheckedRadioButtonId() == (R.id.rbTarjeta)){
            // For a card, the overlay goes up at once and no registration request is posted here;
            // the outcome is handled by onChangeRespuesta.
            rlEsperando.setVisibility(View.VISIBLE);
            Intent I2=new Intent(getActivity(), _ServicioNodeJs.class);
            I2.setAction(ActionService.FINALIZAR_SERVICIO.toString());
            I2.putExtra("idConductor",new SPTaxista(getActivity()).getIdConductor());
            I2.putExtra("tipo","3");
            if (Tools.getActivity(getActivity()).NODJS!=null)
                Tools.getActivity(getActivity()).NODJS.doIntent(I2);
        }else{
            Intent I2=new Intent(getActivity(), _ServicioNodeJs.class);
            I2.setAction(ActionService.FINALIZAR_SERVICIO.toString());
            I2.putExtra("idConductor",new SPTaxista(getActivity()).getIdConductor());
            I2.putExtra("tipo","2");
            if (Tools.getActivity(getActivity()).NODJS!=null) {
                Tools.getActivity(getActivity()).NODJS.doIntent(I2);
                registrarTipoPago(Tools.getActivity(getActivity()).NODJS.SolicitudVigente.getIdServicio(),"0","0","",costo);
            }
        }
    }
    /**
     * Builds the POST parameters from the driver id stored in SPTaxista plus the given service id,
     * payment kind, voucher code, comment and amount, then sends them with the shared request
     * object.
     */
    public void registrarTipoPago(String idServ,String tipoVale,String codVale,String comentario,String monto){
        Bundle B=new Bundle();B.putString("idConductor",new SPTaxista(getActivity()).getIdConductor());
        B.putString("idServicio",idServ);
        B.putString("tipo",tipoVale);
        B.putString("codVale",codVale);
        B.putString("monto",monto);
        B.putString("comentario",comentario);
        MHR_REG_TIPOPAGO.setParams(B);
        MHR_REG_TIPOPAGO.sendRequest();
    }
    /**
     * There is one request object per fragment instance, reused for each registration by replacing
     * its parameters before sending.
     */
    MyHttpRequest MHR_REG_TIPOPAGO =new MyHttpRequest("https://backend.example/ws/ws_cond_registrarPago.php", MyHttpRequest.HttpRequestType.POST) {
        @Override public void onResponseSuccess(String responsebody, ResponseWork responsework) {
            ResponseGeneric RG=null;
            try{ RG= new Gson().fromJson(responsebody, ResponseGeneric.class);
            }catch(JsonParseException jpe){Log.e("JPE",">"+jpe.getMessage() );}
            // A body that is not valid JSON leaves RG null, and the response is dropped apart from
            // the log line.
            if(RG!=null) {
                if (RG.success) {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, FragEsperaServicio.onNewInstance(new Bundle()), "espera").commit();
                } else {
                    Toast.makeText(getActivity(), "" + RG.mensaje, Toast.LENGTH_SHORT).show();
                }
            }
        }
        @Override public void onResponseFailed(ResponseWork responsework) {
            Toast.makeText(getActivity(),"Error en los datos del servidor",Toast.LENGTH_SHORT).show();
        }
    };
}
