package com.obrirex.gotest100.data.exam;

/*
 * Placeholder: the TEA decoder of the key that protects the encrypted (release) libraries is not
 * part of this source. Both calls refuse, so the ciphers that need the key give none and the app
 * reads the plain libraries of assets/debug/ (debuggable builds) instead.
 */
public class Tea {
	public static byte[] decryptByTea(byte[] data) {
		throw new UnsupportedOperationException("The key decoder is not part of this source");
	}

	public static void swapData(byte[] data) {
		throw new UnsupportedOperationException("The key decoder is not part of this source");
	}
}
