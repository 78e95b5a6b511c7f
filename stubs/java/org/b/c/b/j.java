// Bridge: Spring for Android StringHttpMessageConverter under the name the code uses.
package org.b.c.b;

import org.springframework.http.converter.StringHttpMessageConverter;

public class j extends StringHttpMessageConverter { }
