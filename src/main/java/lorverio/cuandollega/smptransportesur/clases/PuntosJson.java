package lorverio.cuandollega.smptransportesur.clases;

/**
 * Punto de recorrido de una respuesta JSON; PrincipalJson solo lo usa como tipo de su arreglo
 * puntos.
 */
public class PuntosJson {

}
