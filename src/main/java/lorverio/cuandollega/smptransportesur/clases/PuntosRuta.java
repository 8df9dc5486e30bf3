package lorverio.cuandollega.smptransportesur.clases;

/**
 * Un punto del recorrido de una linea: coordenadas en microgrados (latitud * 1E6 en pointX,
 * longitud * 1E6 en pointY), la fecha en milisegundos como texto, el color del trazo y el codigo
 * de la linea.
 */
public class PuntosRuta {

	int codigo;
	int pointX;
	int pointY;
	String date;
	String colour;
	int codigoLinea;

	public PuntosRuta(int codigo, int pointX, int pointY, String date,
			String colour, int codigoLinea) {
		this.codigo = codigo;
		this.pointX = pointX;
		this.pointY = pointY;
		this.date = date;
		this.colour = colour;
		this.codigoLinea = codigoLinea;
	}

	public int getCodigoLinea() {
		return codigoLinea;
	}

	public int getPointX() {
		return pointX;
	}

	public int getPointY() {
		return pointY;
	}

	public String getColour() {
		return colour;
	}

	public String getDate() {
		return date;
	}

}
