package lorverio.cuandollega.smptransportesur.clases;

/**
 * Interseccion de una respuesta JSON; PrincipalJson solo la usa como tipo de su arreglo
 * interseccion.
 */
public class InterseccionJson {

}
