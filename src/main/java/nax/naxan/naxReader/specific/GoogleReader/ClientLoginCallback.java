package nax.naxan.naxReader.specific.GoogleReader;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

import java.io.IOException;

/**
 * Same blocking token wait as AuthTokenCallback, but it fills in a ReaderHttpClient.
 */
final class ClientLoginCallback implements AccountManagerCallback {
	
	private ReaderHttpClient client;
	private Object lock;
	
	
	ClientLoginCallback(ReaderHttpClient _client) {
		this.client = _client;
		this.lock = new Object();
	}


	@Override
	public final void run(AccountManagerFuture future) {
		try {
			Bundle result = (Bundle) future.getResult();
			// If getResult throws, notify is never called, so the waiter times out after 10
			// seconds.
			client.authToken = result.getString(AccountManager.KEY_AUTHTOKEN);
			// 認証処理のロック状態を解除する。
			synchronized (this.lock) {
				this.lock.notify();
			}
		} catch (OperationCanceledException e) {
			e.printStackTrace();
		} catch (AuthenticatorException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	public final boolean waitForToken() {
		try {
			if (client.authToken == null) {
				// 認証処理が完了しているかを確認する。
				synchronized (this.lock) {
					// The check is repeated inside the lock so that a token stored just before
					// locking does not cause a needless 10 second wait.
					if (client.authToken == null) {
						this.lock.wait(10000L);
					}
				}
			}
			
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// true only if a token arrived, and false on timeout, interruption or failure.
		return (client.authToken != null);	
	}
}
