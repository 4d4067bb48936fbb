package com.obrirex.gotest100.utils;

import java.util.ArrayList;
import java.util.Collections;

public class CollectionUtil {

	/**
	 * Returns a modifiable list holding count copies of value.
	 */
	public static <T> ArrayList<T> createArrayList(int count, T value) {
		return new ArrayList<T>(Collections.nCopies(count, value));
	}
}
