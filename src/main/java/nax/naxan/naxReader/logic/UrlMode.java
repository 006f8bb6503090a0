/*
 * Enumerates three URL modes: STANDARD, EXTERNALRESOURCE and REWRITEURL.
 */
package nax.naxan.naxReader.logic;

enum UrlMode
{
    STANDARD,EXTERNALRESOURCE,REWRITEURL;

    private UrlMode()
    {
    }
}
