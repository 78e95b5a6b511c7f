// Bridge: Spring for Android LinkedMultiValueMap under the name the code uses.
package org.b.d;

import org.springframework.util.LinkedMultiValueMap;

public class g<K, V> extends LinkedMultiValueMap<K, V> implements h<K, V> { }
