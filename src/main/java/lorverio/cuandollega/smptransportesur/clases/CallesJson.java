package lorverio.cuandollega.smptransportesur.clases;

/**
 * Calle de una respuesta JSON; PrincipalJson solo la usa como tipo de su arreglo calles.
 */
public class CallesJson {

}
