package nax.naxan.naxReader.specific.GoogleReader;

/**
 * 認証に失敗したことを示す例外。
 */
public final class AuthException extends Exception {}
