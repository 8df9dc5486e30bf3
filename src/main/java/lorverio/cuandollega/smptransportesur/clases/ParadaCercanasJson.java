/*
 * Declares an empty class with no fields or methods.
 */
package lorverio.cuandollega.smptransportesur.clases;

public class ParadaCercanasJson {}
