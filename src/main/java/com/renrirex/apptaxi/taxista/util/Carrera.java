/*
 * Plain holder for one ride: date, time, client names, origin, destination and cost, all kept as
 * strings.
 */
package com.renrirex.apptaxi.taxista.util;

public class Carrera {
	 public  String fecha;
	 public  String hora;
	 public  String nombreCliente;
	 public  String apellidosCliente;
	 public  String origen;
	 public  String destino;
	 public  String costo;
}
