package lorverio.cuandollega.smptransportesur.clases;

/**
 * Arribo de una respuesta JSON; PrincipalJson solo lo usa como tipo de su arreglo arribos.
 */
public class ArribosJson {

}
