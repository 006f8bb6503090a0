/*
 * Lists two page formats: Standard and A3.
 */
package nax.naxan.naxReader.model;

public enum PageFormat {
	Standard,
	A3, 
	
}
