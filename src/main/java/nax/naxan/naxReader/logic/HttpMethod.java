/*
 * Names the two request kinds HttpRequest records per request.
 */
package nax.naxan.naxReader.logic;

enum HttpMethod {
	POST, GET
}
