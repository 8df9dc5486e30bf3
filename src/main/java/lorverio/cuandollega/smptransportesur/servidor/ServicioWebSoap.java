package lorverio.cuandollega.smptransportesur.servidor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lorverio.cuandollega.smptransportesur.clases.Calle;
import lorverio.cuandollega.smptransportesur.clases.Interseccion;
import lorverio.cuandollega.smptransportesur.clases.Linea;
import lorverio.cuandollega.smptransportesur.clases.ObjetoRecorrido;
import lorverio.cuandollega.smptransportesur.clases.Parada;
import lorverio.cuandollega.smptransportesur.clases.ProximoArribo;

/**
 * Cliente SOAP 1.1 del servicio web de paradas, en el mismo servidor que nombra Comunicacion.
 * <p>
 * Cada metodo envia un sobre con una operacion y sus argumentos como elementos, y lee el texto de
 * &lt;OperacionResult&gt;, que tiene la forma de registros del resto de la aplicacion:
 * "estado|campo;campo|campo;campo". Con estado 0 los registros son los datos; con otro estado el
 * texto que sigue a "|" es un mensaje del servidor, que se devuelve en un primer elemento centinela
 * con codigo -1 (o linea "-estado" para los proximos arribos: -3 linea que no pasa por la parada,
 * -4 parada inexistente, -9 sin datos).
 * <p>
 * Sin respuesta del servidor cada metodo devuelve lo que sus llamadores tratan como falta de
 * conexion: null donde lo prueban, una lista vacia para los arribos y el centinela -1 con
 * SIN_CONEXION para paradas y recorridos, que sus pantallas muestran.
 * <p>
 * Todas las llamadas son bloqueantes: se hacen desde doInBackground.
 */
public class ServicioWebSoap {

	/** Servicio web, en el mismo servidor que Comunicacion.URLEFI. */
	static final String URL_SERVICIO = "http://paradas.example/ServicioWeb.asmx";
	static final String NAMESPACE = "http://paradas.example/";
	static final int TIMEOUT = 40000;
	static final String SIN_CONEXION = "No se pudo conectar con el servidor";
	static final String RESPUESTA_INVALIDA = "Respuesta del servidor no valida";

	/**
	 * Lineas de la entidad: registros "codigo;descripcion". La fecha de generacion es la de la
	 * consulta (la tabla Linea no la admite nula). Sin respuesta devuelve null: un centinela -1
	 * haria que Main borre las lineas guardadas.
	 */
	public static List<Linea> SWRecuperarLineas(int entidad) {
		String r = invocar("RecuperarLineas", "entidad", String.valueOf(entidad));
		if (r == null)
			return null;
		String fecha = String.valueOf(System.currentTimeMillis());
		List<Linea> lista = new ArrayList<Linea>();
		if (estado(r) != 0) {
			lista.add(new Linea(-1, mensaje(r), fecha));
			return lista;
		}
		try {
			for (String[] f : registros(r))
				lista.add(new Linea(Integer.parseInt(f[0].trim()), f[1], fecha));
		} catch (Exception e) {
			return null;
		}
		return lista;
	}

	/** Calles por las que pasa la linea, en el orden del servidor: "codigo;nombre;abreviatura". */
	public static List<Calle> SWRecuperarCallesPorLinea(int codigoLinea, String ciudad) {
		String r = invocar("RecuperarCallesPorLinea", "codigoLinea", String.valueOf(codigoLinea),
				"ciudad", ciudad);
		if (r == null)
			return null;
		String fecha = String.valueOf(System.currentTimeMillis());
		List<Calle> lista = new ArrayList<Calle>();
		if (estado(r) != 0) {
			lista.add(new Calle(-1, mensaje(r), "", fecha));
			return lista;
		}
		try {
			for (String[] f : registros(r))
				lista.add(new Calle(Integer.parseInt(f[0].trim()), f[1], campo(f, 2), fecha));
		} catch (Exception e) {
			return null;
		}
		return lista;
	}

	/** Calles que cruzan a la calle de la linea: "codigo;nombre;abreviatura". */
	public static List<Interseccion> SWRecuperarInterseccionPorLineaYCalle(int codigoLinea,
			int codigoCalle, String ciudad) {
		String r = invocar("RecuperarInterseccionPorLineaYCalle", "codigoLinea",
				String.valueOf(codigoLinea), "codigoCalle", String.valueOf(codigoCalle), "ciudad",
				ciudad);
		if (r == null)
			return null;
		List<Interseccion> lista = new ArrayList<Interseccion>();
		if (estado(r) != 0) {
			lista.add(new Interseccion(-1, mensaje(r), ""));
			return lista;
		}
		try {
			for (String[] f : registros(r))
				lista.add(new Interseccion(Integer.parseInt(f[0].trim()), f[1], campo(f, 2)));
		} catch (Exception e) {
			return null;
		}
		return lista;
	}

	/**
	 * Paradas de la linea en la esquina: "codigo;identificador;descripcion". Con error el mensaje
	 * va en el identificador de un primer elemento con codigo -1, que es lo que muestra
	 * ListaParadas (con null solo diria "No existen paradas").
	 */
	public static List<Parada> SWRecuperarParadasPorLineaCalleEInterseccion(int codigoLinea,
			int codigoCalle, int codigoInterseccion) {
		String r = invocar("RecuperarParadasPorLineaCalleEInterseccion", "codigoLinea",
				String.valueOf(codigoLinea), "codigoCalle", String.valueOf(codigoCalle),
				"codigoInterseccion", String.valueOf(codigoInterseccion));
		if (r == null)
			r = "1|" + SIN_CONEXION;
		String fecha = String.valueOf(System.currentTimeMillis());
		List<Parada> lista = new ArrayList<Parada>();
		if (estado(r) != 0) {
			lista.add(new Parada(-1, "", mensaje(r), null, null, fecha, codigoLinea));
			return lista;
		}
		try {
			for (String[] f : registros(r))
				lista.add(new Parada(Integer.parseInt(f[0].trim()), campo(f, 2), f[1], null, null,
						fecha, codigoLinea));
		} catch (Exception e) {
			lista.clear();
			lista.add(new Parada(-1, "", RESPUESTA_INVALIDA, null, null, fecha, codigoLinea));
		}
		return lista;
	}

	/**
	 * Proximos arribos a la parada, de una linea o de todas si codigoLinea es 0:
	 * "linea;bandera;arribo;latitud;longitud;latParada;longParada", con el arribo como
	 * "N min. aprox." y la posicion del colectivo. Con error devuelve un elemento cuya linea es
	 * "-estado" y cuyo arribo es el mensaje del servidor. Sin respuesta devuelve una lista vacia,
	 * que los llamadores informan como falta de conexion (y que ListaParadasCercanas puede
	 * vaciar con clear() en la consulta siguiente).
	 */
	public static List<ProximoArribo> SWRecuperarProximosArribos(String identificadorParada,
			int codigoLinea, String ciudad) {
		String r = invocar("RecuperarProximosArribos", "identificadorParada", identificadorParada,
				"codigoLinea", String.valueOf(codigoLinea), "ciudad", ciudad);
		List<ProximoArribo> lista = new ArrayList<ProximoArribo>();
		if (r == null)
			return lista;
		int estado = estado(r);
		if (estado != 0) {
			lista.add(new ProximoArribo(String.valueOf(-Math.abs(estado)), "", mensaje(r), "", "",
					"", ""));
			return lista;
		}
		for (String[] f : registros(r))
			lista.add(new ProximoArribo(f[0], campo(f, 1), campo(f, 2), campo(f, 3), campo(f, 4),
					campo(f, 5), campo(f, 6)));
		return lista;
	}

	/**
	 * Puntos de los recorridos de la linea, agrupados por bandera:
	 * "codBandera;descBandera;latitud;longitud". getDesc() de cada punto es "codBandera;descBandera".
	 * Sin recorridos devuelve un unico punto (0, 0) cuya descripcion "-1;mensaje" lleva el mensaje
	 * del servidor, o SIN_CONEXION si no hay respuesta (InfoArriboParadaMapa no prueba null).
	 */
	public static List<ObjetoRecorrido> SWRecuperarRecorridos(int codigoLinea) {
		String r = invocar("RecuperarRecorridos", "codigoLinea", String.valueOf(codigoLinea));
		if (r == null)
			r = "1|" + SIN_CONEXION;
		List<ObjetoRecorrido> lista = new ArrayList<ObjetoRecorrido>();
		if (estado(r) != 0) {
			lista.add(new ObjetoRecorrido("-1;" + mensaje(r), 0, 0));
			return lista;
		}
		try {
			for (String[] f : registros(r))
				lista.add(new ObjetoRecorrido(f[0] + ";" + f[1], numero(f[2]), numero(f[3])));
		} catch (Exception e) {
			lista.clear();
			lista.add(new ObjetoRecorrido("-1;" + RESPUESTA_INVALIDA, 0, 0));
		}
		return lista;
	}

	/**
	 * Paradas cercanas a la posicion, la mas cercana primero:
	 * "codigo;identificador;descripcion;calle e interseccion". Main solo distingue lista vacia o
	 * null, asi que un error del servidor devuelve null.
	 */
	public static List<Parada> SWRecuperarParadasCercanas(String latitud, String longitud) {
		String r = invocar("RecuperarParadasCercanas", "latitud", latitud, "longitud", longitud);
		if (r == null || estado(r) != 0)
			return null;
		String fecha = String.valueOf(System.currentTimeMillis());
		List<Parada> lista = new ArrayList<Parada>();
		try {
			for (String[] f : registros(r))
				lista.add(new Parada(Integer.parseInt(f[0].trim()), campo(f, 2), f[1], campo(f, 3),
						null, fecha, 0));
		} catch (Exception e) {
			return null;
		}
		return lista;
	}

	/**
	 * Puntos de recarga cercanos a la posicion. Devuelve el texto tal cual
	 * ("0|nombre;direccion;latitud;longitud|..."), que Main separa; null sin respuesta.
	 */
	public static String SWFRecuperarPuntosDeRecargaCercanos(String latitud, String longitud) {
		return invocar("RecuperarPuntosDeRecargaCercanos", "latitud", latitud, "longitud",
				longitud);
	}

	// ------------------------------------------------------------------------------------------

	/**
	 * Envia la operacion con sus argumentos (pares nombre, valor) y devuelve el texto de
	 * &lt;operacionResult&gt;, o null si falla la conexion, el servidor responde otro codigo que
	 * 200 o la respuesta no trae el resultado.
	 */
	static String invocar(String operacion, String... argumentos) {
		StringBuilder sobre = new StringBuilder();
		sobre.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
				.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"")
				.append(" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">")
				.append("<soap:Body><").append(operacion).append(" xmlns=\"").append(NAMESPACE)
				.append("\">");
		for (int i = 0; i + 1 < argumentos.length; i += 2) {
			sobre.append('<').append(argumentos[i]).append('>')
					.append(escapar(argumentos[i + 1]))
					.append("</").append(argumentos[i]).append('>');
		}
		sobre.append("</").append(operacion).append("></soap:Body></soap:Envelope>");

		HttpURLConnection con = null;
		try {
			byte[] cuerpo = sobre.toString().getBytes("UTF-8");
			con = (HttpURLConnection) new URL(URL_SERVICIO).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			con.setRequestProperty("SOAPAction", "\"" + NAMESPACE + operacion + "\"");
			con.setFixedLengthStreamingMode(cuerpo.length);
			OutputStream out = con.getOutputStream();
			out.write(cuerpo);
			out.close();

			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = con.getInputStream();
			ByteArrayOutputStream leido = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				leido.write(buffer, 0, n);
			in.close();
			String respuesta = leido.toString("UTF-8");

			Matcher m = Pattern.compile("<(?:\\w+:)?" + operacion + "Result(?:\\s[^>]*)?(?:/>|>(.*?)</(?:\\w+:)?"
					+ operacion + "Result>)", Pattern.DOTALL).matcher(respuesta);
			if (!m.find())
				return null;
			return m.group(1) == null ? "" : desescapar(m.group(1)).trim();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	/** Estado del resultado: el numero antes del primer "|"; 1 si no lo tiene. */
	static int estado(String resultado) {
		int i = resultado.indexOf('|');
		try {
			return Integer.parseInt(resultado.substring(0, i < 0 ? resultado.length() : i).trim());
		} catch (Exception e) {
			return 1;
		}
	}

	/** Texto que sigue al estado: el mensaje cuando el estado no es 0. */
	static String mensaje(String resultado) {
		int i = resultado.indexOf('|');
		return i < 0 ? resultado : resultado.substring(i + 1).trim();
	}

	/** Registros que siguen al estado, separados por "|", y sus campos por ";". */
	static List<String[]> registros(String resultado) {
		List<String[]> lista = new ArrayList<String[]>();
		for (String registro : mensaje(resultado).split("\\|")) {
			if (registro.trim().length() > 0)
				lista.add(registro.split(";", -1));
		}
		return lista;
	}

	static String campo(String[] campos, int i) {
		return i < campos.length ? campos[i] : "";
	}

	/** Coordenada con punto o coma decimal. */
	static double numero(String texto) {
		return Double.parseDouble(texto.trim().replace(",", "."));
	}

	static String escapar(String texto) {
		if (texto == null)
			return "";
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String desescapar(String texto) {
		return texto.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}
}
