// Bridge: Spring for Android FormHttpMessageConverter under the name the code uses.
package org.b.c.b;

import org.springframework.http.converter.FormHttpMessageConverter;

public class c_2 extends FormHttpMessageConverter { }
