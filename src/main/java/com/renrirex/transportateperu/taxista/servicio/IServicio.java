/*
 * Three overloads of one event callback, taking a Bundle, an Intent or a String.
 */
package com.renrirex.transportateperu.taxista.servicio;

import android.content.Intent;
import android.os.Bundle;

public interface IServicio {
    void onEvent(Bundle bun);
    void onEvent(Intent i);
    void onEvent(String i);
}
