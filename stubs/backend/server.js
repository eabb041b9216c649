/*
 * Stand-in for the taxista app's backend, which can't be had here: one process that does the
 * backend's work from what it receives, its starting data in data.json, its state in memory.
 * The app's host names point here through stubs/hosts (-Djdk.net.hosts.file).
 *   port 80    api.service.example        ws/ws_cond_registrarPago.php, ws/ws_cond_calificarCliente.php
 *   port 443   api.service.example,       ws/ws_cond_login.php,
 *              backend.example (https)    ws/ws_cond_registrarPago.php
 *   port 3000  api.service.example,        setUpdateGeoConductor, historyService, estadoConductor
 *              socket-backend.example      and socket.io (the driver's events)
 * The passenger's side and the office, which are no part of the app, are HTTP calls on any port:
 *   POST /pasajero/solicitud  a new request to the available drivers (central=1: from the office)
 *   POST /pasajero/cancelar   idServicio: the passenger cancels it
 *   POST /pasajero/asignar    idConductor + request fields: give the driver a request (state 4)
 *   POST /pasajero/cobro      idConductor, success "1" paid or "2" refused: settle a card charge
 *   GET  /estado              the whole state; POST /reiniciar: back to data.json
 * A driver's acceptance is answered (respuestaSolicitudServicio) a second later: the passenger takes the
 * first driver who accepted. A request needs costo (else 400). Bodies are form-encoded or JSON; answers
 * are JSON. Every request and event is logged to stdout.
 */
const fs = require('fs');
const http = require('http');
const https = require('https');
const path = require('path');
const querystring = require('querystring');

const ESTADO = {DESCONECTADO: 0, DISPONIBLE: 1, EN_SERVICIO: 2, EN_CAMINO: 3, SOLICITUD_ENTRANTE: 4};
const CAMPOS_SOLICITUD = ['idCliente', 'empresa', 'origen', 'refOrigen', 'pasajero', 'latOrigen', 'lonOrigen',
    'destino', 'refDestino', 'costo', 'clienteNombres', 'tipo', 'clienteCorreo', 'tipoCliente', 'clienteApellidos',
    'clienteCelular', 'idServicio', 'Destlatitud', 'Destlongitud', 'tarifa', 'nameEmpresa'];

let S;
let contador = 100;

function reiniciar() {
    const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
    S = {
        conductores: {}, servicios: {}, pendientes: [], cobros: {}, pagos: [], calificaciones: {}, eventos: [],
        carreras: data.carreras
    };
    data.conductores.forEach(c => {
        S.conductores[c.idConductor] = Object.assign({}, c, {estado: ESTADO.DESCONECTADO, socket: null, latitud: null, longitud: null, ocupado: false, solicitud: null});
    });
}

function log(...a) {
    console.log(new Date().toISOString(), ...a);
}

function hoy() {
    return new Date().toISOString().slice(0, 10);
}

function conductor(id) {
    return S.conductores[String(id)];
}

function aConductor(c, evento, datos) {
    const sk = c && c.socket && io.sockets.connected[c.socket];
    log('socket -> conductor', c ? c.idConductor : '?', evento, JSON.stringify(datos), sk ? '' : '(sin socket)');
    if (sk) sk.emit(evento, datos);
}

function solicitudDe(body) {
    if (!body.costo) return null;
    const s = {};
    // every field is sent; tarifa only when given, since the app shows tarifa before costo
    CAMPOS_SOLICITUD.forEach(k => { if (body[k] !== undefined || k !== 'tarifa') s[k] = String(body[k] === undefined ? '' : body[k]); });
    s.idServicio = s.idServicio || String(++contador);
    s.idCliente = s.idCliente || String(++contador);
    s.tipoCliente = s.tipoCliente || '1';
    S.servicios[s.idServicio] = s;
    return s;
}

function registrarCarrera(idConductor, s, monto, pago) {
    const ahora = new Date();
    S.carreras.push({
        idConductor: String(idConductor), idServicio: s ? s.idServicio : '', fecha: hoy(), hora: ahora.toISOString().slice(11, 16),
        costo: Number(monto || 0).toFixed(2), nombreCliente: s ? s.clienteNombres : '', apellidosCliente: s ? s.clienteApellidos : '',
        origen: s ? s.origen : '', destino: s ? s.destino : ''
    });
    S.pagos.push(Object.assign({idConductor: String(idConductor), monto: String(monto)}, pago));
}

// ---- HTTP ----
const rutas = {
    '/ws/ws_cond_login.php': b => {
        const c = Object.values(S.conductores).find(x => x.usuario === b.usuario);
        if (!c || c.password !== b.password) return {success: false, mensaje: 'Usuario o contraseña incorrectos.'};
        return {success: true, idSesion: 'ses-' + (++contador), idConductor: c.idConductor, token: 'tok-' + (++contador), nombres: c.nombres, apellidos: c.apellidos};
    },
    '/ws/ws_cond_registrarPago.php': b => {
        const c = conductor(b.idConductor);
        if (!c) return {success: false, mensaje: 'Conductor desconocido.'};
        if (b.tipo === '1' && !b.codVale) return {success: false, mensaje: 'Vale inválido.'};
        registrarCarrera(c.idConductor, S.servicios[b.idServicio], b.monto, {idServicio: b.idServicio, tipo: b.tipo, codVale: b.codVale, comentario: b.comentario});
        return {success: true, mensaje: 'Pago registrado.'};
    },
    '/ws/ws_cond_calificarCliente.php': b => {
        const n = Number(b.calificacion);
        if (!b.idCliente || !conductor(b.idConductor) || !(n >= 0 && n <= 5)) return {success: false, calificacion: 0};
        const l = S.calificaciones[b.idCliente] = S.calificaciones[b.idCliente] || [];
        l.push({idConductor: b.idConductor, calificacion: n});
        return {success: true, calificacion: l.reduce((a, x) => a + x.calificacion, 0) / l.length};
    },
    '/setUpdateGeoConductor': b => {
        const c = conductor(b.idConductor);
        if (!c) return null;
        c.latitud = b.latitud;
        c.longitud = b.longitud;
        return {success: true};
    },
    '/historyService': b => {
        const l = S.carreras.filter(x => x.idConductor === String(b.idConductor) && x.fecha === hoy());
        return {totalDia: l.reduce((a, x) => a + Number(x.costo), 0).toFixed(2), servicio: l};
    },
    '/estadoConductor': b => {
        const c = conductor(b.idConductor);
        if (!c) return null;
        // 1: free (the app waits for Conectarse); 2, 3, 4: the ride he is in, resumed by the app
        return {stateConductor: String(c.estado >= ESTADO.EN_SERVICIO ? c.estado : ESTADO.DISPONIBLE), client: c.solicitud};
    },
    '/pasajero/solicitud': b => {
        const s = solicitudDe(b);
        if (!s) return null;
        const socketCliente = b.central ? '' : 'cli-' + s.idServicio;
        S.pendientes.push({socketCliente: socketCliente, solicitud: s, conductor: null});
        const sp = {socketCliente: socketCliente, nombre: (s.clienteNombres || '') + ' ' + (s.clienteApellidos || ''), origen: s.origen, destino: s.destino, latitud: s.latOrigen, longitud: s.lonOrigen, costo: s.costo};
        const libres = Object.values(S.conductores).filter(c => c.estado === ESTADO.DISPONIBLE && !c.ocupado);
        libres.forEach(c => aConductor(c, 'solicitudListaTaxi', sp));
        return {idServicio: s.idServicio, idCliente: s.idCliente, socketCliente: socketCliente, conductores: libres.map(c => c.idConductor)};
    },
    '/pasajero/cancelar': b => {
        S.pendientes = S.pendientes.filter(p => p.solicitud.idServicio !== b.idServicio);
        const c = Object.values(S.conductores).find(x => x.solicitud && x.solicitud.idServicio === b.idServicio);
        if (!c) return {success: false};
        c.solicitud = null;
        c.estado = ESTADO.DISPONIBLE;
        aConductor(c, 'sendAvisoAbortoSolicitud', b.idServicio);
        return {success: true, idConductor: c.idConductor};
    },
    '/pasajero/asignar': b => {
        const c = conductor(b.idConductor);
        const s = c && solicitudDe(b);
        if (!s) return null;
        c.solicitud = s;
        c.estado = ESTADO.SOLICITUD_ENTRANTE;
        return {success: true, idServicio: c.solicitud.idServicio};
    },
    '/pasajero/cobro': b => {
        const c = conductor(b.idConductor);
        const cobro = S.cobros[b.idConductor];
        if (!c || !cobro || cobro.estado !== 'pendiente') return {success: false};
        if (b.success === '1') {
            cobro.estado = 'pagado';
            cobro.idTransaccion = 'TX-' + (++contador);
            registrarCarrera(c.idConductor, c.solicitud, cobro.monto, {idServicio: c.solicitud && c.solicitud.idServicio, tipo: 'tarjeta', idTransaccion: cobro.idTransaccion});
            c.estado = ESTADO.DISPONIBLE;
            aConductor(c, 'successStripe', {success: '1', idTransaccion: cobro.idTransaccion});
        } else {
            cobro.estado = 'rechazado';
            aConductor(c, 'successStripe', {success: '2'});
        }
        return {success: true, cobro: cobro};
    },
    '/estado': () => S,
    '/reiniciar': () => { reiniciar(); return {success: true}; }
};

function atender(req, res) {
    let cuerpo = '';
    req.on('data', d => cuerpo += d);
    req.on('end', () => {
        const url = req.url.split('?')[0];
        let b = {};
        try {
            b = cuerpo.trim().startsWith('{') ? JSON.parse(cuerpo) : querystring.parse(cuerpo || req.url.split('?')[1] || '');
        } catch (e) {
            b = {};
        }
        const r = rutas[url] ? rutas[url](b) : undefined;
        const code = r === undefined ? 404 : r === null ? 400 : 200;
        const out = JSON.stringify(r === undefined ? {error: 'no existe'} : r === null ? {error: 'datos incorrectos'} : r);
        if (url !== '/estado') log('http', req.headers.host, req.method, url, JSON.stringify(b), '->', code, out);
        res.writeHead(code, {'Content-Type': 'application/json; charset=utf-8'});
        res.end(out);
    });
}

// ---- socket.io: the driver's events ----
function datos(d) {
    try {
        return typeof d === 'string' ? JSON.parse(d) : (d || {});
    } catch (e) {
        return {};
    }
}

const eventos = {
    setUpdateSocketConductor: (sk, d) => {
        const c = conductor(d.idConductor);
        if (!c || c.bloqueado) {
            log('socket -> conductor', d.idConductor, 'respUpdateSocketConductor "false", se cierra su socket');
            sk.emit('respUpdateSocketConductor', 'false');
            return sk.disconnect(true);
        }
        c.socket = sk.id;
        sk.idConductor = c.idConductor;
        if (c.estado === ESTADO.DESCONECTADO) c.estado = ESTADO.DISPONIBLE;
        c.ocupado = false;
        aConductor(c, 'respUpdateSocketConductor', 'true');
    },
    setUpdateGeoConductor: (sk, d) => rutas['/setUpdateGeoConductor'](d),
    solicitudAceptaListaTaxi: (sk, d) => {
        const c = conductor(d.idConductor);
        const p = S.pendientes.find(x => x.socketCliente === (d.socketCliente || '') && !x.conductor);
        if (!c || !p) return log('solicitud ya tomada o inexistente', JSON.stringify(d));
        p.conductor = c.idConductor;
        c.solicitud = p.solicitud;
        c.estado = ESTADO.EN_CAMINO;
        // the passenger takes the first driver who accepted, a moment later (unless cancelled or reset meanwhile)
        setTimeout(() => { if (S.pendientes.includes(p)) aConductor(c, 'respuestaSolicitudServicio', p.solicitud); }, 1000);
    },
    setRespuestaSolicitudServicio: (sk, d) => {
        const c = conductor(d.idConductor);
        if (!c) return;
        if (d.respuesta === '1') {
            c.estado = ESTADO.EN_CAMINO;
        } else {
            c.estado = ESTADO.DISPONIBLE;
            c.solicitud = null;
        }
    },
    iniciarFinalizarServicioConductor: (sk, d) => {
        const c = conductor(d.idConductor);
        if (!c) return;
        if (d.tipo === '1') c.estado = ESTADO.EN_SERVICIO;
        else if (d.tipo === '2') c.estado = ESTADO.DISPONIBLE;
        else if (d.tipo === '3') S.cobros[c.idConductor] = {monto: d.monto, estado: 'pendiente'};
    },
    ocupadoPorTransito: (sk, d) => {
        const c = conductor(d.idConductor);
        if (c) c.ocupado = d.tipo === '1';
    },
    alertaTaxi: () => {},
    alertaTaxistaEsperando: () => {}
};

reiniciar();
const api = http.createServer(atender);
const io = require('socket.io')(api);
io.on('connection', sk => {
    log('socket conectado', sk.id);
    Object.keys(eventos).forEach(ev => sk.on(ev, d => {
        const x = datos(d);
        log('socket <- conductor', sk.idConductor || '?', ev, JSON.stringify(x));
        S.eventos.push({evento: ev, datos: x});
        eventos[ev](sk, x);
    }));
    sk.on('disconnect', () => {
        log('socket desconectado', sk.id);
        const c = Object.values(S.conductores).find(x => x.socket === sk.id);
        if (c) {
            c.socket = null;
            // he is offline; a ride he is in stays his
            if (c.estado < ESTADO.EN_SERVICIO) c.estado = ESTADO.DESCONECTADO;
        }
    });
});

const HOST = '127.0.0.1';
api.listen(3000, HOST, () => log('escuchando', HOST + ':3000'));
http.createServer(atender).listen(80, HOST, () => log('escuchando', HOST + ':80'));
const pfx = path.join(__dirname, 'tls', 'backend.p12');
https.createServer({pfx: fs.readFileSync(pfx), passphrase: 'changeit'}, atender).listen(443, HOST, () => log('escuchando', HOST + ':443'));
