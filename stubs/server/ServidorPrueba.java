/*
 * Stands in for the servers the app talks to, which can't be had here: the bus company's server
 * paradas.example (form posts to https://paradas.example/Receiver.aspx, sent by
 * servicios.Comunicacion; SOAP 1.1 at http://paradas.example/ServicioWeb.asmx, called by
 * servidor.ServicioWebSoap) and the weather feed of Util.URL_CLIMA_CIUDAD (/pronosticos/rss.asp,
 * read by Main.recuperaryGuardarClima).
 * Every answer is computed from the request and the data file stubs/server/datos.txt.
 * Run: java -Djdk.net.hosts.file=stubs/hosts stubs/server/ServidorPrueba.java [port, default 80]
 * [data file]; it listens on the address that hosts file gives paradas.example, and the app's JVM
 * gets the same -Djdk.net.hosts.file=stubs/hosts. Receiver.aspx, which carries the web service's
 * user and password, is served over https alone, on port 443, with the key that
 * scripts/certificado.sh makes in target/paradas.p12.
 */
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.time.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.*;
import java.security.KeyStore;
import javax.net.ssl.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;
import static java.nio.charset.StandardCharsets.*;

@SuppressWarnings("unchecked")
public class ServidorPrueba {
	static final String NS = "http://paradas.example/", TRAILER = "\r\n<!DOCTYPE html>\r\n<html><body></body></html>\r\n";
	static final Map<String, List<String[]>> datos = new HashMap<>();
	static final Map<String, String> usuarios = new ConcurrentHashMap<>(); // userId -> city code

	public static void main(String[] args) throws Exception {
		for (String l : Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/server/datos.txt"), UTF_8)) {
			String[] f = l.strip().split(";", -1);
			if (!l.isBlank() && !l.startsWith("#")) datos.computeIfAbsent(f[0], k -> new ArrayList<>()).add(Arrays.copyOfRange(f, 1, f.length));
		}
		int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("paradas.example"), puerto), 0);
		s.createContext("/ServicioWeb.asmx", ex -> atender(ex, "POST", () -> soap(ex)));
		s.createContext("/pronosticos/rss.asp", ex -> atender(ex, "GET", () -> clima(ex)));
		s.setExecutor(Executors.newFixedThreadPool(4));
		s.start();
		System.out.println("ServidorPrueba en " + s.getAddress());

		char[] clave = "paradas".toCharArray();
		KeyStore llaves = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Path.of("target/paradas.p12"))) { llaves.load(in, clave); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(llaves, clave);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		HttpsServer seguro = HttpsServer.create(new InetSocketAddress(s.getAddress().getAddress(), 443), 0);
		seguro.setHttpsConfigurator(new HttpsConfigurator(tls));
		seguro.createContext("/Receiver.aspx", ex -> atender(ex, "POST", () -> responder(ex, 200, "text/html; charset=utf-8",
				(receiver(parametros(new String(ex.getRequestBody().readAllBytes(), UTF_8))) + TRAILER).getBytes(UTF_8))));
		seguro.setExecutor(Executors.newFixedThreadPool(4));
		seguro.start();
		System.out.println("ServidorPrueba en https " + seguro.getAddress());
	}

	interface Tarea { void run() throws Exception; }

	static void atender(HttpExchange ex, String metodo, Tarea t) {
		try {
			if (ex.getRequestMethod().equals(metodo)) t.run();
			else responder(ex, 405, "text/plain", new byte[0]);
		} catch (Exception e) {
			e.printStackTrace();
			try { responder(ex, 500, "text/plain", e.toString().getBytes(UTF_8)); } catch (IOException x) { }
		} finally { ex.close(); }
	}

	static void responder(HttpExchange ex, int codigo, String tipo, byte[] cuerpo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(codigo, cuerpo.length == 0 ? -1 : cuerpo.length);
		ex.getResponseBody().write(cuerpo);
	}

	static Map<String, String> parametros(String texto) {
		Map<String, String> m = new HashMap<>();
		for (String par : (texto == null ? "" : texto).split("&")) {
			String[] kv = par.split("=", 2);
			if (kv.length == 2) m.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8).trim());
		}
		return m;
	}

	// ------------------------------------------------------------------ data
	static List<String[]> de(String tipo) { return datos.getOrDefault(tipo, List.of()); }
	static Stream<String[]> donde(String tipo, int campo, String valor) { return de(tipo).stream().filter(f -> f[campo].equalsIgnoreCase(valor)); }
	static String[] uno(String tipo, int campo, String valor) { return donde(tipo, campo, valor).findFirst().orElse(null); }
	static List<String> lista(String campo) { return campo.isEmpty() ? List.of() : List.of(campo.split(",")); }
	static String registros(Stream<String> s) { return "0|" + s.collect(Collectors.joining("|")); }
	static String calles(String[] r, int i) { return registros((r == null ? List.<String>of() : lista(r[i])).stream().map(c -> String.join(";", uno("calle", 0, c)))); }
	static String[] parada(String id) { return uno("parada", 1, String.valueOf(id).replaceAll("\\s", "")); }
	static boolean sirve(String[] parada, String[] linea) { return linea != null && lista(parada[7]).contains(linea[0]); }
	static String esquina(String[] p) { return uno("calle", 0, p[5])[1] + " Y " + uno("calle", 0, p[6])[1]; }
	/** Coordinate with a decimal point or a decimal comma. */
	static double num(String s) { return Double.parseDouble(s.trim().replace(',', '.')); }
	static String fmt(double v) { return String.format(Locale.ROOT, "%.6f", v); }

	// ------------------------------------------------------------------ geometry; points are {lat, lon}
	/** Metres east and north from o to p (flat approximation, enough for a town). */
	static double[] xy(double[] o, double[] p) { return new double[] {(p[1] - o[1]) * 111195 * Math.cos(Math.toRadians(o[0])), (p[0] - o[0]) * 111195}; }
	static double metros(double[] a, double[] b) { double[] v = xy(a, b); return Math.hypot(v[0], v[1]); }
	static double[] punto(String[] f, int i) { return new double[] {num(f[i]), num(f[i + 1])}; }

	/** Records of tipo whose position (fields i, i+1) is within radio metres of the request's, nearest first, at most 5. */
	static Stream<String[]> cercanos(String tipo, int i, Map<String, String> q, double radio) {
		double[] aca = {num(q.get("latitud")), num(q.get("longitud"))};
		return de(tipo).stream().filter(f -> metros(aca, punto(f, i)) <= radio).sorted(Comparator.comparingDouble(f -> metros(aca, punto(f, i)))).limit(5);
	}

	static double[][] puntos(String bandera) {
		String[] r = uno("recorrido", 0, bandera);
		return r == null ? null : Arrays.stream(r[1].trim().split("\\s+")).map(x -> punto(x.split("/"), 0)).toArray(double[][]::new);
	}

	/** Metres along the route to its point nearest p, or -1 if the route does not pass within 80 m. */
	static double aLoLargo(double[][] r, double[] p) {
		double mejor = 80, res = -1, hecho = 0;
		for (int i = 0; i + 1 < r.length; i++) {
			double[] s = xy(r[i], r[i + 1]), v = xy(r[i], p);
			double l = Math.hypot(s[0], s[1]), t = l == 0 ? 0 : Math.max(0, Math.min(1, (v[0] * s[0] + v[1] * s[1]) / (l * l)));
			double d = Math.hypot(v[0] - t * s[0], v[1] - t * s[1]);
			if (d <= mejor) { mejor = d; res = hecho + t * l; }
			hecho += l;
		}
		return res;
	}

	/** Point d metres along the route. */
	static double[] posicion(double[][] r, double d) {
		for (int i = 0; i + 1 < r.length; i++) {
			double l = metros(r[i], r[i + 1]), t = d / l;
			if (d <= l) return new double[] {r[i][0] + t * (r[i + 1][0] - r[i][0]), r[i][1] + t * (r[i + 1][1] - r[i][1])};
			d -= l;
		}
		return r[r.length - 1];
	}

	// ------------------------------------------------------------------ arrivals
	static double minutos(String hhmm) { String[] p = hhmm.split(":"); return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]); }

	/**
	 * Next bus of each flag of the line whose route passes the stop, from the line's timetable and
	 * the time of the request: {minutes, linea, bandera, "N min. aprox.", bus lat, bus lon}. A bus
	 * not yet out waits at the head of its route.
	 */
	static List<Object[]> arribos(String[] p, String[] linea) {
		List<Object[]> res = new ArrayList<>();
		String[] h = uno("horario", 0, linea[0]);
		if (h == null) return res;
		double ahora = LocalTime.now().toSecondOfDay() / 60.0, desde = minutos(h[1]), cada = num(h[3]), vel = num(h[4]) * 1000 / 60;
		for (String[] b : donde("bandera", 1, linea[0]).toList()) {
			double[][] r = puntos(b[0]);
			double viaje = r == null ? -1 : aLoLargo(r, punto(p, 3)) / vel;
			if (viaje < 0) continue;
			double salida = desde + Math.max(0, Math.ceil((ahora - viaje - desde) / cada)) * cada;
			if (salida > minutos(h[2])) salida = desde + 24 * 60; // first bus of the next day
			long n = Math.round(salida + viaje - ahora);
			double[] bus = posicion(r, Math.max(0, ahora - salida) * vel);
			res.add(new Object[] {n, linea[2], b[2], n == 0 ? "Arribando aprox." : n + " min. aprox.", bus[0], bus[1]});
		}
		return res;
	}

	/** Arrivals at a stop for one line, or all when todas, soonest first; on error {status, message}. */
	static Object consultarArribos(String id, String[] linea, boolean todas) {
		String[] p = parada(id);
		if (p == null) return new String[] {"4", "Parada inexistente"};
		if (!todas && !sirve(p, linea)) return new String[] {"3", "Linea inexistente en esta parada"};
		List<Object[]> res = new ArrayList<>();
		for (String c : lista(p[7])) if (todas || c.equals(linea[0])) res.addAll(arribos(p, uno("linea", 0, c)));
		if (res.isEmpty()) return new String[] {"9", "Sin datos disponibles para esta parada"};
		res.sort(Comparator.comparingLong(a -> (Long) a[0]));
		return res;
	}

	// ------------------------------------------------------------------ Receiver.aspx (uWeb, cWeb ignored)
	static String receiver(Map<String, String> q) {
		String f = q.getOrDefault("funcion", "");
		switch (f) {
			case "Paises": return registros(de("pais").stream().map(x -> x[0] + ";" + x[1]));
			case "Provincias": return registros(donde("provincia", 1, q.get("codigoPais")).map(x -> x[0] + ";" + x[2]));
			case "Ciudades": return registros(donde("ciudad", 1, q.get("codigoProvincia")).map(x -> x[0] + ";" + x[2]));
			case "ConfiguracionUsuario": {
				String[] c = uno("ciudad", 0, q.get("codigoCiudad"));
				if (c == null) return "1|Ciudad inexistente";
				String id = UUID.randomUUID().toString();
				usuarios.put(id, c[0]);
				return "0|" + id;
			}
			case "Lineas": { // "0|0" when nothing changed after fecha (ms); lines of the user's city, all for an unknown user
				long cambio = LocalDate.parse(de("actualizacion").get(0)[0]).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
				try { if (Long.parseLong(q.get("fecha")) >= cambio) return "0|0"; } catch (RuntimeException e) { }
				String ciudad = usuarios.get(q.getOrDefault("userId", ""));
				String entidad = ciudad == null ? null : uno("ciudad", 0, ciudad)[3];
				return registros(de("linea").stream().filter(l -> entidad == null || l[1].equals(entidad)).map(l -> l[0] + ";" + l[2]));
			}
			case "paradasCercanas":
				return registros(cercanos("parada", 3, q, 1500).map(p -> p[1] + ";" + p[2] + ";" + esquina(p) + ";"
						+ lista(p[7]).stream().map(c -> uno("linea", 0, c)[2]).collect(Collectors.joining(";"))));
			case "ArriboParada":
			case "ArriboParadaLinea": { // text lines ended by "//"; the error forms Util.TareaSegundoPlano tests
				if (q.getOrDefault("identificadorParada", "").isEmpty()) return "0|0//";
				Object r = consultarArribos(q.get("identificadorParada"), uno("linea", 2, q.get("descripcionLinea")), f.equals("ArriboParada"));
				if (r instanceof String[] e) return e[1] + "//";
				return ((List<Object[]>) r).stream().map(a -> a[1] + " " + a[2] + " " + a[3] + "//").collect(Collectors.joining());
			}
			case "Banderas":
				if (uno("linea", 0, q.get("codigoLineaGrupo")) == null) return "1|Linea inexistente";
				return registros(donde("bandera", 1, q.get("codigoLineaGrupo")).map(b -> b[0] + ";" + b[2]));
			case "RecorridoBandera": { // points with decimal commas, ended by "#"
				String[] b = uno("bandera", 0, q.get("codigoBandera"));
				if (b == null || !b[1].equals(q.get("codigoLineaGrupo"))) return "1|Bandera inexistente en esta linea";
				double[][] r = puntos(b[0]);
				if (r == null) return "1|No existen recorridos para esa bandera";
				return registros(Arrays.stream(r).map(x -> (fmt(x[0]) + ";" + fmt(x[1])).replace('.', ','))) + "|#";
			}
			default: return "1|Error: funcion desconocida";
		}
	}

	// ------------------------------------------------------------------ ServicioWeb.asmx (SOAP 1.1)
	static void soap(HttpExchange ex) throws Exception {
		DocumentBuilderFactory fab = DocumentBuilderFactory.newInstance();
		fab.setNamespaceAware(true);
		NodeList body = fab.newDocumentBuilder().parse(ex.getRequestBody()).getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body");
		Element op = null;
		for (Node n = body.getLength() == 0 ? null : body.item(0).getFirstChild(); n != null && op == null; n = n.getNextSibling())
			if (n instanceof Element e && NS.equals(e.getNamespaceURI())) op = e;
		String accion = String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction")).replace("\"", ""), resultado = null;
		if (op != null && accion.equals(NS + op.getLocalName())) {
			Map<String, String> q = new HashMap<>();
			for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element e) q.put(e.getLocalName(), e.getTextContent().trim());
			resultado = operacion(op.getLocalName(), q);
		}
		String nombre = resultado == null ? "" : op.getLocalName(), cuerpo = resultado == null
				? "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Operacion desconocida: " + accion + "</faultstring></soap:Fault>"
				: "<" + nombre + "Response xmlns=\"" + NS + "\"><" + nombre + "Result>"
				  + resultado.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + nombre + "Result></" + nombre + "Response>";
		responder(ex, resultado == null ? 500 : 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + cuerpo + "</soap:Body></soap:Envelope>").getBytes(UTF_8));
	}

	/** Result text of a SOAP operation in the app's "status|f;f|f;f" form; null for an unknown one. */
	static String operacion(String nombre, Map<String, String> q) {
		String[] linea = uno("linea", 0, q.get("codigoLinea"));
		// operations that take a codigoLinea, other than the arrivals (where 0 means all lines)
		if (nombre.matches("Recuperar(Calles|Interseccion|Paradas|Recorridos).*") && !nombre.endsWith("Cercanas") && linea == null) return "1|Linea inexistente";
		switch (nombre) {
			case "RecuperarLineas": {
				List<String[]> l = donde("linea", 1, q.get("entidad")).toList();
				return l.isEmpty() ? "1|No existen lineas para la entidad " + q.get("entidad") : registros(l.stream().map(x -> x[0] + ";" + x[2]));
			}
			case "RecuperarCallesPorLinea": return calles(uno("callesLinea", 0, linea[0]), 1);
			case "RecuperarInterseccionPorLineaYCalle":
				return calles(de("esquinas").stream().filter(x -> x[0].equals(linea[0]) && x[1].equals(q.get("codigoCalle"))).findFirst().orElse(null), 2);
			case "RecuperarParadasPorLineaCalleEInterseccion": {
				String c = q.get("codigoCalle"), i = q.get("codigoInterseccion");
				return registros(de("parada").stream().filter(p -> sirve(p, linea) && (p[5].equals(c) && p[6].equals(i) || p[5].equals(i) && p[6].equals(c)))
						.map(p -> p[0] + ";" + p[1] + ";" + p[2]));
			}
			case "RecuperarProximosArribos": {
				Object r = consultarArribos(q.get("identificadorParada"), linea, "0".equals(q.get("codigoLinea")));
				if (r instanceof String[] e) return e[0] + "|" + e[1];
				String[] p = parada(q.get("identificadorParada"));
				return registros(((List<Object[]>) r).stream().map(a -> a[1] + ";" + a[2] + ";" + a[3] + ";" + fmt((Double) a[4]) + ";"
						+ fmt((Double) a[5]) + ";" + p[3] + ";" + p[4]));
			}
			case "RecuperarRecorridos": {
				List<String> pts = new ArrayList<>();
				donde("bandera", 1, linea[0]).forEach(b -> Optional.ofNullable(puntos(b[0])).ifPresent(r -> {
					for (double[] x : r) pts.add(b[0] + ";" + b[2] + ";" + fmt(x[0]) + ";" + fmt(x[1]));
				}));
				return pts.isEmpty() ? "9|No existen recorridos para esa linea parada" : registros(pts.stream());
			}
			case "RecuperarParadasCercanas": return registros(cercanos("parada", 3, q, 1500).map(p -> p[0] + ";" + p[1] + ";" + p[2] + ";" + esquina(p)));
			case "RecuperarPuntosDeRecargaCercanos": return registros(cercanos("recarga", 2, q, 3000).map(r -> String.join(";", r)));
			default: return null;
		}
	}

	// ------------------------------------------------------------------ weather feed
	/**
	 * RSS in ISO-8859-1, as it declares. The third line holding a description is today's forecast,
	 * "dd/MM: Estado Max: 25ºC - Min: 15ºC.--- </description>", split on spaces by Main; the "º" is
	 * one Latin-1 byte, which Main's default-charset reader turns into the U+FFFD it replaces.
	 */
	static void clima(HttpExchange ex) throws IOException {
		String[] loc = uno("localidad", 0, parametros(ex.getRequestURI().getRawQuery()).get("l"));
		if (loc == null) { responder(ex, 404, "text/plain", "Localidad inexistente".getBytes(UTF_8)); return; }
		LocalDateTime ahora = LocalDateTime.now();
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<rss version=\"2.0\">\n<channel>\n<title>Pronostico ")
				.append(loc[1]).append("</title>\n<description>Pronostico extendido para ").append(loc[1]).append("</description>\n")
				.append(String.format("<item>\n<title>Actualizacion</title>\n<description>Actualizado %1$td/%1$tm/%1$tY %1$tH:%1$tM</description>\n</item>\n", ahora));
		for (int i = 0; i < 3; i++) {
			LocalDate d = ahora.toLocalDate().plusDays(i);
			String[] c = uno("clima", 0, String.valueOf(d.getDayOfWeek().getValue()));
			s.append(String.format("<item>\n<title>%1$td/%1$tm</title>\n<description>%1$td/%1$tm: %2$s Max: %3$s\u00baC - Min: %4$s\u00baC.--- </description>\n</item>\n",
					d, c[1], c[2], c[3]));
		}
		responder(ex, 200, "text/xml; charset=ISO-8859-1", s.append("</channel>\n</rss>\n").toString().getBytes(ISO_8859_1));
	}
}
