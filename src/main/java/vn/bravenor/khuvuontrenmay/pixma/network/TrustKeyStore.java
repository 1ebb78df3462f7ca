/*
 * Holds one process-wide KeyStore loaded from a BKS asset. LoadTrustKeyStore must run before
 * GetTrustKeyStore, which returns null until then, and a failed load is rethrown as an Error.
 */
package vn.bravenor.khuvuontrenmay.pixma.network;

import android.content.res.AssetManager;

import java.io.InputStream;
import java.security.KeyStore;

public final class TrustKeyStore {
	private static KeyStore _trust_keystore = null;

	public static void LoadTrustKeyStore( AssetManager assetManager ) {
		try {
			InputStream is = assetManager.open( "sgtruststore.bks" );
			_trust_keystore = KeyStore.getInstance( "BKS" );
			_trust_keystore.load( is, "TRUSTSTORE_PASSWORD".toCharArray() );
			is.close();
		} catch( Exception ex ) {
			throw new Error( "Failed to init trust keystore !", ex );
		}
	}

	public static KeyStore GetTrustKeyStore() {
		return _trust_keystore;
	}
}
