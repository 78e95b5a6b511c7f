// Bridge: Spring for Android MultiValueMap under the name the code uses.
package org.b.d;

import org.springframework.util.MultiValueMap;

public interface h<K, V> extends MultiValueMap<K, V> {
	default void a(K key, V value) { add(key, value); }
}
